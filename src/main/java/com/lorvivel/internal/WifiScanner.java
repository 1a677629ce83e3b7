/*
 * Runs Wi-Fi scans and stores their results. startScan registers scanReceiver and asks WifiManager
 * to scan when Wi-Fi is on or always-available scanning is allowed. When the results broadcast
 * arrives, and data collection and location permission allow it, the receiver reads the results
 * and unregisters itself. It then records the connected BSSID, SSID and gateway value, inserts
 * each access point through VisibleAccessPointsHandler and fires the PendingIntent saved by
 * startScan. scanInProgress, lastScanTime and pendingIntent are shared between the two.
 */
package com.lorvivel.internal;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

import com.lorvivel.android.consts.Consts;
import com.lorvivel.android.statealert.StateAlertManager;
import com.lorvivel.android.utils.Logger;

import java.util.List;

/**
 * scanReceiver is registered by each startScan() call and unregistered only after results are
 * read and stored.
 */
public class WifiScanner {
  public static WifiScanner instance;
  public ConnectivityManager connectivityManager;
  public WifiManager wifiManager;
  public Context context;
  public String bssid;
  public List<ScanResult> scanResults;
  public ScanListener listener;
  public long lastScanTime = 0;
  /**
   * Autoboxing maps true and false to the shared Boolean.TRUE and Boolean.FALSE, so the object
   * both synchronized blocks lock changes whenever this field is reassigned.
   */
  public Boolean scanInProgress = false;
  public IntentFilter scanFilter;
  public PendingIntent pendingIntent;

  public BroadcastReceiver scanReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      // With collection disabled the broadcast is dropped, the receiver stays registered and
      // scanInProgress keeps its value.
      if (!DataCollectionUtils
          .isDataCollectionEnabled(context.getApplicationContext())) {
        return;
      }
      if (intent.getAction().equalsIgnoreCase(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) {
        synchronized (scanInProgress) {
          // Set before the checks below, so it changes even when they return early.
          lastScanTime = System.currentTimeMillis();
          // Without location permissions the scan results cannot be read, so abort.
          boolean hasLocationPermissions = StateAlertManager.getInstance().handleLocationRequest(WifiScanner.this.context);
          if (!hasLocationPermissions) {
            Logger.log(WifiScanner.this.context, Logger.Level.WARNING, Logger.Category.RECEIVER,
                Logger.Type.SCAN, "WifiScanner", "onReceive()", "No location permissions, can't get scan results");
            // Returning here also leaves the receiver registered.
            return;
          }

          try {
            // An exception such as a SecurityException is printed and ends handling, again without
            // unregistering.
            scanResults = wifiManager.getScanResults();
          } catch (Exception e) {
            e.printStackTrace();
            return;
          }

          if (scanResults == null) {
            return;
          }

          Logger.log(
              WifiScanner.this.context,
              Logger.Level.DEBUG,
              Logger.Category.RECEIVER,
              Logger.Type.SCAN,
              "WifiScanner",
              "onReceive()",
              "VisibleAccessPoints scan result received " + scanResults.size());

          // Reached only when results were read; each early return above keeps the receiver
          // registered for the next broadcast.
          WifiScanner.this.context.unregisterReceiver(scanReceiver);

          scanInProgress = false;
          // ssid stays empty and bssid null unless Wi-Fi is connected or connecting with
          // connection info available; every row from this broadcast gets the same pair.
          String ssid = "";
          NetworkInfo networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
          if (networkInfo != null && networkInfo.isConnectedOrConnecting() && wifiManager.getConnectionInfo() != null) {
            final WifiInfo connectionInfo = wifiManager.getConnectionInfo();
            bssid = connectionInfo.getBSSID();
            ssid = connectionInfo.getSSID();
          } else {
            bssid = null;
          }

        // Looked up once per broadcast and stored with each result as networkId.
        String networkId = LorvivelUtils.getGatewayIp(WifiScanner.this.context);
          // Every row carries the same lastScanTime.
          for (ScanResult scanResult : scanResults) {
            VisibleAccessPointsHandler.getInstance().insertScanResult(
                WifiScanner.this.context,
                scanResult,
                lastScanTime,
                bssid, ssid, networkId, Consts.Source.continuous);
          }

          // Fires the PendingIntent given to startScan() once results are stored; a canceled
          // intent is only logged.
          if (pendingIntent != null) {
            try {
              pendingIntent.send();
            } catch (PendingIntent.CanceledException e) {
              e.printStackTrace();
            }
          }
          if (listener != null) {
          }
        }
      }
    }
  };

  public WifiScanner(Context context) {
    scanFilter = new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
    // registerReceiver and unregisterReceiver both go through this application context, so the two
    // calls use the same context.
    this.context = context.getApplicationContext();
    wifiManager = (WifiManager) this.context.getApplicationContext().getSystemService(
        Context.WIFI_SERVICE);
    connectivityManager = (ConnectivityManager) this.context
        .getSystemService(Context.CONNECTIVITY_SERVICE);
  }

  public void startScan(PendingIntent pendingIntent) {
    synchronized (scanInProgress) {
      // && binds tighter than ||, so a scan runs when Wi-Fi is enabled, or on API 18 and later
      // when Wi-Fi is off but scanning is always available.
      if (wifiManager.isWifiEnabled()
          || android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2
          && wifiManager.isScanAlwaysAvailable()) {
        Logger.log(context, Logger.Level.DEBUG, Logger.Category.DEFAULT, Logger.Type.SCAN,
            "WifiScanner", "startScan()", null);
        // Registered before startScan. If the scan fails, the receiver stays registered and
        // pendingIntent keeps any earlier value, which a later results broadcast would fire.
        context.registerReceiver(scanReceiver, scanFilter);
        boolean isScanSuccessful = wifiManager.startScan();
        if (isScanSuccessful) {
          // Nothing reads this value, so repeated calls each register the receiver and scan again.
          scanInProgress = true;
          this.pendingIntent = pendingIntent;
        }
      }
    }
  }

  public interface ScanListener {
  }
}
