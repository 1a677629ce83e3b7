/*
 * Groups the Gson request bodies for log uploads; each nested class maps its properties to fixed
 * JSON keys, and every property defaults to null so callers set only the fields they have.
 */
package com.zalrafen.myndyou.model.network.logs.request

import com.google.gson.annotations.SerializedName

object CreateLogRequest {

    data class Message(
        @SerializedName("message")
        val message: String? = null,
        @SerializedName("logType")
        val logType: String? = null,
        @SerializedName("version")
        val version: String? = null,
        @SerializedName("buildType")
        val buildType: String? = null,
        @SerializedName("patientId")
        val patientId: Long? = null,
    )

    /**
     * Sent by createLogBattery: the same keys as Message plus batteryPercentage.
     */
    data class BatteryPercentage(
        @SerializedName("message")
        val message: String? = null,
        @SerializedName("logType")
        val logType: String? = null,
        @SerializedName("version")
        val version: String? = null,
        @SerializedName("buildType")
        val buildType: String? = null,
        @SerializedName("patientId")
        val patientId: Long? = null,
        @SerializedName("batteryPercentage")
        val batteryPercentage: Double? = null,
    )
}
