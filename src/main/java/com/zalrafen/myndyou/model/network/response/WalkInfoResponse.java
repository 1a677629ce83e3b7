/*
 * Gson reads the total_distance of a walk reply as a double.
 */
package com.zalrafen.myndyou.model.network.response;

import com.google.gson.annotations.SerializedName;

public class WalkInfoResponse {

    @SerializedName("total_distance")
    public double totalDistance;

}
