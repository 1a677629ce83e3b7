/*
 * Gson fills this from a JSON reply with a drive count and a total distance, both read as ints.
 */
package com.zalrafen.myndyou.model.network.response;

import com.google.gson.annotations.SerializedName;

public class DriveInfoResponse {
    @SerializedName("num_of_drives")
    public int numberOfDrives;
    @SerializedName("total_distance")
    public int totalDistance;

    public DriveInfoResponse() {
    }
}
