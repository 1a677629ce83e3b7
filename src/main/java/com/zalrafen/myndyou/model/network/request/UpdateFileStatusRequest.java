/*
 * Body for updateActivityFileStatus; it sends confirmation as the integer is_confirmed, not as a
 * boolean.
 */
package com.zalrafen.myndyou.model.network.request;

import com.google.gson.annotations.SerializedName;

public class UpdateFileStatusRequest {
    @SerializedName("is_confirmed")
    public int isConfirmed;

    public UpdateFileStatusRequest(int isConfirmed) {
        this.isConfirmed = isConfirmed;
    }
}
