/*
 * Holds one battery log record in Gson-annotated fields; the constructor sets every field once, so
 * the object is ready to send as a JSON body.
 */
package com.zalrafen.myndyou.model.network.logs.request;

import com.google.gson.annotations.SerializedName;

/**
 * Each SerializedName key equals its field name, so renaming a field leaves the JSON keys
 * unchanged.
 */
public class BattaryLogRequest {
    @SerializedName("message")
    String message;
    @SerializedName("logType")
    String logType;
    @SerializedName("version")
    String version;
    @SerializedName("buildType")
    String buildType;
    @SerializedName("patientId")
    long patientId;
    @SerializedName("batteryPercentage")
    double batteryPercentage;

    public BattaryLogRequest(String message, String logType, String version, String buildType, long patientId, double batteryPercentage) {
        this.message = message;
        this.logType = logType;
        this.version = version;
        this.buildType = buildType;
        this.patientId = patientId;
        this.batteryPercentage = batteryPercentage;
    }
}
