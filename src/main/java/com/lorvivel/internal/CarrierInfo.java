/*
 * Builds a JSON summary of the device's telephony: carrier name, carrier id and phone type. The
 * TelephonyManager comes from the application context at construction. toJson puts each field in
 * its own try block, so if one put fails it is logged and the other fields are still added.
 */
package com.lorvivel.internal;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.lorvivel.android.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class CarrierInfo {
    public Logger logger;
    public TelephonyManager telephony;

    public CarrierInfo(Context context) {
        Context applicationContext = context.getApplicationContext();
        this.logger = Logger.getInstance(applicationContext);
        // "phone" is the value of Context.TELEPHONY_SERVICE, so the cast yields the app context's
        // TelephonyManager.
        this.telephony = (TelephonyManager) applicationContext.getSystemService("phone");
    }

    public JSONObject toJson() {
        String str = "phone_type";
        String str2 = "carrier_id";
        String str3 = "carrier_name";
        JSONObject jSONObject = new JSONObject();
        try {
            // putOpt skips null values, so a null name would leave carrier_name out of the object
            // rather than failing.
            jSONObject.putOpt(str3, getCarrierName());
        } catch (JSONException e) {
            Logger logger2 = this.logger;
            Logger.Level level = Logger.Level.ERROR;
            Logger.Category category = Logger.Category.SYSTEM;
            String str4 = "CarrierInfo";
            String str5 = "toJson()";
            logger2.logException(level, category, str4, str5, e);
        }
        try {
            jSONObject.putOpt(str2, getCarrierId());
        } catch (JSONException e2) {
            Logger logger3 = this.logger;
            Logger.Level level2 = Logger.Level.ERROR;
            Logger.Category category2 = Logger.Category.SYSTEM;
            String str6 = "CarrierInfo";
            String str7 = "toJson()";
            logger3.logException(level2, category2, str6, str7, e2);
        }
        try {
            // Codes 0 to 3 map to NONE, GSM, CDMA and SIP; any other code keeps the NONE default,
            // so an unknown phone type is sent as NONE.
            int phoneType = this.telephony.getPhoneType();
            String str8 = "NONE";
            switch (phoneType) {
                case 0:
                    str8 = "NONE";
                    break;
                case 1:
                    str8 = "GSM";
                    break;
                case 2:
                    str8 = "CDMA";
                    break;
                case 3:
                    str8 = "SIP";
                    break;
            }
            jSONObject.putOpt(str, str8);
        } catch (JSONException e3) {
            Logger logger4 = this.logger;
            Logger.Level level3 = Logger.Level.ERROR;
            Logger.Category category3 = Logger.Category.SYSTEM;
            String str9 = "CarrierInfo";
            String str10 = "toJson()";
            logger4.logException(level3, category3, str9, str10, e3);
        }
        return jSONObject;
    }

    /**
     * Returns the fixed text NOT AVAILABLE without querying telephony, so toJson always writes
     * that text for carrier_name.
     */
    public String getCarrierName() {
        return "NOT AVAILABLE";
    }

    /**
     * Also fixed text, so carrier_id is always NOT AVAILABLE.
     */
    public String getCarrierId() {
        return "NOT AVAILABLE";
    }
}
