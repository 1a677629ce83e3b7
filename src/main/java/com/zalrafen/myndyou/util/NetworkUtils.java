package com.zalrafen.myndyou.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {

    private static NetworkUtils sInstance;

    private final ConnectivityManager mConnectivityManager;

    private NetworkUtils(Context context) {
        mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    public static synchronized NetworkUtils getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new NetworkUtils(context.getApplicationContext());
        }
        return sInstance;
    }

    /**
     * True when some network is connected.
     */
    @SuppressWarnings("deprecation")
    public boolean isNetworkStatusAvailable() {
        NetworkInfo info = mConnectivityManager == null ? null : mConnectivityManager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
