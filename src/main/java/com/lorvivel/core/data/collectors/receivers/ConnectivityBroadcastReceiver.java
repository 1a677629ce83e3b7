package com.lorvivel.core.data.collectors.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.lorvivel.android.consts.Consts;
import com.lorvivel.android.service.CommandService;
import com.lorvivel.android.utils.Logger;
import com.lorvivel.internal.DataCollectionUtils;
import com.lorvivel.internal.LorvivelUtils;
import com.lorvivel.internal.PreferenceStore;
import com.lorvivel.internal.VisibleAccessPointsHandler;

/**
 * Handles connection change events.
 *
 */
public class ConnectivityBroadcastReceiver extends BroadcastReceiver {

    /**
     * Serializes updateConnectivity per receiver instance. lastWifiInfo is static, so every
     * instance shares it.
     */
    public Object lock = new Object();
    // The latest valid wifi information that was detected.
    public static WifiInfo lastWifiInfo;

    /**
     * This method updates the device connectivity state.
     */
    public final void updateConnectivity(Context context) {

        synchronized (lock) {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager == null) {
                Logger.log(context, Logger.Level.ERROR, Logger.Category.RECEIVER, Logger.Type.NETWORK, "ConnectivityBroadcastReceiver", "onReceive()", "no connectivity manager");
                return;
            }
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            if (wifiManager == null) {
                Logger.log(context, Logger.Level.ERROR, Logger.Category.RECEIVER, Logger.Type.NETWORK, "ConnectivityBroadcastReceiver", "onReceive()", "no wifi manager");
                return;
            }
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();


            // All three flags are false when there is no active network.
            boolean isMobileConnectivity = networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_MOBILE;
            boolean isConnected = networkInfo != null && networkInfo.getState() == NetworkInfo.State.CONNECTED;
            boolean isWifiConnectivity = networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI;


            // send an event for old router
            if (lastWifiInfo != null && (networkInfo == null || isConnected && isMobileConnectivity)) {
                // Clearing lastWifiInfo afterwards makes the disconnect report happen once. Moving
                // straight from one Wi-Fi network to another reports only the new one. replaceAll
                // strips one leading and one trailing double quote, so "\"Home\"" becomes "Home".
                reportRouter(context, lastWifiInfo.getSSID().replaceAll("^\"|\"$", ""), lastWifiInfo.getBSSID(), lastWifiInfo.getRssi(), false);
                lastWifiInfo = null;
            }

            // send connection event to the new router
            if (isWifiConnectivity && isConnected) {
                // Stored before reporting, so a later loss of network reports this access point as
                // disconnected.
                lastWifiInfo = wifiInfo;
                reportRouter(context, lastWifiInfo.getSSID().replaceAll("^\"|\"$", ""), wifiInfo.getBSSID(), wifiInfo.getRssi(), true);
            }
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        // Nothing runs while data collection is disabled, including the connectivity update.
        if (!DataCollectionUtils.isDataCollectionEnabled(context)) {
            return;
        }

        Context appCtx = context.getApplicationContext();

        PreferenceStore preferenceStore = PreferenceStore.getInstance(appCtx);
        if (preferenceStore.shouldSendBackgroundLogForce()) {
            DataCollectionUtils.getTelephonyServiceStateValues(appCtx, Consts.Source.onChange, true);
        }

        // when a network is available, schedule command 28 on the CommandService
        if (LorvivelUtils.isNetworkAvailable(appCtx)) {
            Logger.log(appCtx, Logger.Level.INFO, Logger.Category.UTILS, Logger.Type.NETWORK, "LorvivelUtils", "onNetworkBecomeAvailable()", null);
            Intent commandIntent = new Intent(appCtx, CommandService.class);
            commandIntent.putExtra("com.lorvivel.android.EXTRA_COMMAND", 28);
            DataCollectionUtils.scheduleCommand(appCtx.getApplicationContext(), commandIntent);
        }
        // This runs on every accepted broadcast, with or without a network, so losing the network
        // still produces the disconnect report.
        updateConnectivity(appCtx.getApplicationContext());
    }

    /**
     * Each report is stamped with the current wall-clock time and the gateway IP.
     */
    public final void reportRouter(Context context, String ssid, String bssid, int strength, boolean connected) {
        VisibleAccessPointsHandler.getInstance().insertAccessPoint(context, ssid, bssid, strength, System.currentTimeMillis(), connected, LorvivelUtils.getGatewayIp(context), Consts.Source.onChange, "updateRouters", false);
    }

}
