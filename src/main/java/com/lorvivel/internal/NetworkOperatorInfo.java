package com.lorvivel.internal;

import android.content.Context;

/**
 * Carrier of a CDMA phone, read from the registered network.
 */
public class NetworkOperatorInfo extends CarrierInfo {

    public NetworkOperatorInfo(Context context) {
        super(context);
    }

    @Override
    public String getCarrierName() {
        return telephony.getNetworkOperatorName();
    }

    @Override
    public String getCarrierId() {
        return telephony.getNetworkOperator();
    }
}
