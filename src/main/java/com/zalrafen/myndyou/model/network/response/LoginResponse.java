/*
 * Gson reads the patient_id field of a login reply into a long.
 */
package com.zalrafen.myndyou.model.network.response;

import com.google.gson.annotations.SerializedName;

public class LoginResponse {

    @SerializedName("patient_id")
    public long patientId;

}
