package com.lorvivel.android.service;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;

import com.lorvivel.android.utils.Logger;
import com.lorvivel.core.data.collectors.receivers.ConnectivityBroadcastReceiver;

/**
 * Keeps a ConnectivityBroadcastReceiver registered at runtime while it runs, since connectivity
 * changes are no longer delivered to manifest receivers.
 */
public class InternetConnectivityService extends BaseService {
    public static BroadcastReceiver connectivityReceiver;

    @Override
    public void onCreate() {
        super.onCreate();
        unregisterConnectivityReceiver("onCreate");
        connectivityReceiver = new ConnectivityBroadcastReceiver();
        registerReceiver(connectivityReceiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"), null, this.handler);
    }

    @Override
    public void onDestroy() {
        unregisterConnectivityReceiver("onDestroy");
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        return START_STICKY;
    }

    private void unregisterConnectivityReceiver(String method) {
        if (connectivityReceiver != null) {
            try {
                unregisterReceiver(connectivityReceiver);
            } catch (IllegalArgumentException e) {
                Logger.logException(getApplicationContext(), Logger.Level.ERROR, Logger.Category.SERVICE, "InternetConnectivityService",
                        method, e);
            } finally {
                connectivityReceiver = null;
            }
        }
    }
}
