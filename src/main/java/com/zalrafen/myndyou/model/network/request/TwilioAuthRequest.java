/*
 * Body for the second login step: sends the code with the same patient_phone and
 * phone_country_code keys as LoginRequest.
 */
package com.zalrafen.myndyou.model.network.request;

import com.google.gson.annotations.SerializedName;

public class TwilioAuthRequest {
    @SerializedName("code")
    public String code;
    @SerializedName("patient_phone")
    public String patientPhone;
    @SerializedName("phone_country_code")
    public String countryCode;

    /**
     * Arguments run phone, country code, then code, so callers must not pass the code first.
     */
    public TwilioAuthRequest(String patientPhone, String countryCode, String code) {
        this.code = code;
        this.patientPhone = patientPhone;
        this.countryCode = countryCode;
    }
}
