/*
 * Body for the first login step: sends the phone as patient_phone and its country code as
 * phone_country_code.
 */
package com.zalrafen.myndyou.model.network.request;

import com.google.gson.annotations.SerializedName;

public class LoginRequest {
    @SerializedName("patient_phone")
    public String patientPhone;
    @SerializedName("phone_country_code")
    public String countryCode;

    public LoginRequest(String patientPhone, String countryCode) {
        this.patientPhone = patientPhone;
        this.countryCode = countryCode;
    }
}
