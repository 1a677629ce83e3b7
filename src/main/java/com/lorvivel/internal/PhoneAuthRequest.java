/*
 * JSON payload for a phone-based authentication request carrying a phone number and an optional
 * identifying token.
 */
package com.lorvivel.internal;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class PhoneAuthRequest extends JsonPayload {


    public String identifyingToken;
    public String phone;

    /**
     * identifyingToken stays null, so toJson emits only phone.
     */
    public PhoneAuthRequest(String phone) {
        super();
        this.phone = phone;
    }

    public PhoneAuthRequest(String identifyingToken, String phone) {
        super();
        this.identifyingToken = identifyingToken;
        this.phone = phone;
    }

    @Override
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            // Null or empty fields are left out of the object entirely.
            if (!TextUtils.isEmpty(this.phone)) {
                json.put("phone", this.phone);
            }

            if(!TextUtils.isEmpty(this.identifyingToken)){
                json.put("identifyingToken", this.identifyingToken);
            }

        } catch (JSONException e) {
            // On a JSONException the partly filled object is still returned.
            e.printStackTrace();
        }

        return json;
    }

}
