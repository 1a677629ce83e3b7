package com.lorvivel.core.data.collectors.receivers;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.RequiresApi;

import com.google.android.gms.location.ActivityTransitionEvent;
import com.google.android.gms.location.ActivityTransitionResult;
import com.lorvivel.android.utils.Logger;
import com.lorvivel.core.data.providers.DataProvider;
import com.lorvivel.networkproxy.sync.SyncSource;
import com.lorvivel.networkproxy.sync.SyncType;
import com.lorvivel.internal.ActivityTransitionInfo;
import com.lorvivel.internal.BluetoothSyncTask;
import com.lorvivel.internal.DataProviderManager;
import com.lorvivel.internal.DeviceStateMonitor;
import com.lorvivel.internal.NetworkSyncProvider;
import com.lorvivel.internal.PreferenceStore;
import com.lorvivel.internal.StepsDataProvider;
import com.lorvivel.internal.StringUtils;
import com.lorvivel.internal.SyncManager;
import com.lorvivel.internal.TransAwarenessCallback;
import com.lorvivel.internal.TransAwarenessWifiCallback;
import com.lorvivel.internal.TransitTableHandler;
import com.lorvivel.internal.WakeupManager;
import com.lorvivel.internal.WifiCollector;

import java.util.Iterator;

/**
 * Handles activity-transition results for the transit action. The awareness action is registered
 * but does no work here.
 */
public class TransAwarenessReceiver extends BaseReceiver {

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    @Override
    public void handleIntent(Context context, Intent intent) {
        String action = this.lastAction;
        DeviceStateMonitor.refreshState(context, 2);
        // The action is mapped to an index by its String hashCode, with equals guarding against
        // collisions. An unmatched action leaves c at 65535 and matches no case in either switch.
        char c = 65535;
        switch (action.hashCode()) {
            case -441014045:
                if (action.equals("com.lorvivel.core.data.collectors.receivers.ACTION_AWARENESS")) {
                    c = 0;
                    break;
                }
                break;
            case -246484863:
                if (action.equals("com.lorvivel.core.data.collectors.receivers.ACTION_TRANSIT")) {
                    c = 1;
                    break;
                }
                break;
        }
        switch (c) {
            case 0:
                break;
            case 1:
                if (ActivityTransitionResult.hasResult(intent)) {
                    ActivityTransitionResult activityTransitionResult = ActivityTransitionResult.extractResult(intent);
                    StepsDataProvider.setUserId(context, "TAAPI");
                    if (activityTransitionResult != null) {
                        Iterator it = activityTransitionResult.getTransitionEvents().iterator();
                        while (it.hasNext()) {
                            ActivityTransitionEvent activityTransitionEvent = (ActivityTransitionEvent) it.next();
                            ActivityTransitionInfo activityTransitionInfo = new ActivityTransitionInfo(activityTransitionEvent);
                            TransitTableHandler.getInstance().insertRecord(context, activityTransitionInfo);
                            // From here on, action holds the activity type, which is also the
                            // preference key for the one-minute throttle.
                            action = activityTransitionInfo.activityType;
                            String str = activityTransitionInfo.transitionState;
                            Context applicationContext2 = context.getApplicationContext();
                            // Only start transitions with a non-empty activity type can trigger a
                            // scan and sync. End transitions are still recorded above and
                            // forwarded below.
                            if (!(TextUtils.isEmpty(action) || str.equals("end"))) {
                                // The same activity may trigger a scan and sync at most once a minute
                                if (System.currentTimeMillis() - PreferenceStore.getInstance(applicationContext2).preferences.getLong(action, 0) < 60000) {
                                    Logger.getInstance(applicationContext2).log(Logger.Level.DEBUG, Logger.Category.DATA, Logger.Type.TAPPI, "TransAwarenessReceiver", "triggerScanAndSyncIfNeeded", StringUtils.concat(action, " was rejected - same event already triggered sync in the last minute"));
                                } else {
                                    SyncSource syncSource = SyncSource.Tappi;
                                    SyncManager.getInstance().syncTypes(applicationContext2, true, syncSource, new SyncType[]{SyncType.CHANNELS, SyncType.WIFI});
                                    // The timestamp is written with commit so it is stored before
                                    // the collectors start. The first event for a type reads the
                                    // default 0 and always passes the throttle.
                                    PreferenceStore.getInstance(applicationContext2).preferences.edit().putLong(action, System.currentTimeMillis()).commit();
                                    Logger.getInstance(applicationContext2).log(Logger.Level.DEBUG, Logger.Category.DATA, Logger.Type.TAPPI, "TransAwarenessReceiver", "triggerScanAndSyncIfNeeded", StringUtils.concat(action, "of type Start triggered Sync"));
                                    // A location sync runs only when requestData does not return
                                    // -1.
                                    int requestData = DataProviderManager.getInstance().requestData(true, DataProvider.DataType.LOCATION);
                                    if (requestData != -1) {
                                        new NetworkSyncProvider(applicationContext2, DataProvider.DataType.LOCATION).sync(true, syncSource);
                                    }
                                    WifiCollector wifiCollector = new WifiCollector(applicationContext2, DataProvider.DataType.WIFI, new TransAwarenessWifiCallback(this, applicationContext2));
                                    BluetoothSyncTask bluetoothSyncTask = new BluetoothSyncTask(applicationContext2, DataProvider.DataType.BLUETOOTH, new TransAwarenessCallback(this, applicationContext2));
                                    // Wi-Fi and Bluetooth collectors are registered and started for each
                                    // accepted start event, and each reports back through its own
                                    // callback.
                                    DataProviderManager.getInstance().register(wifiCollector);
                                    DataProviderManager.getInstance().register(bluetoothSyncTask);
                                    DataProviderManager.enable(wifiCollector);
                                    DataProviderManager.enable(bluetoothSyncTask);
                                }
                            }
                            // Every event, throttled or not, reaches the WakeupManager and the
                            // log.
                            WakeupManager.getInstance().onTapiEvent(context, activityTransitionInfo);
                            Logger.getInstance(context).log(Logger.Level.DEBUG, Logger.Category.DATA, Logger.Type.TAPPI, "TransAwarenessReceiver", "handleBroadcast", StringUtils.appendTo(StringUtils.newBuilder("Transit ").append(activityTransitionInfo.activityType).append("-"), activityTransitionInfo.transitionState, " was received"));
                        }
                        break;
                    }
                }
                break;
        }
    }

    @Override
    public String[] getActions() {
        return new String[]{
                "com.lorvivel.core.data.collectors.receivers.ACTION_AWARENESS",
                "com.lorvivel.core.data.collectors.receivers.ACTION_TRANSIT"
        };
    }
}
