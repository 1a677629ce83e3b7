package com.lorvivel.internal;

import android.content.Context;

/**
 * Carrier of a GSM phone, read from its SIM.
 */
public class SimInfo extends CarrierInfo {

    public SimInfo(Context context) {
        super(context);
    }

    @Override
    public String getCarrierName() {
        return telephony.getSimOperatorName();
    }

    @Override
    public String getCarrierId() {
        return telephony.getSimOperator();
    }
}
