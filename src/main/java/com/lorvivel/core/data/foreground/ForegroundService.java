package com.lorvivel.core.data.foreground;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.location.LocationManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;

import com.lorvivel.android.consts.Consts;
import com.lorvivel.android.service.BaseService;
import com.lorvivel.android.statealert.SensorsManager;
import com.lorvivel.core.data.collectors.receivers.AudioHeadsetBroadcastReceiver;
import com.lorvivel.core.data.collectors.receivers.BluetoothBroadcastReceiver;
import com.lorvivel.core.data.collectors.receivers.ConnectivityBroadcastReceiver;
import com.lorvivel.core.data.collectors.receivers.PowerBroadcastReceiver;
import com.lorvivel.core.data.collectors.receivers.ScreenBroadcastReceiver;
import com.lorvivel.core.data.providers.DataProvider;
import com.lorvivel.networkproxy.sync.SyncSource;
import com.lorvivel.resources.sensors.SensorType;
import com.lorvivel.standalonesdk.R;
import com.lorvivel.internal.AirplaneModeState;
import com.lorvivel.internal.AwarenessDataProvider;
import com.lorvivel.internal.FenceDataProvider;
import com.lorvivel.internal.CommandBuilder;
import com.lorvivel.internal.DataCollectionUtils;
import com.lorvivel.internal.DataProviderManager;
import com.lorvivel.internal.NetworkDiscoveryProvider;
import com.lorvivel.internal.NetworkSyncProvider;
import com.lorvivel.internal.LorvivelUtils;
import com.lorvivel.internal.PreferenceStore;
import com.lorvivel.internal.ScanJobProvider;
import com.lorvivel.internal.SimpleDataProvider;
import com.lorvivel.internal.StepsDataProvider;
import com.lorvivel.internal.StringUtils;
import com.lorvivel.internal.WakeupManager;

import java.util.List;

import org.json.JSONArray;

/**
 * Long-running collector service. When the stored foreground preference is set, it posts a
 * persistent notification, registers device-state receivers and starts all data providers. Device
 * events are queued back onto the service and handled in handleIntent.
 */
@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
public class ForegroundService extends BaseService {

    public DataProviderManager dataCollector;
    public BroadcastReceiver screenReceiver;
    public BroadcastReceiver bluetoothReceiver;
    public BroadcastReceiver powerReceiver;
    public BroadcastReceiver deviceStateReceiver;
    public BroadcastReceiver connectivityReceiver;
    public BroadcastReceiver headsetReceiver;
    public boolean foregroundActive;

    /**
     * Observes the mobile data setting on the main looper and reports it both as the network
     * sensor state and as a mobileData command.
     */
    public ContentObserver mobileDataObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {
        @Override
        public void onChange(boolean selfChange) {
            this.onChange(selfChange, null);
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            // -1 is the default when the setting is missing. Any value other than 0 or 1 returns
            // without a report.
            int mobileDataState = -1;
            String state;
            ContentResolver cr = ForegroundService.this.getContentResolver();
            if (cr != null) {
                // Settings.Global exists from API 17. Older releases keep mobile_data in
                // Settings.Secure.
                if (Build.VERSION.SDK_INT < 17) {
                    mobileDataState = Settings.Secure.getInt(cr, "mobile_data", mobileDataState);
                } else {
                    mobileDataState = Settings.Global.getInt(cr, "mobile_data", mobileDataState);
                }
            }
            if (mobileDataState == 1) {
                state = "on";
                SensorsManager.getInstance().broadcastSensorState(ForegroundService.this.getApplicationContext(), SensorType.network, true);
            } else if (mobileDataState == 0) {
                state = "off";
                SensorsManager.getInstance().broadcastSensorState(ForegroundService.this.getApplicationContext(), SensorType.network, false);
            } else {
                return;
            }
            DataCollectionUtils.logDeviceStateValues(ForegroundService.this.getApplicationContext(), CommandBuilder.buildStateValues("mobileData", state, Consts.Source.onChange.name()));
        }
    };

    /**
     * Static entry point that lets the inner DeviceStateReceiver queue work on this service.
     */
    public static void forwardIntent(ForegroundService foregroundService, Intent intent) {
        foregroundService.enqueueIntent(intent);
    }

    public final void showForegroundNotification() {

        final NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            // Cancels any notification already posted under id 23, then posts it again under the
            // same id as the foreground notification.
            notificationManager.cancel(23);
        }

        startForeground(23, buildNotification());
    }


    @Override
    public void onCreate() {
        super.onCreate();
        Context applicationContext = getApplicationContext();
        // When data collection is off and the target-SDK check passes, startForeground is called
        // before stopSelf, so a service launched for the foreground still posts its notification.
        // stopSelf only requests a stop, so the rest of onCreate still runs.
        if (!DataCollectionUtils.isDataCollectionEnabled(this)) {
            if (LorvivelUtils.isTargetSdk26(applicationContext)) {
                showForegroundNotification();
            }
            stopSelf();
        }

        ContentResolver cr = getContentResolver();
        if (cr != null) {
            // The observer is registered whether or not foreground mode is on, and onDestroy
            // unregisters it.
            cr.registerContentObserver(
                    (Build.VERSION.SDK_INT < 17) ? Settings.Secure.getUriFor("mobile_data")
                            : Settings.Global.getUriFor("mobile_data"), false, mobileDataObserver);
        }

        // Receivers and providers are set up only in foreground mode. Otherwise every receiver
        // field stays null and unregisterQuietly skips it.
        if (PreferenceStore.getInstance(applicationContext).isLorvivelForeground()) {
            startForeground(23, buildNotification());
            foregroundActive = true;
            DataCollectionUtils.logDeviceStateValues(this, CommandBuilder.buildStateValues("foregroundService", "on", Consts.Source.onChange.name()));

            screenReceiver = new ScreenBroadcastReceiver();
            IntentFilter i = new IntentFilter(Intent.ACTION_SCREEN_OFF);
            i.addAction(Intent.ACTION_SCREEN_ON);

            registerReceiver(screenReceiver, i);

            // The Bluetooth, power, device-state, headset and connectivity receivers are
            // registered at runtime only when the target-SDK check passes. The screen receiver
            // above is always registered in foreground mode.
            if(LorvivelUtils.isTargetSdk26(getApplicationContext())) {

                bluetoothReceiver = new BluetoothBroadcastReceiver();
                IntentFilter ii = new IntentFilter(BluetoothDevice.ACTION_ACL_CONNECTED);
                ii.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);

                powerReceiver = new PowerBroadcastReceiver();
                IntentFilter powerFilter = new IntentFilter(Intent.ACTION_POWER_CONNECTED);
                powerFilter.addAction(Intent.ACTION_POWER_DISCONNECTED);

                deviceStateReceiver = new DeviceStateReceiver();
                IntentFilter deviceStateFilter = new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION);
                deviceStateFilter.addAction(Intent.ACTION_SHUTDOWN);
                deviceStateFilter.addAction(Intent.ACTION_BOOT_COMPLETED);
                deviceStateFilter.addAction(Intent.ACTION_LOCKED_BOOT_COMPLETED);
                deviceStateFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
                deviceStateFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
                deviceStateFilter.addAction(Intent.ACTION_AIRPLANE_MODE_CHANGED);
                deviceStateFilter.addAction(Intent.ACTION_BATTERY_LOW);
                deviceStateFilter.addAction(Intent.ACTION_BATTERY_OKAY);

                headsetReceiver = new AudioHeadsetBroadcastReceiver();
                IntentFilter intentFilterHeadSet = new IntentFilter(Intent.ACTION_HEADSET_PLUG);

                registerReceiver(bluetoothReceiver, ii);
                registerReceiver(powerReceiver, powerFilter);
                registerReceiver(deviceStateReceiver, deviceStateFilter);
                registerReceiver(headsetReceiver,intentFilterHeadSet);

                connectivityReceiver = new ConnectivityBroadcastReceiver();
                IntentFilter intentFilterConnectivity = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
                registerReceiver(connectivityReceiver, intentFilterConnectivity);
            }

            ScanJobProvider scanJobProvider = new ScanJobProvider(getApplicationContext(), DataProvider.DataType.BT_WIFI);
            StepsDataProvider stepsDataProvider = new StepsDataProvider(applicationContext);
            NetworkSyncProvider locationDataProvider = new NetworkSyncProvider(applicationContext, DataProvider.DataType.LOCATION);
            FenceDataProvider batteryDataProvider = new FenceDataProvider(applicationContext);
            AwarenessDataProvider awarenessDataProvider = new AwarenessDataProvider(applicationContext);
            SimpleDataProvider sensorDataProvider = new SimpleDataProvider(applicationContext, DataProvider.DataType.AR);
            NetworkDiscoveryProvider networkDiscoveryProvider = new NetworkDiscoveryProvider(applicationContext);

            dataCollector = DataProviderManager.getInstance();
            // All seven providers are registered before startAll, so they start together.
            // onDestroy clears them through the same singleton.
            dataCollector.registerAll(scanJobProvider, stepsDataProvider, locationDataProvider, batteryDataProvider, sensorDataProvider,
                    networkDiscoveryProvider, awarenessDataProvider);
            dataCollector.startAll();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // dataCollector is null when foreground mode was off in onCreate.
        if (dataCollector != null) {
            dataCollector.clearAll();
        }

        // "off" is sent on every destroy, regardless of foregroundActive.
        DataCollectionUtils.logDeviceStateValues(this, CommandBuilder.buildStateValues("foregroundService", "off", Consts.Source.onChange.name()));
        ContentResolver cr = getContentResolver();
        if (cr != null) {
            cr.unregisterContentObserver(mobileDataObserver);
        }
        DataCollectionUtils.startCoordinator(getApplicationContext());
        unregisterQuietly(bluetoothReceiver);
        unregisterQuietly(screenReceiver);
        unregisterQuietly(powerReceiver);
        unregisterQuietly(deviceStateReceiver);
        unregisterQuietly(headsetReceiver);
        unregisterQuietly(connectivityReceiver);
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The notification is reposted on each start command before base handling. START_STICKY
        // has the system recreate the service after it is killed, which runs onCreate again.
        if (PreferenceStore.getInstance(getApplicationContext()).isLorvivelForeground()) {
            showForegroundNotification();
        }
        super.onStartCommand(intent, flags, startId);
        return START_STICKY;
    }

    /**
     * Copies the original broadcast's extras into a LOG_DEVICE_STATE intent, keeps the original
     * action under EXTRA_ACTION_NAME, and queues it on the service. Broadcasts that arrive while
     * data collection is disabled are dropped.
     */
    public class DeviceStateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (!DataCollectionUtils.isDataCollectionEnabled(context.getApplicationContext())) {
                return;
            }
            Intent forwardedIntent = new Intent();
            forwardedIntent.setAction("com.lorvivel.LOG_DEVICE_STATE");
            forwardedIntent.putExtras(intent);
            forwardedIntent.putExtra("com.lorvivel.EXTRA_ACTION_NAME", intent.getAction());
            ForegroundService.forwardIntent(ForegroundService.this, forwardedIntent);
        }
    }
    /**
     * Builds the ongoing, minimum-priority service notification, whose tap opens the app's launch
     * activity in a fresh task.
     */
    public final Notification buildNotification() {
        PackageManager pm = getPackageManager();

        final String packageName = getPackageName();
        Intent launchIntent = pm.getLaunchIntentForPackage(packageName);
        if (launchIntent != null) {
            launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }

        String notificationTitleFormat = getString(R.string.foreground_notification_label);
        String appTitle = getString(R.string.app_name);

        // The label resource is a format string that takes the app name.
        notificationTitleFormat = String.format(notificationTitleFormat, appTitle);

        // The channel id is the app name plus a fixed suffix, so app name "Demo" gives "Demo
        // Running channel".
        final String notificationChannelId = StringUtils.concat(appTitle, " Running channel");

        int pendingFlags = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
                : PendingIntent.FLAG_UPDATE_CURRENT;
        PendingIntent pendingIntent = (launchIntent == null) ? null
                : PendingIntent.getActivity(getApplicationContext(), 0, launchIntent, pendingFlags);

        androidx.core.app.NotificationCompat.Builder notificationBuilder = new androidx.core.app.NotificationCompat.Builder(getApplicationContext(), notificationChannelId);
        notificationBuilder.setSmallIcon(R.drawable.ic_foreground_app);

        notificationBuilder.setGroupSummary(false)
                .setCategory(NotificationCompat.CATEGORY_SERVICE)
                .setAutoCancel(false)
                .setOngoing(true)
                .setPriority(NotificationCompat.PRIORITY_MIN)
                .setGroup("foreground_service")
                .setShowWhen(false)
                .setContentIntent(pendingIntent);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            final NotificationManager notificationManager =
                    (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);

            if (notificationManager != null) {

                    NotificationChannel channel = notificationManager.getNotificationChannel(notificationChannelId);
                    // The channel is created only when missing, at low importance. An existing
                    // channel keeps its settings.
                    if(channel == null) {
                        channel = new NotificationChannel(notificationChannelId, appTitle , NotificationManager.IMPORTANCE_LOW);

                        notificationManager.createNotificationChannel(channel);
                    }
            }
        }

        // From API 24 the text goes into an InboxStyle summary and line. Older releases use a
        // plain title and text.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

            NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
            inboxStyle.setSummaryText(notificationTitleFormat);
            inboxStyle.addLine(getString(R.string.foreground_notification_action_label));

            notificationBuilder.setStyle(inboxStyle);
        } else {
            notificationBuilder.setContentTitle(notificationTitleFormat);
            notificationBuilder.setContentText(getString(R.string.foreground_notification_action_label));
        }

        return notificationBuilder.build();
    }

    @Override
    public void handleIntent(Intent intent) {
        // Intents without an action are ignored.
        if (intent == null || intent.getAction() == null) {
            return;
        }

        String state;
        String setting;

        if ("com.lorvivel.LOG_DEVICE_STATE".equals(intent.getAction()) && intent.hasExtra("com.lorvivel.EXTRA_ACTION_NAME")) {
            String intentAction = intent.getStringExtra("com.lorvivel.EXTRA_ACTION_NAME");
            if (intentAction == null) {
                return;
            }
            // With forced background logging, every forwarded device-state action is reported.
            // Each branch sets the state and setting for the command.
            if (PreferenceStore.getInstance(getApplicationContext()).shouldSendBackgroundLogForce()) {
                setting = null;
                String action = intentAction;
                if (action.equals(LocationManager.PROVIDERS_CHANGED_ACTION)) {
                    // Without a LocationManager, both state and setting stay null in the command.
                    state = null;
                    LocationManager lm = (LocationManager) getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
                    if (lm != null) {
                        state = "enabledLocationProviders";
                        final JSONArray enabledProviders = new JSONArray();
                        List<String> providers = null;
                        try {
                            // A failed provider lookup is swallowed and reported as an empty JSON
                            // array.
                            providers = lm.getProviders(true);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (providers != null && providers.size() > 0) {
                            for (String provider : providers) {
                                enabledProviders.put(provider);
                            }
                        }
                        setting = enabledProviders.toString();
                        SensorsManager.getInstance().broadcastSensorState(getApplicationContext(), SensorType.location, !SensorsManager.getInstance().isLocationDisconnected(getApplicationContext()));
                    }
                } else if (action.equals(Intent.ACTION_SHUTDOWN)) {
                    state = "device";
                    setting = "off";
                } else if (action.equals(Intent.ACTION_BOOT_COMPLETED)
                        || action.equalsIgnoreCase(Intent.ACTION_LOCKED_BOOT_COMPLETED)) {
                    state = "device";
                    setting = "on";
                } else if (action.equals("android.net.wifi.WIFI_STATE_CHANGED")) {
                    int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, -1);
                    state = "wifi";
                    // 1 and 3 are WifiManager.WIFI_STATE_DISABLED and WIFI_STATE_ENABLED.
                    // Transitional states send "wifi" with a null setting and no sensor broadcast.
                    if (wifiState == 1) {
                        setting = "off";
                        SensorsManager.getInstance().broadcastSensorState(getApplicationContext(), SensorType.wifi, false);
                    } else if (wifiState == 3) {
                        setting = "on";
                        SensorsManager.getInstance().broadcastSensorState(getApplicationContext(), SensorType.wifi, true);
                    }
                } else if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                    int bluetoothState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
                    state = "bluetooth";
                    // 10 and 12 are BluetoothAdapter.STATE_OFF and STATE_ON. The turning-on and
                    // turning-off states send a null setting.
                    if (bluetoothState == 10) {
                        setting = "off";
                        SensorsManager.getInstance().broadcastSensorState(getApplicationContext(), SensorType.bluetooth, false);
                    } else if (bluetoothState == 12) {
                        setting = "on";
                        SensorsManager.getInstance().broadcastSensorState(getApplicationContext(), SensorType.bluetooth, true);
                    }
                } else if (action.equals(Intent.ACTION_AIRPLANE_MODE_CHANGED)) {
                    // The "state" extra is true while airplane mode is on, and leaving airplane
                    // mode forces a server sync. This branch reports through AirplaneModeState and
                    // returns without a command.
                    if (intent.hasExtra("state")) {
                        boolean state2 = intent.getBooleanExtra("state", false);
                        if (!state2) {
                            DataCollectionUtils.syncWithServerIfNecessary(getApplicationContext(), true, SyncSource.SyncAirplaneModeNotActive, null);
                        }
                        WakeupManager.getInstance().onAirplaneModeChanged(getApplicationContext());
                        AirplaneModeState.getInstance().insertState(getApplicationContext(), state2, Consts.Source.onChange);
                    }
                    return;
                } else {
                    // Unlisted actions send a command with null state and setting.
                    state = null;
                }
            } else {
                // Without forced background logging only Wi-Fi state changes are reported
                if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(intentAction)) {
                    int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, -1);
                    state = "wifi";
                    setting = null;
                    if (wifiState == 1) {
                        setting = "off";
                        SensorsManager.getInstance().broadcastSensorState(getApplicationContext(), SensorType.wifi, false);
                    } else if (wifiState == 3) {
                        setting = "on";
                        SensorsManager.getInstance().broadcastSensorState(getApplicationContext(), SensorType.wifi, true);
                    }
                } else {
                    return;
                }
            }
            // Reached by every LOG_DEVICE_STATE branch that did not return early.
            DataCollectionUtils.logDeviceStateValues(getApplicationContext(), CommandBuilder.buildStateValues(state, setting, Consts.Source.onChange.name()));
            return;
        }

        if ("com.lorvivel.LOG_ALL_DEVICE_STATES".equals(intent.getAction())) {
            DataCollectionUtils.logAllDeviceStates(getApplicationContext());
            return;
        }

        if ("com.lorvivel.START_FOREGROUND".equals(intent.getAction()) && intent.hasExtra("activate_foreground")) {
            final boolean makeForeground = intent.getBooleanExtra("activate_foreground", false);
            if (makeForeground) {
                // foregroundActive stops repeated start requests from posting the notification and
                // the "on" command twice.
                if (!foregroundActive) {

                    foregroundActive = true;
                    showForegroundNotification();

                    DataCollectionUtils.logDeviceStateValues(this, CommandBuilder.buildStateValues("foregroundService", "on", Consts.Source.onChange.name()));
                }
            } else {
                stopForeground(true);

                DataCollectionUtils.logDeviceStateValues(this, CommandBuilder.buildStateValues("foregroundService", "off", Consts.Source.onChange.name()));
                foregroundActive = false;
                // From API 26 the service stops once it leaves the foreground. Older releases keep
                // it running in the background.
                if (Build.VERSION.SDK_INT >= 26) {
                    stopSelf();
                    return;
                }
            }
            // Skipped when the service stops above.
            intent.removeExtra("activate_foreground");
        }
    }

    /**
     * Null receivers were never registered in this run and are skipped. An IllegalArgumentException
     * from unregistering (receiver not registered) is ignored.
     */
    public final void unregisterQuietly(BroadcastReceiver r) {
        if (r != null) {
            try {
                unregisterReceiver(r);
            } catch (IllegalArgumentException exp) {
            }
        }
    }

}
