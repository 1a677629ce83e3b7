package com.lorvivel.internal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;

import com.lorvivel.android.consts.Consts;
import com.lorvivel.android.statealert.StateAlertManager;
import com.lorvivel.android.utils.Logger;
import com.lorvivel.core.monitoring.MonitorAction;
import com.lorvivel.core.monitoring.SystemMonitor;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs one WiFi scan at a time for the whole process. Callbacks that arrive while a scan runs are
 * queued and all notified when it ends. Scan results, the timeout and a rejected request all end
 * in stopScan.
 */
public class VapScanner {

    private static final String TAG = "VapScanner";

    /**
     * 1000 * 60 * 15 = 900000 ms. This is the minimum gap between scans that are not forced.
     */
    private static final long DELAY_BETWEEN_SCANS = 1000 * 60 * 15; // 15 Minutes
    /**
     * 1000 * 60 * 10 = 600000 ms. A forced scan is refused while connected to the same BSSID as a
     * saved result younger than this.
     */
    private static final long FORCE_SCAN_IDENTICAL_THRESHOLD = 1000 * 60 * 10;
    /**
     * 1000 * 10 = 10000 ms. The scan is stopped as successful after this, even if no results
     * broadcast arrives.
     */
    private static final long SCAN_TIMEOUT = 1000 * 10;

    public static VapScanner instance;

    private static final int SCAN_STATE_IDLE = 0;
    private static final int SCAN_STATE_SCAN = 1;
    /**
     * monitorLock guards monitor, scanLock serializes scan and stopLock serializes stopScan.
     * scanState and listeners are changed under both scanLock and stopLock.
     */
    public final Object monitorLock = new Object();
    public final Object scanLock = new Object();
    public final Object stopLock = new Object();
    public Handler handler;
    public HandlerThread handlerThread;

    public static synchronized VapScanner getInstance() {
        if (instance == null) {
            instance = new VapScanner();
        }
        return instance;
    }

    public int scanState;
    public SystemMonitor monitor;
    public ArrayList<Callback> listeners;
    /**
     * Registered only while a scan is running. Every broadcast it gets ends the scan with isScanOk
     * true, so queued callbacks get onComplete even when there are no results or no permission.
     */
    public BroadcastReceiver scanResultsReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            Context appContext = context.getApplicationContext();

            String action = intent.getAction();
            if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(action)) {
                WifiManager wifiManager = (WifiManager) appContext.getSystemService(Context.WIFI_SERVICE);
                boolean isPermissionGranted = checkLocationPermission(context);
                if (wifiManager != null && isPermissionGranted) {
                    try {
                        List<ScanResult> results = wifiManager.getScanResults();
                        if (results != null && results.size() > 0) {
                            String currentRouterBssid = "";
                            String currentRouterSsid = "";
                            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                            if (wifiInfo != null) {
                                currentRouterBssid = wifiInfo.getBSSID();
                                currentRouterSsid = wifiInfo.getSSID();
                            }
                            // The simulated disconnect is recorded before the results, and only
                            // when this target SDK check passes.
                            if (LorvivelUtils.isTargetSdk26(appContext)) {
                                handleDisconnect(appContext, results, currentRouterBssid);
                            }
                            // All access points from one scan share a single timestamp.
                            long timestamp = System.currentTimeMillis();
                            for (int i = 0; i < results.size(); i++) {
                                VisibleAccessPointsHandler.getInstance().insertScanResult(appContext, results.get(i),
                                        timestamp, currentRouterBssid, currentRouterSsid, LorvivelUtils.getGatewayIp(context),
                                        Consts.Source.continuous);
                            }
                            // Saving the result feeds the forced-scan check in shouldScan. The
                            // monitor is marked complete only when the results list is non-empty.
                            saveLastScanResult(appContext, results, currentRouterBssid);

                            finishMonitoring(appContext);
                        }
                    } catch (SecurityException ex) {
                        Logger.getInstance(appContext).logException(Logger.Level.ERROR,
                                Logger.Category.RECEIVER,
                                TAG,
                                "mWifiScanResultsReceiver.onReceiver()",
                                ex);
                    }
                } else {
                    Logger.log(appContext, Logger.Level.ERROR,
                            Logger.Category.DEFAULT,
                            Logger.Type.SCAN,
                            TAG,
                            "mWifiScanResultsReceiver:onReceive()",
                            "wifi manager is null");
                }
            }
            // Quitting the handler thread here also drops the pending timeout. quitSafely and quit
            // both discard messages due in the future.
            stopScan(appContext, true);
        }
    };

    /**
     * Starts the first monitor. Later runs recreate it through ensureMonitor once it has been
     * reported.
     */
    public VapScanner() {
        scanState = SCAN_STATE_IDLE;
        listeners = new ArrayList<Callback>();

        ensureMonitor();
    }

    /**
     * Scans for WiFi access points
     *
     * @param context        application context
     * @param force          implement immediate scan of WiFi access points, ignores the scan interval
     * @param callback       callback invoked when the scan stops
     * @return true if scan started, false otherwise
     */
    public boolean scan(final Context context, boolean force, final Callback callback) {
        // The monitor is reported and nulled at the end of each run, so it is recreated here
        // before any report.
        synchronized (scanLock) {
            final Context appContext = context.getApplicationContext();
            final Runnable stopRunnable = new Runnable() {
                @Override
                public void run() {
                    stopScan(appContext, true);
                }
            };

            ensureMonitor();

            // Check if WiFi enabled
            WifiManager wifiManager = (WifiManager) appContext.getSystemService(Context.WIFI_SERVICE);
            if (wifiManager == null) {
                Logger.log(appContext, Logger.Level.ERROR, Logger.Category.DEFAULT, Logger.Type.SCAN, TAG, "scan()", "WiFi unavailable");
                reportMonitorInfo(appContext, SystemMonitor.Info.WIFI_DISABLED);
                return false;
            }


            // Added before the checks, so a caller joining a running scan is notified when that
            // scan ends. If the request is rejected, stopScan(false) clears this callback without
            // calling it.
            listeners.add(callback);

            // If scan is in progress, return true to indicate scanner is running
            if (scanState == SCAN_STATE_SCAN) {
                // Another scan is already in progress, so this returns without starting a new one.
                return true;
            } else if (!shouldScan(appContext, force)) {
                stopScan(appContext, false);
                return false;
            }

            // The receiver is registered before startScan so a results broadcast cannot be missed.
            appContext.registerReceiver(scanResultsReceiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));

            // Scan for WiFi access points
            boolean isPermissionGranted = checkLocationPermission(appContext);
            boolean scanning;
            if (isPermissionGranted) {
                try {
                    scanning = wifiManager.startScan();
                } catch (NullPointerException e) {
                    Logger.log(appContext, Logger.Level.ERROR, Logger.Category.RECEIVER, Logger.Type.SCAN, TAG, "scan()",
                            "startScan of WifiManager threw an NPE - scan cannot be performed.");
                    scanning = false;
                }
            } else {
                scanning = false;
            }
            if (!scanning) {
                if (isPermissionGranted) {
                    reportMonitorInfo(appContext, SystemMonitor.Info.NONE);
                } else {
                    reportMonitorInfo(appContext, SystemMonitor.Info.NO_LOCATION_PERMISSION);
                }
                // Unregistered here because scanState is still idle, and stopScan only
                // unregisters when the state is not idle.
                try {
                    appContext.unregisterReceiver(scanResultsReceiver);
                } catch (IllegalArgumentException e) {
                    Logger.logException(appContext, Logger.Level.ERROR, Logger.Category.RECEIVER, TAG, "scan()", e);
                }
                stopScan(appContext, false);
            } else {
                // Scan is running, wait for it to finish or until timeout
                scanState = SCAN_STATE_SCAN;
                // A new handler thread is created for each scan and quit in stopScan. If the
                // thread has no looper, the timeout runs on the main looper instead.
                handlerThread = new HandlerThread("VapScannerHandlerThread");
                handlerThread.start();
                Looper looper = handlerThread.getLooper();

                if (looper == null) {
                    looper = context.getMainLooper();
                }
                handler = new Handler(looper);
                handler.postDelayed(stopRunnable, SCAN_TIMEOUT);

                // The interval check in shouldScan reads this key. It is written only when
                // startScan reported success.
                PreferenceStore.getInstance(appContext).preferences.edit().putLong("KEY_LAST_AP_SCAN", System.currentTimeMillis()).apply();
            }
            return scanning;
        }
    }

    /**
     * Stops WiFi scanning
     */
    public void stopScan(Context context, boolean isScanOk) {
        // Can be called more than once. Callbacks run only when isScanOk is true, and the listener
        // list is always cleared.
        synchronized (scanLock) {
        synchronized (stopLock) {
            Logger.log(context, Logger.Level.DEBUG, Logger.Category.DEFAULT, Logger.Type.SCAN, TAG, "stopScan()", "State: " + scanState);

            if (scanState != SCAN_STATE_IDLE) {
                try {
                    context.getApplicationContext().unregisterReceiver(scanResultsReceiver);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            scanState = SCAN_STATE_IDLE;

            if (listeners != null && !listeners.isEmpty()) {
                if (isScanOk) {
                    for (int i = 0; i < listeners.size(); i++) {
                        Callback callback = listeners.get(i);
                        if (callback != null) {
                            callback.onComplete();
                        }
                    }
                }
                listeners.clear();
            }

            if (handlerThread != null) {
                // quitSafely exists only from API 18.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    handlerThread.quitSafely();
                } else {
                    handlerThread.quit();
                }
            }
        }
        }
    }

    /**
     * Simulate "Disconnect" event of AccessPoint.
     *
     * @param context  context
     * @param newScans new scan results
     * @param bssid    current router bssid
     */
    public final void handleDisconnect(Context context, List<ScanResult> newScans, String bssid) {
        // Records a disconnect for the last stored router when it is not the current BSSID and is
        // absent from the new scan. Afterwards the stored router values are reset so the
        // disconnect is recorded only once.
        String prevBssid = PreferenceStore.getInstance(context).preferences.getString("KEY_LAST_CONNECTED_MAC_ADDRESS", "");
        String prevSsid = PreferenceStore.getInstance(context).preferences.getString("KEY_LAST_CONNECTED_SSID", "");
        int prevRssi = PreferenceStore.getInstance(context).preferences.getInt("KEY_LAST_CONNECTED_RSSI", 0);
        // A null BSSID becomes "" so the equals check below still works when not connected.
        if (bssid == null) {
            bssid = "";
        }

        boolean bExist = false;
        for (int i = 0; i < newScans.size(); i++) {
            if (prevBssid.equals(newScans.get(i).BSSID)) {
                bExist = true;
            }
        }

        //Report disconnection if not found in scans
        if (!TextUtils.isEmpty(prevBssid) && !prevBssid.equals(bssid) && !bExist) {
            VisibleAccessPointsHandler.getInstance().insertAccessPoint(context, prevSsid, prevBssid,
                    prevRssi, System.currentTimeMillis(), false, LorvivelUtils.getGatewayIp(context),
                    Consts.Source.onChange, "simulateDisconnect", true);
            PreferenceStore.getInstance(context).preferences.edit().putString("KEY_LAST_CONNECTED_MAC_ADDRESS", "").apply();
            PreferenceStore.getInstance(context).preferences.edit().putString("KEY_LAST_CONNECTED_SSID", "").apply();
            // The stored RSSI is reset to -1, while 0 is the default when nothing was stored.
            PreferenceStore.getInstance(context).preferences.edit().putInt("KEY_LAST_CONNECTED_RSSI", -1).apply();
        }
    }

    /**
     * Marks the end of WiFi scan, saves status in monitoring system
     */
    public final void finishMonitoring(Context context) {
        // Each monitor gets only one outcome. After that, calls do nothing until ensureMonitor
        // creates a new monitor.
        synchronized (monitorLock) {
            if (monitor == null) {
                return;
            }
            monitor.succeed(context, SystemMonitor.Info.COMPLETE);
            monitor = null;
        }
    }

    /**
     * Checks if can use location permission for wifi scanning.
     */
    public final boolean checkLocationPermission(Context context) {
        // Returns false and logs a warning when the location request is not granted.
        if (!StateAlertManager.getInstance().handleLocationRequest(context)) {
            Logger.log(context, Logger.Level.WARNING, Logger.Category.SERVICE, Logger.Type.SCAN
                    , VapScanner.class.getSimpleName(), "isPermissionGranted()", "Location permission is not granted by the user");
            return false;
        }
        return true;
    }


    /**
     * Returns true if WiFi scan should be performed, false otherwise.
     */
    public final boolean shouldScan(Context context, boolean force) {
        // The checks run in this order: logged in, not already scanning, forced rule, interval. A
        // forced scan skips the 15-minute interval.
        String accessToken = PreferenceStore.getInstance(context).getAccessToken();
        if (TextUtils.isEmpty(accessToken)) {
            Logger.log(context, Logger.Level.ERROR, Logger.Category.DEFAULT, Logger.Type.SCAN, TAG, "shouldScan()", "User logged out");
            reportMonitorInfo(context, SystemMonitor.Info.NOT_LOGGED_IN);
            return false;
        }

        // Do not allow scanning if we are already scanning
        if (scanState == SCAN_STATE_SCAN) {
            Logger.log(context, Logger.Level.DEBUG, Logger.Category.DEFAULT, Logger.Type.SCAN, TAG, "shouldScan()", "Already scanning");
            reportMonitorAction(context, SystemMonitor.ActionType.WIFI, SystemMonitor.Info.IN_PROCESS);
            return false;
        }
        //When forced, do not allow scan if still connected to the router of a recent last scan
        if (force) {
            WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            String bssid = null;
            if (wifiManager != null) {
                WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                if (wifiInfo != null && LorvivelUtils.isConnectedToRouter(context)) {
                    bssid = wifiInfo.getBSSID();
                    if (bssid != null) {
                        // Removes both literal quotes and the &quot; entity, so the BSSID can
                        // match the plain value saved by saveLastScanResult.
                        bssid = bssid.replace("&quot;", "")
                                .replace("\"", "");
                    }
                }
            }

            boolean lastScanIdentical = false;

            // When not connected, or the BSSID is empty, a forced scan is always allowed.
            if (!TextUtils.isEmpty(bssid)) {
                PreferenceStore preferenceStore = PreferenceStore.getInstance(context);
                String storedScanResult = preferenceStore.preferences.getString("KEY_LAST_VAP_SCAN_RESULT", null);
                String lastScanResult = null;
                if (storedScanResult != null) {
                    // The stored value is either plain JSON or an encoded form of it
                    if (storedScanResult.contains("timestamp")) {
                        lastScanResult = storedScanResult;
                    } else {
                        lastScanResult = preferenceStore.encryption.decrypt(storedScanResult);
                    }
                }
                if (!TextUtils.isEmpty(lastScanResult)) {
                    try {
                        JSONObject prevScanResult = new JSONObject(lastScanResult);
                        String prevCurrentBssid = prevScanResult.optString("current_bssid", "");
                        // A missing timestamp reads as 0, so the result counts as old. Example:
                        // same BSSID, saved 9 minutes ago means rejected; saved 11 minutes ago
                        // means allowed.
                        long timestamp = prevScanResult.optLong("timestamp", 0);
                        if (prevCurrentBssid.equals(bssid) &&
                                System.currentTimeMillis() - timestamp < FORCE_SCAN_IDENTICAL_THRESHOLD) {
                            lastScanIdentical = true;
                        }
                    } catch (JSONException ex) {
                        // A saved result that cannot be parsed does not block a forced scan.
                        Logger.logException(context, Logger.Level.ERROR, Logger.Category.DEFAULT, TAG, "isLastScanIdentical()", ex);
                    }
                }
            }
            if (lastScanIdentical) {
                Logger.log(context, Logger.Level.DEBUG, Logger.Category.DEFAULT, Logger.Type.SCAN, TAG, "shouldScan()", "force scan rejected - no change in router connection");
                return false;
            } else {
                Logger.log(context, Logger.Level.DEBUG, Logger.Category.DEFAULT, Logger.Type.SCAN, TAG, "shouldScan()", "force scan");
                return true;
            }
        }
        // Measured from the KEY_LAST_AP_SCAN time written when a scan started.
        if (!DataCollectionUtils.isTimeoutExpired(context, "KEY_LAST_AP_SCAN", DELAY_BETWEEN_SCANS)) {
            Logger.log(context, Logger.Level.DEBUG, Logger.Category.DEFAULT, Logger.Type.SCAN, TAG, "shouldScan()", "Delay between scans");
            reportMonitorInfo(context, SystemMonitor.Info.DC_INTERVAL);
            return false;
        } else {
            return true;
        }
    }

    public final void ensureMonitor() {
        synchronized (monitorLock) {
            if (monitor == null) {
                monitor = new SystemMonitor();
                monitor.begin(MonitorAction.DATA_COLLECTION, SystemMonitor.ActionType.WIFI);
            }
        }
    }

    public final void reportMonitorInfo(Context context, SystemMonitor.Info info) {
        synchronized (monitorLock) {
            if (monitor == null) {
                return;
            }
            // A failure closes the monitor, so only the first outcome of a run is recorded.
            monitor.failWithInfo(context, new SystemMonitor.Info[]{info});
            monitor = null;
        }
    }

    public final void reportMonitorAction(Context context, SystemMonitor.ActionType alarmType, SystemMonitor.Info actionInfo) {
        synchronized (monitorLock) {
            if (monitor == null) {
                return;
            }
            // Adds extra info without closing the monitor.
            monitor.addExtInfo(context, alarmType, actionInfo);
        }
    }

    public final void saveLastScanResult(Context context, List<ScanResult> scans, String currentBssid) {
        // Nothing is saved for an empty list, so the previous result is kept.
        if (scans != null && scans.size() > 0) {
            // Saved as "". shouldScan needs a non-empty BSSID, so this value never matches.
            if (currentBssid == null) {
                currentBssid = "";
            }
            JSONObject scanResultJson = new JSONObject();
            try {
                // shouldScan reads the top-level "timestamp" and "current_bssid" keys.
                scanResultJson.put("timestamp", System.currentTimeMillis());
                scanResultJson.put("current_bssid", currentBssid);
                JSONArray jsonArray = new JSONArray();
                for (ScanResult scanResult : scans) {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("bssid", scanResult.BSSID);
                    jsonObject.put("ssid", scanResult.SSID);
                    jsonObject.put("level", scanResult.level);
                    jsonArray.put(jsonObject);
                }
                scanResultJson.put("last_scan_result", jsonArray);
            } catch (JSONException e) {
                // If a put fails, whatever was built so far is still saved.
                e.printStackTrace();
            }
            PreferenceStore.getInstance(context).setLastVapScanResult(scanResultJson.toString());
        }

    }
}
