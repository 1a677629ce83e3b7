package com.lorvivel.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;

import com.lorvivel.android.consts.Consts;
import com.lorvivel.android.statealert.StateAlertManager;
import com.lorvivel.android.utils.Logger;
import com.lorvivel.internal.LorvivelUtils;
import com.lorvivel.internal.PreferenceStore;
import com.lorvivel.internal.VisibleAccessPointsHandler;

import java.util.List;

/**
 * Starts one Wi-Fi scan, stores the visible access points when results arrive, then stops itself.
 */
public class VisibleAccessPointsService extends BaseService {

    public Handler mainHandler;
    public Runnable stopRunnable;
    public WifiManager wifiManager;

    @Override public void onCreate() {
        Logger.getInstance(this);
        mainHandler = new Handler(Looper.getMainLooper());
        wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        super.onCreate();
        // Scan results are delivered on the handler inherited from BaseService, registered after
        // super.onCreate().
        registerReceiver(scanResultsReceiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION), null, handler);
        // Stops the service if no results arrive within the timeout posted after a scan starts.
        stopRunnable = new Runnable() {
            public void run() {
                stopSelf();
            }
        };
    }
    
    @Override public void onDestroy() {
        super.onDestroy();
        try { unregisterReceiver(scanResultsReceiver); } catch(Exception ignored) {}
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // Without location permission no scan is started.
        if(!StateAlertManager.getInstance().handleLocationRequest(this)) {
            Logger.log(getApplicationContext(), Logger.Level.WARNING, Logger.Category.SERVICE, Logger.Type.SCAN, VisibleAccessPointsService.class.getSimpleName(),
                    "onStartCommand()", "Location permission is not granted by the user");
            stopSelf();
            return START_NOT_STICKY;
        }
        try {
            final boolean success = wifiManager.startScan();
            if(!success) {
                Logger.log(getApplicationContext(), Logger.Level.WARNING, Logger.Category.SERVICE, Logger.Type.SCAN, getClass().getSimpleName(), "onStartCommand()", "WIFIManager.startScan(): " + success);
                stopSelf();
                return START_NOT_STICKY;
            }
            // The service stops after 10 s even if no results arrive.
            mainHandler.postDelayed(stopRunnable, 10000);
            PreferenceStore preferenceStore = PreferenceStore.getInstance(this);
            long currentTimeMillis = System.currentTimeMillis();
            // The scan time is stored only when startScan succeeded.
            preferenceStore.preferences.edit().putLong("KEY_LAST_SCAN_DATA", currentTimeMillis).apply();
        } catch(Exception e) {
            e.printStackTrace();
            stopSelf();
            Logger.logException(getApplicationContext(), Logger.Level.ERROR, Logger.Category.SERVICE, VisibleAccessPointsService.class.getSimpleName(),"onStartCommand()", e);
        }
        return START_NOT_STICKY;
    }

    public BroadcastReceiver scanResultsReceiver = new ScanResultReceiver();

    public class ScanResultReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.log(getApplicationContext(), Logger.Level.DEBUG, Logger.Category.SERVICE, Logger.Type.SCAN, ScanResultReceiver.class.getSimpleName(), "onReceive()", null);
            if(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(intent.getAction())) {
                // Permission is checked again because it may have been revoked between starting
                // the scan and getting results.
                if(!StateAlertManager.getInstance().handleLocationRequest(VisibleAccessPointsService.this)) {
                    Logger.log(getApplicationContext(), Logger.Level.WARNING, Logger.Category.SERVICE, Logger.Type.SCAN, ScanResultReceiver.class.getSimpleName(), "onStartCommand()", "Location permission is not granted by the user");
                    stopSelf();
                    return;
                }
                final List<ScanResult> scanResults = wifiManager.getScanResults();
                // All access points in one result batch share a single timestamp; an empty list
                // stores nothing.
                final long timeMls = System.currentTimeMillis();
                for(int i = 0; i < scanResults.size(); ++i) {
                    VisibleAccessPointsHandler.getInstance()
                    .insertScanResult(
                            getApplicationContext(),
                            scanResults.get(i),
                            timeMls,
                            "",
                            "",
                            LorvivelUtils.getGatewayIp(context),
                            Consts.Source.continuous);
                }
            }
            // Any received broadcast ends the service, including results of a scan started
            // elsewhere.
            stopSelf();
        }
    }


}
