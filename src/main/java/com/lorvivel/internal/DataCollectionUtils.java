/*
 * Static helpers for an SDK that gathers device state and syncs it with a server. One group turns
 * an Intent or a JSON object into a SyncCommand, then runs it, parks it as pending, or hands it to
 * JobScheduler. Another group samples device conditions (battery, radios, audio, location,
 * notifications, carrier, power) into ContentValues rows built by CommandBuilder.buildStateValues
 * and stores them through CommandBuilder. The rest wraps content-provider access behind URIs whose
 * query parameters carry groupBy, having and limit, shows the running-mode and state-alert
 * notifications, and copies raw resources or native libraries to files. The class keeps no fields
 * of its own; shared state lives in PreferenceStore, the content provider and the system job and
 * notification services.
 */
package com.lorvivel.internal;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.RemoteViews;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.net.ConnectivityManagerCompat;
import androidx.core.os.BuildCompat;

import com.lorvivel.android.consts.Consts;
import com.lorvivel.android.coordinate.CoordinatorJob;
import com.lorvivel.android.coordinate.CoordinatorService;
import com.lorvivel.android.database.BaseTableHandler;
import com.lorvivel.android.database.provider.LorvivelContentProvider;
import com.lorvivel.android.receiver.RunningModeBroadcastReceiver;
import com.lorvivel.android.service.CommandJob;
import com.lorvivel.android.service.RunningModeService;
import com.lorvivel.android.service.StateAlertJob;
import com.lorvivel.android.service.StateAlertService;
import com.lorvivel.android.statealert.SensorsManager;
import com.lorvivel.android.utils.Logger;
import com.lorvivel.dashboard.activity.TransparentPermissionActivity;
import com.lorvivel.networkproxy.sync.SyncSource;
import com.lorvivel.networkproxy.sync.SyncType;
import com.lorvivel.standalonesdk.R;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.sqlite.database.DatabaseUtils;
import org.sqlite.database.sqlite.SQLiteDatabase;

/**
 * Every member is static; callers pass a Context, and most helpers switch to the application
 * context so that no short-lived component is kept by the system services they call.
 */
public class DataCollectionUtils {

    /**
     * Maps the integer command code in the intent extra to a concrete SyncCommand built from that
     * intent. Returns null for a null intent, a missing extra (read as -1) or any code not in the
     * switch. createCommandFromJson accepts exactly the same twelve codes, so both paths stay
     * symmetric when a command type is added.
     */
    public static SyncCommand createCommandFromIntent(Context context, Intent intent) {
        if (intent == null) {
            return null;
        }
        SyncCommand syncCommand = null;
        // The default of -1 matches no case, so an intent without this extra yields null rather
        // than throwing.
        final int command = intent.getIntExtra("com.lorvivel.android.EXTRA_COMMAND", -1);
        switch (command) {
            case 26:
                syncCommand = new RetryableCommand(context, intent);
                break;
            case 28:
                syncCommand = new PerformPendingCommands(context, intent);
                break;
            case 64:
                syncCommand = new UserAttrsSyncTask(context, intent);
                break;
            case 24:
                syncCommand = new ProcessCommand(context, intent);
                break;
            case 63:
                syncCommand = new SetExternalIdCommand(context, intent);
                break;
            case 57:
                syncCommand = new RemoteTask(context, intent);
                break;
            case 56:
                syncCommand = new StorageCleanupCommand(context, intent);
                break;
            case 55:
                syncCommand = new DeviceStateSyncTask(context, intent);
                break;
            case 62:
                syncCommand = new DebugLogsSyncTask(context, intent);
                break;
            case 18:
                syncCommand = new RefreshCommand(context, intent);
                break;
            case 8:
                syncCommand = new SyncWithServerCommand(context, intent);
                break;
            case 1:
                syncCommand = new LoginCommand(context, intent);
                break;
        }
        // Stays null when the switch finds no match, which callers such as scheduleCommand treat
        // as "nothing to do".
        return syncCommand;
    }

    /**
     * Runs one command through its lifecycle hooks. A completed command only gets onCancel;
     * otherwise execute runs when shouldRetry allows it, and commands flagged requiresNetwork are
     * then either passed to onCancel (network present) or stored as pending (no network). Any
     * exception is logged and swallowed, so callers never see a failure.
     */
    public static void executeCommand(Context context, SyncCommand syncCommand) {
        if (syncCommand == null) {
            return;
        }

        try {

            // Checked first, so a finished command never reaches execute or the pending-commands
            // table.
            if (syncCommand.isComplete()) {
                syncCommand.onCancel();
                return;
            }

            // execute is reached only when shouldRetry is true; a command that refuses a retry
            // still falls through to the network check below.
            if (syncCommand.shouldRetry()) {
                syncCommand.execute();
            }

            if (syncCommand.requiresNetwork()) {
                // With a network the command is handed to onCancel; the pending table is used only
                // in the offline branch.
                if (LorvivelUtils.isNetworkAvailable(context)) {
                    syncCommand.onCancel();
                } else {
                    String reason = "No internet connection detected, not sending " + syncCommand.command;
                    // Persisting the command lets it be picked up later once connectivity returns;
                    // the log line records which command code was deferred.
                    PendingCommandsTableHandler.getInstance().savePendingCommand(syncCommand);
                    syncCommand.logger.log(Logger.Level.DEBUG, Logger.Category.COMMAND,
                            Logger.Type.PENDING_COMMAND, "ServiceCommand",
                            "addToPendingCommands()",
                            "Reason = " + reason);
                }
            }
        } catch (Exception e) {
            // Catches every Exception so one failing command cannot break the worker that called
            // this method.
            Logger.getInstance(context).logException(Logger.Level.ERROR,
                    Logger.Category.SERVICE, "CommandService", "onHandleWork()", e);
        }
    }

    /**
     * Queues the command described by the intent. On API 26 and up it becomes a JobScheduler job
     * carrying the command serialized to JSON; below that the original intent is sent to
     * startService unchanged.
     */
    public static void scheduleCommand(Context context, Intent intent) {
        // 26 is Android O, the level from which these jobs are used instead of starting a
        // background service directly.
        if (Build.VERSION.SDK_INT >= 26) {
            Context localContext = context.getApplicationContext();
            JobScheduler jobScheduler = (JobScheduler) localContext.getApplicationContext().getSystemService(Context.JOB_SCHEDULER_SERVICE);
            if (jobScheduler != null) {
                SyncCommand syncCommand = createCommandFromIntent(localContext, intent);
                if (syncCommand != null) {
                    // PersistableBundle can only hold simple values, so the command travels as its
                    // JSON string rather than as the Intent.
                    String commandJson = syncCommand.toJson().toString();
                    if (!TextUtils.isEmpty(commandJson)) {
                        ComponentName componentName = new ComponentName(localContext.getApplicationContext(),
                                CommandJob.class);
                        // each command gets its own job id
                        JobInfo.Builder builder = new JobInfo.Builder(802160650 + syncCommand.command, componentName);
                        // A zero override deadline lets the job run as soon as the scheduler can
                        // start it.
                        builder.setOverrideDeadline(0L);
                        // NETWORK_TYPE_NONE means no network constraint, so offline commands still
                        // run and can reach executeCommand's pending-command path.
                        builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_NONE);
                        PersistableBundle bundle = new PersistableBundle();
                        bundle.putString("EXTRA_COMMAND", commandJson);
                        builder.setExtras(bundle);
                        jobScheduler.schedule(builder.build());
                    }
                }
            }
        } else {
            // On older releases the raw intent goes to the service named inside it; no SyncCommand
            // is built here.
            Context localContext2 = context.getApplicationContext();
            localContext2.startService(intent);
        }
    }

    /**
     * JSON counterpart of createCommandFromIntent. It reads "command" with a default of -1 and
     * returns null for a null object or an unknown code.
     */
    public static SyncCommand createCommandFromJson(Context context, JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }
        SyncCommand syncCommand = null;
        int command = jsonObject.optInt("command", -1);
        switch (command) {
            case 62:
                syncCommand = new DebugLogsSyncTask(context, jsonObject);
                break;
            case 57:
                syncCommand = new RemoteTask(context, jsonObject);
                break;
            case 56:
                syncCommand = new StorageCleanupCommand(context, jsonObject);
                break;
            case 55:
                syncCommand = new DeviceStateSyncTask(context, jsonObject);
                break;
            case 64:
                syncCommand = new UserAttrsSyncTask(context, jsonObject);
                break;
            case 63:
                syncCommand = new SetExternalIdCommand(context, jsonObject);
                break;
            case 26:
                syncCommand = new RetryableCommand(context, jsonObject);
                break;
            case 28:
                syncCommand = new PerformPendingCommands(context, jsonObject);
                break;
            case 24:
                syncCommand = new ProcessCommand(context, jsonObject);
                break;
            case 18:
                syncCommand = new RefreshCommand(context, jsonObject);
                break;
            case 8:
                syncCommand = new SyncWithServerCommand(context, jsonObject);
                break;
            case 1:
                syncCommand = new LoginCommand(context, jsonObject);
                break;
        }
        return syncCommand;
    }

    /**
     * Collection is considered enabled exactly when PreferenceStore reports a logged-in user.
     */
    public static boolean isDataCollectionEnabled(Context context) {
        return PreferenceStore.getInstance(context).isLoggedIn();
    }

    /**
     * Both priority getters return HIGH, so callers using either one currently store rows with the
     * same priority.
     */
    public static BaseTableHandler.Priority getDefaultPriority() {
        return BaseTableHandler.Priority.HIGH;
    }

    public static final BaseTableHandler.Priority getHighPriority() {
        return BaseTableHandler.Priority.HIGH;
    }

    /**
     * Reads the sticky battery broadcast and stores the charge as a fraction of the scale, not a
     * percentage. Returns null when no battery broadcast is available.
     */
    public static ContentValues getBatteryStateValues(Context context, boolean doSaveState) {
        final Context applicationContext = context.getApplicationContext();

        // Registering with a null receiver subscribes to nothing and just returns the last sticky
        // ACTION_BATTERY_CHANGED intent.
        Intent batteryIntent = applicationContext.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (batteryIntent != null) {
            int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);

            // Example: level 45 with scale 100 gives 0.45, stored as the string "0.45".
            float batteryLevelPercentage = (float) level / scale;
            ContentValues batteryStateValues = CommandBuilder.buildStateValues("battery",
                    String.valueOf(batteryLevelPercentage), Consts.Source.continuous.name());

            if (doSaveState) {
                logDeviceStateValues(applicationContext, batteryStateValues);
            }
            return batteryStateValues;
        }
        return null;
    }

    /**
     * Reports the Bluetooth adapter as "on", "off" or "unknown". Returns null on devices without
     * an adapter.
     */
    public static ContentValues getBluetoothStateValues(Context context, boolean doSaveState) {
        final Context applicationContext = context.getApplicationContext();

        String bluetoothState;
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter == null) {
            return null;
        }
        int bluetoothAdapterState = bluetoothAdapter.getState();
        // Transitional states are folded into their target, so STATE_TURNING_ON is reported as
        // "on" and STATE_TURNING_OFF as "off".
        switch (bluetoothAdapterState) {
            case BluetoothAdapter.STATE_ON:
            case BluetoothAdapter.STATE_TURNING_ON:
                bluetoothState = "on";
                break;
            case BluetoothAdapter.STATE_OFF:
            case BluetoothAdapter.STATE_TURNING_OFF:
                bluetoothState = "off";
                break;
            default:
                bluetoothState = "unknown";
        }
        ContentValues bluetoothStateValues = CommandBuilder.buildStateValues("bluetooth",
                bluetoothState, Consts.Source.continuous.name());

        if (doSaveState) {
            logDeviceStateValues(applicationContext, bluetoothStateValues);
        }
        return bluetoothStateValues;
    }

    /**
     * Builds a JSON snapshot of network service state plus background-data restriction and stores
     * it under "telephonyServiceState" with the caller's source. Returns null when
     * ConnectivityManager is unavailable or a JSON put fails.
     */
    public static ContentValues getTelephonyServiceStateValues(Context context, Consts.Source source, boolean doSaveState) {
        Context applicationContext = context.getApplicationContext();

        ConnectivityManager connectivityManager = (ConnectivityManager)
                applicationContext.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            try {
                JSONObject jsonObject = new JSONObject();
                // "inService" requires an active NetworkInfo and either a reachable network or
                // mobile data switched on; otherwise only serviceState and roaming=false are
                // written.
                if (networkInfo != null && (LorvivelUtils.isNetworkAvailable(applicationContext)
                        || LorvivelUtils.isMobileDataEnabled(applicationContext))) {
                    jsonObject.put("serviceState", "inService");
                    jsonObject.put("type", networkInfo.getTypeName());
                    String operatorName = networkInfo.getExtraInfo();
                    // Double quotes are stripped from the extra info, so a value written as
                    // "HomeNet" inside quotes is stored as HomeNet; null or empty values are kept
                    // as they are.
                    operatorName = !TextUtils.isEmpty(operatorName) ? operatorName.replace("\"", "") : operatorName;
                    jsonObject.put("operatorName", operatorName);
                    jsonObject.put("roaming", networkInfo.isRoaming());
                } else {
                    jsonObject.put("serviceState", "outOfService");
                    jsonObject.put("roaming", false);
                }

                String backgroundData;
                // From API 24 the real restrict-background status is read; earlier releases only
                // approximate it from whether the active network is connected.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    // Restrict-background status only matters on metered networks, so unmetered or
                    // missing connections get a fixed label.
                    if (!ConnectivityManagerCompat.isActiveNetworkMetered(connectivityManager)) {
                        backgroundData = "NOT METERED NETWORK OR NO CONNECTION";
                    } else {
                        int status = ConnectivityManagerCompat.getRestrictBackgroundStatus(connectivityManager);
                        switch (status) {
                            case ConnectivityManagerCompat.RESTRICT_BACKGROUND_STATUS_DISABLED:
                                backgroundData = "RESTRICT_BACKGROUND_STATUS_DISABLED";
                                break;

                            case ConnectivityManagerCompat.RESTRICT_BACKGROUND_STATUS_ENABLED:
                                backgroundData = "RESTRICT_BACKGROUND_STATUS_ENABLED";
                                break;

                            case ConnectivityManagerCompat.RESTRICT_BACKGROUND_STATUS_WHITELISTED:
                                backgroundData = "RESTRICT_BACKGROUND_STATUS_WHITELISTED";
                                break;
                            default:
                                // A status code unknown to the switch is still recorded with its
                                // number, for example "NEW RESTRICTION ID 4".
                                backgroundData = "NEW RESTRICTION ID " + status;
                        }
                    }
                } else {
                    NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
                    if (activeNetworkInfo == null) {
                        backgroundData = "NOT METERED NETWORK OR NO CONNECTION";
                    } else if (activeNetworkInfo.isConnected()) {
                        backgroundData = "RESTRICT_BACKGROUND_STATUS_DISABLED";
                    } else {
                        backgroundData = "RESTRICT_BACKGROUND_STATUS_ENABLED";
                    }
                }

                jsonObject.put("background_data", backgroundData);
                // The whole JSON object is stored as one string value, so readers must parse it
                // back.
                ContentValues telephonyStateValues = CommandBuilder.buildStateValues("telephonyServiceState",
                        jsonObject.toString(), source.name());
                if (doSaveState) {
                    logDeviceStateValues(applicationContext, telephonyStateValues);
                }
                return telephonyStateValues;

            } catch (JSONException e) {
                // A JSONException skips the store and falls through to the final return of null.
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Common sink for every getter called with doSaveState set: null values are ignored; otherwise
     * the state_name is logged and the row is inserted through CommandBuilder.
     */
    public static void logDeviceStateValues(Context context, ContentValues contentValues) {
        if (contentValues != null) {
            Context applicationContext = context.getApplicationContext();
            Logger.log(applicationContext, Logger.Level.DEBUG,
                    Logger.Category.SERVICE, Logger.Type.STATE,
                    "DeviceStateMonitorService",
                    "logDeviceState()",
                    "stateName: " + contentValues.getAsString("state_name"));
            CommandBuilder.getInstance().insertValues(applicationContext, contentValues);
        }
    }

    /**
     * Reports Wi-Fi as "on" (enabled or enabling), "off" (disabled or disabling) or "unknown".
     * Returns null if WifiManager is unavailable.
     */
    public static ContentValues getWifiStateValues(Context context, boolean doSaveState) {
        Context applicationContext = context.getApplicationContext();

        WifiManager wifimanager = (WifiManager) applicationContext.getSystemService(Context.WIFI_SERVICE);
        if (wifimanager != null) {
            String wifiState;
            int wifiManagerState = wifimanager.getWifiState();
            switch (wifiManagerState) {
                case WifiManager.WIFI_STATE_ENABLING:
                case WifiManager.WIFI_STATE_ENABLED:
                    wifiState = "on";
                    break;
                case WifiManager.WIFI_STATE_DISABLING:
                case WifiManager.WIFI_STATE_DISABLED:
                    wifiState = "off";
                    break;
                default:
                    wifiState = "unknown";
                    break;
            }

            ContentValues wifiStateValues = CommandBuilder.buildStateValues("wifi", wifiState,
                    Consts.Source.continuous.name());
            if (doSaveState) {
                logDeviceStateValues(applicationContext, wifiStateValues);
            }
            return wifiStateValues;
        }
        return null;
    }

    /**
     * Stores "true" or "false" from isMusicActive, or "unknown" when AudioManager is missing. Any
     * Throwable is logged and turns the result into null.
     */
    public static ContentValues getMusicStateValues(Context context, boolean doSaveState) {
        try {
            Context applicationContext = context.getApplicationContext();

            String musicState;
            AudioManager audioManager = (AudioManager) applicationContext.getSystemService(Context.AUDIO_SERVICE);
            if (audioManager != null) {
                musicState = String.valueOf(audioManager.isMusicActive());
            } else {
                Logger.log(context.getApplicationContext(), Logger.Level.DEBUG,
                        Logger.Category.DATA, Logger.Type.DEFAULT,
                        "DeviceStateLogger", "isMusicActive()", "audio is null");
                musicState = "unknown";
            }

            ContentValues musicStateValues = CommandBuilder.buildStateValues("music",
                    musicState, Consts.Source.continuous.name());
            if (doSaveState) {
                logDeviceStateValues(applicationContext, musicStateValues);
            }
            return musicStateValues;

        } catch (Throwable throwable) {
            Logger.log(context.getApplicationContext(), Logger.Level.DEBUG,
                    Logger.Category.DATA, Logger.Type.DEFAULT,
                    "DeviceStateLogger", "isMusicActive()", "Throwable:" + throwable.getMessage());
        }
        return null;
    }

    /**
     * Maps the ringer mode to "normal", "vibrate" or "silent". An unlisted mode is stored as an
     * empty string, and a missing AudioManager is logged and returns null.
     */
    public static ContentValues getRingerModeValues(Context context, boolean doSaveState) {
        Context applicationContext = context.getApplicationContext();

        String soundState;
        final AudioManager mAudioManager = (AudioManager) applicationContext.getSystemService(Context.AUDIO_SERVICE);
        if (mAudioManager != null) {
            int ringerMode = mAudioManager.getRingerMode();
            switch (ringerMode) {
                case AudioManager.RINGER_MODE_NORMAL:
                    soundState = "normal";
                    break;
                case AudioManager.RINGER_MODE_VIBRATE:
                    soundState = "vibrate";
                    break;
                case AudioManager.RINGER_MODE_SILENT:
                    soundState = "silent";
                    break;
                default:
                    soundState = "";
            }
            ContentValues soundStateValues = CommandBuilder.buildStateValues("ringerMode", soundState,
                    Consts.Source.continuous.name());

            if (doSaveState) {
                logDeviceStateValues(applicationContext, soundStateValues);
            }
            return soundStateValues;
        } else {
            Logger.log(context.getApplicationContext(), Logger.Level.DEBUG,
                    Logger.Category.DATA, Logger.Type.DEFAULT,
                    "DeviceStateLogger", "logRingerMode()", "audio is null");
        }
        return null;
    }

    /**
     * Only ROTATION_0 counts as portrait; rotations of 90, 180 and 270 degrees are all reported as
     * "landscape". Any Throwable is logged and yields null.
     */
    public static ContentValues getScreenOrientationValues(Context context, boolean doSaveState) {
        try {
            // Unlike the other getters this one uses the given context directly, both for the
            // window service and for the save below.
            WindowManager windowService = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            if (windowService != null) {
                String orientationState;
                if (windowService.getDefaultDisplay().getRotation() == Surface.ROTATION_0) {
                    orientationState = "portrait";
                } else {
                    orientationState = "landscape";
                }
                ContentValues stateValues = CommandBuilder.buildStateValues("screenOrientation",
                        orientationState, Consts.Source.continuous.name());

                if (doSaveState) {
                    logDeviceStateValues(context, stateValues);
                }
                return stateValues;
            } else {
                Logger.log(context.getApplicationContext(), Logger.Level.DEBUG,
                        Logger.Category.DATA, Logger.Type.DEFAULT,
                        "DeviceStateLogger", "logScreenOrientation()", "windowService is null");
            }
        } catch (Throwable throwable) {
            Logger.log(context.getApplicationContext(), Logger.Level.DEBUG,
                    Logger.Category.DATA, Logger.Type.DEFAULT,
                    "DeviceStateLogger", "logScreenOrientation()", "Throwable:" + throwable.getMessage());
        }
        return null;
    }

    /**
     * Stores the enabled location providers as a JSON array string, for example ["gps","network"].
     * If the provider query throws, an empty array "[]" is stored instead; only a missing
     * LocationManager gives null.
     */
    public static ContentValues getEnabledLocationProvidersValues(Context context, boolean doSaveState) {
        Context applicationContext = context.getApplicationContext();

        LocationManager locationManager = (LocationManager) applicationContext.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager != null) {
            JSONArray providersArray = new JSONArray();
            List<String> locationProviders = null;

            try {
                // getProviders(true) returns only enabled providers.
                locationProviders = locationManager.getProviders(true);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (locationProviders != null && locationProviders.size() > 0) {
                for (String locationProvider : locationProviders) {
                    providersArray.put(locationProvider);
                }
            }

            ContentValues locationStateValues = CommandBuilder.buildStateValues("enabledLocationProviders",
                    providersArray.toString(), Consts.Source.continuous.name());
            if (doSaveState) {
                logDeviceStateValues(applicationContext, locationStateValues);
            }
            return locationStateValues;
        }
        return null;
    }

    /**
     * Collects every device-state row into one list and inserts them together, then records
     * storage size and the time of this run. Two flags gate the work: most collectors run only
     * when the forced background-log preference is set and "device_state" is not blacklisted by
     * remote config, while location permission, Wi-Fi, carrier and notification state need only
     * the blacklist check.
     */
    public static void logAllDeviceStates(Context context) {

        // Continuous monitoring is started before any snapshot is taken, and it runs even when the
        // flags below disable every collector.
        DeviceStateMonitor.getInstance(context).monitorContinuousState(context);

        Context applicationContext = context.getApplicationContext();

        //save to DB each state
        List<ContentValues> contentValues = new ArrayList<>(14);

        String collectorName = "device_state";
        // The remote configuration stored in PreferenceStore decides whether the "device_state"
        // collector may run at all.
        RemoteConfig remoteConfig = new RemoteConfig(PreferenceStore.getInstance(context).getRemoteConfiguration(), context);
        boolean doCollectPadAndAirPlne = remoteConfig.isNotInCollectorsBlackList(collectorName);

        // Read once here; every block below that checks it uses this same value.
        boolean doSendBackGroundLog = PreferenceStore.getInstance(applicationContext).shouldSendBackgroundLogForce();
        if (doSendBackGroundLog && doCollectPadAndAirPlne) {
            contentValues.add(getEnabledLocationProvidersValues(applicationContext, false));
        }

        if (doSendBackGroundLog && doCollectPadAndAirPlne) {
            ContentValues bluetoothStateValues = getBluetoothStateValues(applicationContext, false);
            contentValues.add(bluetoothStateValues);
        }

        if (doSendBackGroundLog && doCollectPadAndAirPlne) {
            ContentValues batteryStateValues = getBatteryStateValues(applicationContext, false);
            contentValues.add(batteryStateValues);
        }


        if (doSendBackGroundLog && doCollectPadAndAirPlne) {
            ContentValues mobileDataValues = null;
            int mobileDataEnabled = -1;
            final ContentResolver contentResolver = applicationContext.getApplicationContext().getContentResolver();
            if (contentResolver != null) {
                // Before API 17 the "mobile_data" setting lives in Settings.Secure, later in
                // Settings.Global; -1 is returned when the key is absent.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    mobileDataEnabled = Settings.Secure.getInt(contentResolver, "mobile_data", -1);
                } else {
                    mobileDataEnabled = Settings.Global.getInt(contentResolver, "mobile_data", -1);
                }

                // Only 1 and 0 produce a row; -1 or any other value leaves mobileDataValues null
                // and it is dropped before the insert.
                if (mobileDataEnabled == 1) {
                    mobileDataValues = CommandBuilder.buildStateValues("mobileData",
                            "on", Consts.Source.continuous.name());
                } else if (mobileDataEnabled == 0) {
                    mobileDataValues = CommandBuilder.buildStateValues("mobileData",
                            "off", Consts.Source.continuous.name());
                }
            }
            contentValues.add(mobileDataValues);
        }

        if (doSendBackGroundLog && doCollectPadAndAirPlne) {
            ContentValues telephoneData = getTelephonyServiceStateValues(applicationContext, Consts.Source.continuous, false);
            contentValues.add(telephoneData);
        }


        if (doSendBackGroundLog && doCollectPadAndAirPlne) {
            // A constant "device"/"on" row, written whenever the collectors are allowed to run.
            ContentValues deviceStateValues = CommandBuilder.buildStateValues("device", "on",
                    Consts.Source.continuous.name());
            contentValues.add(deviceStateValues);
        }
        if (doSendBackGroundLog && doCollectPadAndAirPlne) {
            ContentValues soundStateValues = getRingerModeValues(applicationContext, false);
            contentValues.add(soundStateValues);
        }

        if (doSendBackGroundLog && doCollectPadAndAirPlne) {
            ContentValues stateValues = getSoundModeValues(applicationContext, false);
            contentValues.add(stateValues);
        }

        if (doSendBackGroundLog && doCollectPadAndAirPlne) {
            ContentValues earphonesValues = getEarphonesStateValues(applicationContext, false);
            contentValues.add(earphonesValues);
        }

        if (doSendBackGroundLog && doCollectPadAndAirPlne) {
            ContentValues musicStateValues = getMusicStateValues(applicationContext, false);
            contentValues.add(musicStateValues);
        }

        if (doSendBackGroundLog && doCollectPadAndAirPlne) {
            ContentValues orientationValues = getScreenOrientationValues(applicationContext, false);
            contentValues.add(orientationValues);
        }

        if (doSendBackGroundLog && doCollectPadAndAirPlne) {
            ContentValues values = null;
            Consts.Source source = Consts.Source.continuous;
            // The three PowerManager checks need API 23; on older releases each block adds null,
            // which is removed before inserting.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Context appContext = applicationContext.getApplicationContext();
                PowerManager powerManager = (PowerManager) appContext.getSystemService(Context.POWER_SERVICE);
                if (powerManager != null) {
                    // True when the user has exempted this package from battery optimization,
                    // stored as "on"/"off".
                    boolean ignoringBatteryOptimizations = powerManager.isIgnoringBatteryOptimizations(appContext.getPackageName());
                    values = CommandBuilder.buildStateValues("ignoringBatteryOptimization",
                            ignoringBatteryOptimizations ? "on" : "off", source.name());
                }
            }
            contentValues.add(values);
        }

        if (doSendBackGroundLog && doCollectPadAndAirPlne) {
            ContentValues values = null;
            Consts.Source source = Consts.Source.continuous;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                PowerManager powerManager = (PowerManager) applicationContext.getApplicationContext().getSystemService(Context.POWER_SERVICE);
                if (powerManager != null) {
                    boolean powerSaveMode = powerManager.isPowerSaveMode();
                    values = CommandBuilder.buildStateValues("devicePowerMode",
                            powerSaveMode ? "on" : "off", source.name());
                }
            }
            contentValues.add(values);
        }

        if (doSendBackGroundLog && doCollectPadAndAirPlne) {
            ContentValues values = null;
            Consts.Source source = Consts.Source.continuous;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                PowerManager powerManager = (PowerManager) applicationContext.getApplicationContext().getSystemService(Context.POWER_SERVICE);
                if (powerManager != null) {
                    boolean deviceIdleMode = powerManager.isDeviceIdleMode();
                    values = CommandBuilder.buildStateValues("deviceIdle",
                            deviceIdleMode ? "on" : "off", source.name());
                }
            }
            contentValues.add(values);
        }

        // These four collectors depend only on the blacklist, so they still run when the
        // background-log preference is off.
        if (doCollectPadAndAirPlne) {
            ContentValues locationPermissionGranted = getLocationPermissionGrantedValues(applicationContext,
                    false);
            contentValues.add(locationPermissionGranted);

            ContentValues wifiValues = getWifiStateValues(applicationContext, false);
            contentValues.add(wifiValues);

            ContentValues carrierInfoValues = getCarrierInfoValues(applicationContext, false);
            contentValues.add(carrierInfoValues);

            ContentValues notificationsEnabledValues = getNotificationPermissionValues(applicationContext, false);
            contentValues.add(notificationsEnabledValues);
        } else {
            Logger.log(context.getApplicationContext(), Logger.Level.DEBUG,
                    Logger.Category.DATA, Logger.Type.DEFAULT,
                    "DeviceStateLogger", "logAllStates()",
                    "Doesn't collect state logs according to collector black list");
        }

        while (contentValues.remove(null)) ;

        // Null entries from collectors that had no data were all removed by the loop just above,
        // so insertAll receives only real rows; with both flags false the list can be empty.
        CommandBuilder.getInstance().insertAll(applicationContext, contentValues);

        logDbSize(applicationContext);

        // The run time is stored under "KEY_LOG_DEVICE_STATE" so that isTimeoutExpired can later
        // measure the time since the last full snapshot.
        long logTime = System.currentTimeMillis();
        PreferenceStore.getInstance(applicationContext).preferences.edit()
                .putLong("KEY_LOG_DEVICE_STATE", logTime).apply();

    }

    /**
     * Stores one "storageData" row whose JSON array has two entries: the database file with its
     * size in MB and a "rows" value from DatabaseHelper, and the total size of every file under
     * the app's data directory.
     */
    static void logDbSize(Context context) {
        Context applicationContext = context.getApplicationContext();
        JSONArray storageDataArray = new JSONArray();

        // getDatabasePath gives the file path even if the database does not exist yet; length() is
        // then 0.
        File databaseFile = applicationContext.getDatabasePath("lorvivel_db.db");
        String databaseFilePath = databaseFile.getPath() + "\\" + databaseFile.getName();
        long databaseFileSize = databaseFile.length();
        JSONObject dbInfoJson = createStorageInfoJson(databaseFilePath, databaseFileSize, true);

        try {
            // The value from DatabaseHelper.getDatabaseSize is stored under the key "rows".
            long databaseSize = DatabaseHelper.getDatabaseSize(applicationContext);
            dbInfoJson.put("rows", databaseSize);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        storageDataArray.put(dbInfoJson);

        long totalSize = 0;
        try {
            // dataDir is the root of the app's private storage; all files below it are summed,
            // database included.
            File cacheResultsFile = new File(applicationContext.getPackageManager().getPackageInfo(applicationContext.getPackageName(), 0).applicationInfo.dataDir);
            List<File> filesList = listFilesRecursively(cacheResultsFile);
            for (int i = 0; i < filesList.size(); i++) {
                totalSize += filesList.get(i).length();
            }

            JSONObject appInfoJson = createStorageInfoJson("totalFolderSize", totalSize, true);
            storageDataArray.put(appInfoJson);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Saved immediately through logDeviceStateValues rather than added to a batch.
        ContentValues contentValues = CommandBuilder.buildStateValues("storageData",
                storageDataArray.toString(), Consts.Source.continuous.name());
        DataCollectionUtils.logDeviceStateValues(applicationContext, contentValues);

    }

    /**
     * Builds {key: entity, "size": n}. With isDBFile true the key is "file" and bytes are
     * converted to MB rounded to three decimals; with false the key is "db_table" and size is
     * stored unchanged. A JSONException leaves the object partly filled.
     */
    public static JSONObject createStorageInfoJson(String entity, long size, boolean isDBFile) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject = new JSONObject();
            jsonObject.put(isDBFile ? "file" : "db_table", entity);
            double sizeInMb;
            if (isDBFile) {
                // Example: 1,000,000 bytes / 1,048,576 = 0.95367, times 1000 = 953.67, rounded to
                // 954, divided by 1000 gives 0.954.
                sizeInMb = ((double) size / 1048576) * 1000;
                sizeInMb = Math.round(sizeInMb);
                sizeInMb /= 1000;
            } else {
                sizeInMb = size;
            }
            jsonObject.put("size", sizeInMb);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }


    /**
     * Depth-first walk that returns only regular files; directories are descended into but not
     * listed. A path that is not a readable directory returns an empty list.
     */
    public static List<File> listFilesRecursively(File folder) {
        List<File> list = new ArrayList<>();

        // listFiles returns null for non-directories and I/O errors, hence the null check.
        File[] files = folder.listFiles();
        if (files != null) {
            for (File file : files) {
                try {
                    if (file.isDirectory()) {
                        list.addAll(listFilesRecursively(file));
                    } else {
                        list.add(file);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return list;
    }

    /**
     * Deletes a directory tree bottom-up; children go first because File.delete cannot remove a
     * non-empty directory.
     */
    public static void deleteRecursive(File folder) {
        for (File file : folder.listFiles()) {
            if (file.isDirectory()) {
                deleteRecursive(file);
            } else {
                file.delete();
            }
        }
        // The folder itself is removed last, once it is empty.
        folder.delete();
    }

    /**
     * Counts rows in tablename by reaching the provider's database directly. That works only when
     * the provider runs in this process as a LorvivelContentProvider; otherwise 0 is returned.
     */
    public static long getRowCount(Context context, String tablename) {
        final ContentResolver contentResolver = context.getContentResolver();
        ContentProviderClient lorvivelProvider = contentResolver.acquireContentProviderClient(getContentUri(context));
        SQLiteDatabase db = null;
        // getLocalContentProvider is non-null only for a provider in the same process, so a remote
        // provider falls through to the 0 result.
        if (lorvivelProvider.getLocalContentProvider() instanceof LorvivelContentProvider) {
            LorvivelContentProvider contentProvider = (LorvivelContentProvider) lorvivelProvider.getLocalContentProvider();
            db = contentProvider.getWritableDb();
        }
        long record = 0;
        if (db != null) {
            record = DatabaseUtils.queryNumEntries(db, tablename);
        }
        return record;
    }

    public static Uri getContentUri(Context context) {
        Uri.Builder builder = new Uri.Builder();
        builder.scheme("content").authority(LorvivelContentProvider.getAuthority(context));
        return builder.build();
    }

    /**
     * Empty groupBy, having and limit values are left out of the URI. parseQueryUri reads the
     * same keys back, so both must change together.
     */
    public static Uri buildUri(Context context, @NonNull String tableName, @Nullable String groupBy,
            @Nullable String having, @Nullable String limit) {
        Uri.Builder builder = new Uri.Builder();
        builder.scheme("content").authority(LorvivelContentProvider.getAuthority(context)).appendPath(tableName);
        if (!TextUtils.isEmpty(groupBy)) {
            builder.appendQueryParameter("KEY_GROUP_BY", groupBy);
        }
        if (!TextUtils.isEmpty(having)) {
            builder.appendQueryParameter("KEY_HAVING", having);
        }
        if (!TextUtils.isEmpty(limit)) {
            builder.appendQueryParameter("KEY_LIMIT", limit);
        }
        return builder.build();
    }

    /**
     * Inverse of buildUri: the last path segment is the table name and the three query parameters
     * fill the TableQuery builder.
     */
    public static TableQuery parseQueryUri(Uri uri) {
        String tableName = uri.getLastPathSegment();
        String groupBy = uri.getQueryParameter("KEY_GROUP_BY");
        String having = uri.getQueryParameter("KEY_HAVING");
        String limit = uri.getQueryParameter("KEY_LIMIT");
        TableQuery.TableQueryBuilder builder = new TableQuery.TableQueryBuilder(tableName);
        builder.groupBy = groupBy;
        // Only a positive integer survives as the limit: "10" stays "10", "007" becomes "7", while
        // "0", "-5" or "abc" leave no limit at all.
        if (!TextUtils.isEmpty(limit)) {
            try {
                int parsedLimit = Integer.parseInt(limit);
                if (parsedLimit > 0) {
                    builder.limit = String.valueOf(parsedLimit);
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        // groupBy and having are copied as read, so parameters absent from the URI stay null.
        builder.having = having;
        return builder.build();
    }

    /**
     * Inserts through the content resolver and returns the new row id parsed from the returned
     * URI's last segment. Returns 0 for an empty table name, null values, a null result URI, a URI
     * without a segment, or an IllegalArgumentException.
     */
    public static long insertRecord(Context context, @NonNull String tableName, ContentValues contentValues) {
        if (TextUtils.isEmpty(tableName)) {
            return 0;
        }
        if (contentValues == null) {
            Logger.log(context, Logger.Level.ERROR, Logger.Category.DATABASE, Logger.Type.DEFAULT,
                    "DBProviderHelper", "insert",
                    "ContentValues passed as an argument is NULL, tableName:" + tableName);
            return 0;
        }
        Uri uri = buildUri(context, tableName, null, null, null);
        try {
            // The URI carries only the table name, since buildUri gets null for groupBy, having
            // and limit.
            Uri insertedUri = context.getContentResolver().insert(uri, contentValues);
            if (insertedUri == null) {
                Logger.log(context, Logger.Level.ERROR, Logger.Category.DATABASE, Logger.Type.DEFAULT,
                        "DBProviderHelper", "insert",
                        "resolver returned a Null Uri, Table name:" + tableName + " contentValues:"
                                + contentValues.toString());
                return 0;
            }
            String lastPathSegment = insertedUri.getLastPathSegment();
            if (lastPathSegment != null) {
                // A non-numeric segment throws NumberFormatException, a subclass of
                // IllegalArgumentException, so it is caught below and 0 is returned.
                return Long.parseLong(lastPathSegment);
            }
        } catch (IllegalArgumentException e) {
            Logger.logException(context, Logger.Level.ERROR, Logger.Category.DATABASE, "DBProviderHelper", "insert", e);
        }
        return 0;
    }

    /**
     * Runs a query described by TableQuery; groupBy, having and limit travel in the URI, the other
     * fields as normal query arguments. The caller owns the returned Cursor and must close it;
     * null is returned for a missing table name or an IllegalArgumentException.
     */
    public static Cursor queryRecords(Context context, TableQuery queryParams) {
        if (queryParams != null && !TextUtils.isEmpty(queryParams.tableName)) {
            Uri uri = buildUri(context, queryParams.tableName, queryParams.groupBy, queryParams.having,
                    queryParams.limit);
            try {
                return context.getContentResolver().query(uri, queryParams.projection, queryParams.selection,
                        queryParams.selectionArgs, queryParams.sortOrder);
            } catch (IllegalArgumentException e) {
                Logger.logException(context, Logger.Level.ERROR, Logger.Category.DATABASE, "DBProviderHelper", "query", e);
                return null;
            }
        }
        Logger.log(context, Logger.Level.ERROR, Logger.Category.DATABASE, Logger.Type.DEFAULT, "DBProviderHelper",
                "query()", "Params or table name cannot be empty, query is ignored");
        return null;
    }

    /**
     * Deletes matching rows and returns the resolver's count. A result of -1 is logged and passed
     * back unchanged, while an IllegalArgumentException returns 0.
     */
    public static int deleteRecords(Context context, @NonNull String tableName, @Nullable String where,
            @Nullable String[] whereArgs) {
        Uri uri = buildUri(context, tableName, null, null, null);
        try {
            int deletedRows = context.getContentResolver().delete(uri, where, whereArgs);
            if (deletedRows == -1) {
                Logger.log(context, Logger.Level.ERROR, Logger.Category.DATABASE, Logger.Type.DEFAULT,
                        "DBProviderHelper", "delete",
                        "deletion error, Table name:" + tableName + " where:" + where + "whereArgs: "
                                + (whereArgs != null ? Arrays.toString(whereArgs) : "none"));
            }
            return deletedRows;
        } catch (IllegalArgumentException e) {
            Logger.logException(context, Logger.Level.ERROR, Logger.Category.DATABASE, "DBProviderHelper", "delete", e);
            return 0;
        }
    }

    /**
     * Asks SyncManager to sync the same four data types every time. With a listener the request is
     * wrapped in a SyncRequest that carries the callback; without one the types are queued
     * directly. syncSource must be non-null because its name is read first.
     */
    public static void syncWithServerIfNecessary(Context context, boolean forceSync, SyncSource syncSource,
            UuidCallback listener) {
        Context applicationContext = context.getApplicationContext();
        String sourceName = syncSource.name();
        Logger.log(applicationContext, Logger.Level.DEBUG, Logger.Category.DATA, Logger.Type.SYNC,
                "DataCollectionUtils", "syncWithServerIfNecessary",
                "syncSource = " + sourceName + ", forceSync = " + forceSync);
        SyncType[] syncTypes = {SyncType.CHANNELS, SyncType.WIFI, SyncType.ENGAGEMENTS, SyncType.LORVIVEL_USER_ATTRS};
        if (listener != null) {
            SyncRequest syncRequest = new SyncRequest(forceSync, listener, syncTypes);
            SyncManager.getInstance().syncRequest(applicationContext, syncSource, syncRequest);
        } else {
            SyncManager.getInstance().syncTypes(applicationContext, forceSync, syncSource, syncTypes);
        }
    }

    /**
     * Stores "true" or "false" for fine location permission. From Android Q, when fine location is
     * granted but background location is not, the value becomes "in_use" instead of "true".
     */
    static ContentValues getLocationPermissionGrantedValues(Context context, boolean doSaveState) {
        Context applicationContext = context.getApplicationContext();
        boolean isLocationPermissionGranted = ActivityCompat.checkSelfPermission(applicationContext.getApplicationContext(),
                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;

        String locationPermissionGranted = String.valueOf(isLocationPermissionGranted);

        boolean useBatteryOptimizedBackgroundLocationUpdates = false;

        // Background location is checked only when fine location is granted, so a denied fine
        // permission always stays "false".
        if (DataCollectionUtils.isAndroidQOrLater()
                && isLocationPermissionGranted) {
            useBatteryOptimizedBackgroundLocationUpdates = ActivityCompat.checkSelfPermission(applicationContext,
                    Manifest.permission.ACCESS_BACKGROUND_LOCATION) != PackageManager.PERMISSION_GRANTED;

            // Example: on Q with fine granted and background denied,
            // useBatteryOptimizedBackgroundLocationUpdates is true and the stored value is
            // "in_use".
            locationPermissionGranted = useBatteryOptimizedBackgroundLocationUpdates ? "in_use" : locationPermissionGranted;
        }

        ContentValues locationPermValues = CommandBuilder.buildStateValues("locationPermissionGranted",
                locationPermissionGranted, Consts.Source.continuous.name());
        if (doSaveState) {
            DataCollectionUtils.logDeviceStateValues(applicationContext, locationPermValues);
        }
        return locationPermValues;
    }

    /**
     * Stores "connected" or "disconnected" from isWiredHeadsetOn, or "unknown" without an
     * AudioManager. A Throwable is logged and turns the result into null.
     */
    public static ContentValues getEarphonesStateValues(Context context, boolean doSaveState) {
        try {
            Context applicationContext = context.getApplicationContext();

            String earphoneState;
            AudioManager audioManager = (AudioManager) applicationContext.getSystemService(Context.AUDIO_SERVICE);
            if (audioManager != null) {
                earphoneState = audioManager.isWiredHeadsetOn() ? "connected" : "disconnected";
            } else {
                earphoneState = "unknown";
                Logger.log(context.getApplicationContext(), Logger.Level.DEBUG,
                        Logger.Category.DATA, Logger.Type.DEFAULT,
                        "DeviceStateLogger", "isEarphonesConnected()", "audio is null");
            }

            ContentValues earphoneStateValues = CommandBuilder.buildStateValues("earphones",
                    earphoneState, Consts.Source.continuous.name());

            if (doSaveState) {
                DataCollectionUtils.logDeviceStateValues(applicationContext, earphoneStateValues);
            }
            return earphoneStateValues;
        } catch (Throwable throwable) {
            Logger.log(context.getApplicationContext(), Logger.Level.DEBUG,
                    Logger.Category.DATA, Logger.Type.DEFAULT,
                    "DeviceStateLogger", "isEarphonesConnected()", "Throwable:" + throwable.getMessage());

        }
        return null;
    }

    /**
     * Maps the audio mode to "normal", "ringtone", "call" or "communication"; any other mode gives
     * an empty string. A missing application-level AudioManager is logged and returns null.
     */
    public static ContentValues getSoundModeValues(Context context, boolean doSaveState) {
        Context applicationContext = context.getApplicationContext();

        String soundState;
        final AudioManager mAudioManager = (AudioManager) applicationContext.getSystemService(Context.AUDIO_SERVICE);
        if (mAudioManager != null) {
            // A second AudioManager is fetched from the given context; only this one is read for
            // the mode.
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            if (audioManager != null) {
                int audioMode = audioManager.getMode();
                switch (audioMode) {
                    case AudioManager.MODE_NORMAL:
                        soundState = "normal";
                        break;
                    case AudioManager.MODE_RINGTONE:
                        soundState = "ringtone";
                        break;
                    case AudioManager.MODE_IN_CALL:
                        soundState = "call";
                        break;
                    case AudioManager.MODE_IN_COMMUNICATION:
                        soundState = "communication";
                        break;
                    default:
                        soundState = "";
                }
            } else {
                soundState = "unknown";
                Logger.log(context.getApplicationContext(), Logger.Level.DEBUG,
                        Logger.Category.DATA, Logger.Type.DEFAULT,
                        "DeviceStateLogger", "logSoundMode()", "audioManager is null");
            }
            ContentValues soundStateValues = CommandBuilder.buildStateValues("soundMode", soundState,
                    Consts.Source.continuous.name());

            if (doSaveState) {
                logDeviceStateValues(applicationContext, soundStateValues);
            }
            return soundStateValues;
        } else {
            Logger.log(context.getApplicationContext(), Logger.Level.DEBUG,
                    Logger.Category.DATA, Logger.Type.DEFAULT,
                    "DeviceStateLogger", "logSoundMode()", "audio is null");
        }
        return null;
    }

    /**
     * Classifies notification permission into three labels. Notifications disabled for the app, or
     * any blocked channel group on API 28+, give "no permission granted". On API 26+ the channels
     * are scanned in order and the first IMPORTANCE_NONE or IMPORTANCE_LOW channel decides;
     * otherwise "sound and alert permissions" is stored.
     */
    static ContentValues getNotificationPermissionValues(Context context, boolean doSaveState) {
        Context applicationContext = context.getApplicationContext();

        boolean notificationsEnabled = NotificationManagerCompat.from(applicationContext).
                areNotificationsEnabled();

        if (notificationsEnabled && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            final NotificationManager notificationManager =
                    (NotificationManager) applicationContext.getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                List<NotificationChannelGroup> notificationChannelGroups = notificationManager.getNotificationChannelGroups();
                for (NotificationChannelGroup channelGroup : notificationChannelGroups) {
                    // The loop stops at the first blocked group, so one blocked group marks
                    // notifications as disabled even when the others are open.
                    notificationsEnabled = !channelGroup.isBlocked();
                    if (!notificationsEnabled) {
                        break;
                    }
                }
            }
        }

        String permission = "no permission granted";
        if (notificationsEnabled) {
            permission = "sound and alert permissions";
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                final NotificationManager notificationManager =
                        (NotificationManager) applicationContext.getSystemService(Context.NOTIFICATION_SERVICE);
                if (notificationManager != null) {
                    List<NotificationChannel> notificationChannels = notificationManager.getNotificationChannels();
                    // Order matters: channels with importances DEFAULT, LOW, NONE give "alert
                    // Permission Granted", because the LOW channel is reached before the NONE one.
                    for (NotificationChannel channel : notificationChannels) {
                        int importance = channel.getImportance();
                        if (importance == NotificationManager.IMPORTANCE_NONE) {
                            permission = "no permission granted";
                            break;
                        }
                        if (importance == NotificationManager.IMPORTANCE_LOW) {
                            permission = "alert Permission Granted";
                            break;
                        }
                    }
                }
            }
        }

        ContentValues notificationPermissionValues = CommandBuilder.buildStateValues("notifications",
                permission, Consts.Source.continuous.name());

        if (doSaveState) {
            logDeviceStateValues(applicationContext, notificationPermissionValues);
        }
        return notificationPermissionValues;
    }

    /**
     * True on API 29+ or when BuildCompat reports a Q preview build.
     */
    public static boolean isAndroidQOrLater() {
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) || BuildCompat.isAtLeastQ();
    }

    /**
     * Picks the CarrierInfo variant by phone type: GSM uses SimInfo, CDMA uses
     * NetworkOperatorInfo, any other type the base CarrierInfo. All of them are serialized through
     * the same toJson call.
     */
    static ContentValues getCarrierInfoValues(Context context, boolean doSaveState) {
        final Context applicationContext = context.getApplicationContext();
        TelephonyManager telephonyManager =
                (TelephonyManager) applicationContext.getSystemService(Context.TELEPHONY_SERVICE);
        CarrierInfo carrierInfo;
        switch (telephonyManager.getPhoneType()) {
            case TelephonyManager.PHONE_TYPE_GSM:
                SimInfo simInfo = new SimInfo(applicationContext.getApplicationContext());
                carrierInfo = simInfo;
                break;
            case TelephonyManager.PHONE_TYPE_CDMA:
                NetworkOperatorInfo networkOperatorInfo = new NetworkOperatorInfo(applicationContext.getApplicationContext());
                carrierInfo = networkOperatorInfo;
                break;
            default:
                carrierInfo = new CarrierInfo(applicationContext.getApplicationContext());
        }

        ContentValues carrierInfoValues = CommandBuilder.buildStateValues("carrierInfo",
                carrierInfo.toJson().toString(), Consts.Source.continuous.name());

        if (doSaveState) {
            logDeviceStateValues(applicationContext, carrierInfoValues);
        }
        return carrierInfoValues;
    }

    /**
     * Schedules CoordinatorJob right away with no network constraint, passing the start or stop
     * flag as a job extra. The fixed id 802160647 means a newer call replaces a pending one.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    public static void scheduleCoordinationJob(Context context, boolean startCoordination) {
        JobScheduler jobScheduler = (JobScheduler) context.getApplicationContext().getSystemService(Context.JOB_SCHEDULER_SERVICE);
        if (jobScheduler != null) {
            ComponentName componentName = new ComponentName(context, CoordinatorJob.class);
            JobInfo.Builder builder = new JobInfo.Builder(802160647, componentName);
            builder.setOverrideDeadline(0);
            builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_NONE);
            PersistableBundle extras = new PersistableBundle();
            extras.putBoolean("com.lorvivel.COORDINATION_ACTION", startCoordination);
            builder.setExtras(extras);
            jobScheduler.schedule(builder.build());
        }
    }

    /**
     * Pre-O path: the same start/stop flag is sent to CoordinatorService as an intent extra under
     * the same key the job extra uses.
     */
    public static void startCoordinatorService(Context context, boolean startCoordination) {
        Intent intent = new Intent(context, CoordinatorService.class);
        intent.putExtra("com.lorvivel.COORDINATION_ACTION", startCoordination);
        context.startService(intent);
    }

    /**
     * Always requests a start; on API 26+ a job is scheduled, below that the service is started
     * directly.
     */
    public static void startCoordinator(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            DataCollectionUtils.scheduleCoordinationJob(context, true);
        } else {
            DataCollectionUtils.startCoordinatorService(context, true);
        }
    }

    /**
     * Returns true when at least timeout ms have passed since the timestamp stored under key. A
     * missing key reads as 0, so the gap is the full epoch time and the answer is true. Example: a
     * value stored 30 s ago with a 60,000 ms timeout gives false.
     */
    public static boolean isTimeoutExpired(Context context, String key, long timeout) {
        PreferenceStore ps = PreferenceStore.getInstance(context);
        long ts = ps.preferences.getLong(key, 0);
        return ((System.currentTimeMillis() - ts) >= timeout);
    }

    /**
     * Posts the ongoing running-mode notification with a custom layout. setRunningMode picks the
     * play or pause icon and the start or stop text, and active decides whether the button is
     * visible and clickable. The fixed notification id 1 means each call replaces the previous
     * notification.
     */
    public static void showRunningModeNotification(Context context, boolean setRunningMode, boolean active) {
        // Using RemoteViews to bind custom layouts into Notification
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.view_running_mode_notification);

        if (active) {
            remoteViews.setViewVisibility(R.id.btnSetRunningMode, View.VISIBLE);
            Intent runningModeIntent = new Intent(context, RunningModeService.class);
            runningModeIntent.setAction("com.lorvivel.ACTION_RUNNING_MODE");
            runningModeIntent.putExtra("com.lorvivel.EXTRA_RUNNING_MODE", setRunningMode);
            PendingIntent pendingIntent;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // the service intent is delivered through a broadcast receiver
                Intent receiverIntent = new Intent(context, RunningModeBroadcastReceiver.class);
                receiverIntent.setAction("com.lorvivel.ACTION_RUNNING_MODE");
                receiverIntent.putExtra("RUNNING_MODE_INTENT", runningModeIntent);
                // Request code 1 with FLAG_CANCEL_CURRENT cancels any earlier PendingIntent for
                // this action, and FLAG_ONE_SHOT lets the button fire only once.
                pendingIntent = PendingIntent.getBroadcast(context, 1, receiverIntent,
                        PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_CANCEL_CURRENT);
            } else {
                // Before O the button targets RunningModeService directly, with the same extras
                // that the receiver path wraps.
                pendingIntent = PendingIntent.getService(context, 1, runningModeIntent,
                        PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_CANCEL_CURRENT);
            }
            remoteViews.setOnClickPendingIntent(R.id.btnSetRunningMode, pendingIntent);
        } else {
            remoteViews.setViewVisibility(R.id.btnSetRunningMode, View.INVISIBLE);
        }

        // Example: toggleCoordinator(ctx, true) passes setRunningMode false, so the pause icon and
        // stop description are shown and a tap sends EXTRA_RUNNING_MODE false.
        remoteViews.setImageViewResource(R.id.btnSetRunningMode,
                setRunningMode ? R.drawable.lorvivel_sdk_ic_play : R.drawable.lorvivel_sdk_ic_pause);
        remoteViews.setTextViewText(R.id.txtRunningModeDescription,
                setRunningMode ? context.getString(R.string.running_mode_notification_desc_start) : context.getString(R.string.running_mode_notification_desc_stop));

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.lorvivel_sdk_notification_status_icon)
                .setOngoing(true)
                .setContent(remoteViews)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            // Creating a channel whose id already exists does not change its importance, so
            // repeated calls leave the first settings in place.
            String channelId = "RunningModeChanel";
            String channelName = context.getString(R.string.app_name);
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel(channelId, channelName, importance);

            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(channel);
            notificationBuilder.setChannelId(channelId);
        }

        NotificationManagerCompat.from(context).notify(1, notificationBuilder.build());
    }

    /**
     * Starts all SDK services or stops them through SdkController; any exception is printed and
     * swallowed.
     */
    public static void startOrStopCoordinator(final Context context, final boolean start) {

        Logger.log(context, Logger.Level.DEBUG, Logger.Category.SERVICE,
                Logger.Type.DEFAULT, "CoordinatorServiceHelper", "onStartCommand()",
                "Coordinator start [" + start + "]");

        try {
            if (start) {
                SdkController.getInstance().startSdkServices(context);
            } else {
                SdkController.getInstance().stopAll(context);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Records the mode change with the current time, then shows the notification twice: first
     * without its button, then one second later with it. The sleep blocks the calling thread, so
     * on the main thread the UI stalls for that second.
     */
    public static void toggleCoordinator(final Context context, final boolean startSdkInRunningMode) {
        // save the mode change
        RunningModeTableHandler.getInstance().saveModeChange(context, System.currentTimeMillis(), startSdkInRunningMode);

        // show the notification without its button first, then with it after a short delay
        showRunningModeNotification(context, !startSdkInRunningMode, false);

        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            // ignore
        }

        showRunningModeNotification(context, !startSdkInRunningMode, true);
    }

    /**
     * Turns a BluetoothDevice type constant into its name; any other value, including
     * DEVICE_TYPE_UNKNOWN itself, maps to "DEVICE_TYPE_UNKNOWN".
     */
    public static String getDeviceTypeName(int deviceType) {
        switch (deviceType) {
            case BluetoothDevice.DEVICE_TYPE_CLASSIC:
                return "DEVICE_TYPE_CLASSIC";
            case BluetoothDevice.DEVICE_TYPE_LE:
                return "DEVICE_TYPE_LE";
            case BluetoothDevice.DEVICE_TYPE_DUAL:
                return "DEVICE_TYPE_DUAL";
            default:
                return "DEVICE_TYPE_UNKNOWN";
        }
    }

    /**
     * Copies a raw resource byte by byte into outputFile, replacing its content. Returns false on
     * any exception and true otherwise; the output stream is closed in every case.
     */
    public static boolean copyRawResourceToFile(Context context, File outputFile, int rawResourceId) {
        InputStream is = context.getResources().openRawResource(rawResourceId);
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(outputFile);
            // read() returns one byte as 0–255, or -1 at end of stream, which ends the loop.
            int data = is.read();
            while (data != -1) {
                fos.write(data);
                data = is.read();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return true;
    }

    /**
     * Shows or removes a permission or sensor alert notification described by the bundle. It only
     * runs when PreferenceStore's permission-handled flag is set, and it clears that flag at once,
     * so a second call returns early until the flag is set again.
     */
    public static void showStateAlertNotification(Context context, Bundle bundle) {

        String channelId = "StateAlertChannel";
        boolean isPermissionHandled = PreferenceStore.getInstance(context).isPermissionHandled();
        if (!isPermissionHandled) {
            return;
        }
        // The flag is cleared even when the method then returns early because the alert is None.
        PreferenceStore.getInstance(context).setPermissionHandled(false);

        // A missing alert kind defaults to None, which ends the call without posting anything.
        int stateAlert = bundle.getInt("com.lorvivel.android.EXTRA_LORVIVEL_STATE_ALERT", Consts.LorvivelStateAlert.None.ordinal());
        if (stateAlert == Consts.LorvivelStateAlert.None.ordinal()) {
            return;
        }

        // Permission alerts carry a string in the info extra and use its hashCode as the
        // notification id; sensor alerts carry an int, used both as the id and for the sensor-name
        // lookup below.
        int notificationId = isPermissionAlert(stateAlert) ? bundle.getString("com.lorvivel.android.EXTRA_LORVIVEL_STATE_INFO").hashCode()
                : bundle.getInt("com.lorvivel.android.EXTRA_LORVIVEL_STATE_INFO", -1);

        // With the remove flag set, the notification with that id is cancelled and nothing new is
        // posted.
        if (bundle.getBoolean("com.lorvivel.android.EXTRA_LORVIVEL_STATE_ALERT_REMOVE_NOTIFICATION")) {
            NotificationManagerCompat.from(context).cancel(notificationId);
            return;
        }
        String appName = context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
        String contentText = isPermissionAlert(stateAlert) ?
                context.getResources().getString(R.string.permissions_notification_content, appName)
                :
                context.getString(R.string.sensors_notification_content, appName, SensorsManager.getInstance().getSensorName(notificationId));
        String contentTitle = isPermissionAlert(stateAlert) ? context.getString(R.string.permissions_notification_title)
                : context.getString(R.string.sensors_notification_title);
        String channelName = isPermissionAlert(stateAlert) ? context.getString(R.string.permissions_notification_channel_name)
                : context.getString(R.string.sensors_notification_channel_name);

        Intent permissionActivityIntent = new Intent(context, TransparentPermissionActivity.class);
        permissionActivityIntent.putExtras(bundle);
        permissionActivityIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The current time as request code usually gives each alert its own PendingIntent, so
        // earlier notifications keep their own extras instead of being overwritten by
        // FLAG_UPDATE_CURRENT.
        PendingIntent pendingIntent =
                PendingIntent.getActivity(context, (int) System.currentTimeMillis(), permissionActivityIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId);
        builder.setContentTitle(contentTitle).
                setContentText(contentText)
                .setSmallIcon(LorvivelUtils.isLorvivelApp(context) ? R.drawable.lorvivel_sdk_notification_status_icon
                        : android.R.drawable.ic_dialog_alert)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), context.getApplicationInfo().icon))
                .setAutoCancel(true)
                .setWhen(System.currentTimeMillis())
                .setContentIntent(pendingIntent)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(contentText));

        Notification notification = builder.build();
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The channel must exist before notify on API 26+; older releases ignore the channel id
        // passed to the builder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_LOW;
            NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, importance);
            notificationManager.createNotificationChannel(notificationChannel);
        }
        notificationManager.notify(notificationId, notification);
    }

    /**
     * Called with alert kind values from the bundles; true only for the ordinal of
     * LorvivelStateAlert.Permission.
     */
    public static boolean isPermissionAlert(int notificationId) {
        return notificationId == Consts.LorvivelStateAlert.Permission.ordinal();
    }

    /**
     * Copies and extracts the architecture specific native library from the APK.
     *
     * @param apk         Path of the APK file
     * @param libraryName Name of native library without extension
     * @param destination Destination folder
     * @throws IOException Thrown if the APK could not be read.
     */
    public static void extractNativeLibrary(String apk, final String libraryName, File destination)
            throws IOException {
        // ABIs are tried in device preference order: SUPPORTED_ABIS on API 21+, otherwise CPU_ABI
        // followed by CPU_ABI2 when that is set.
        final String[] abis;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && Build.SUPPORTED_ABIS.length > 0) {
            abis = Build.SUPPORTED_ABIS;
        } else if (!TextUtils.isEmpty(Build.CPU_ABI2)) {
            abis = new String[]{Build.CPU_ABI, Build.CPU_ABI2};
        } else {
            abis = new String[]{Build.CPU_ABI};
        }
        // Opening the APK is the only step whose IOException reaches the caller; read and write
        // errors inside the loop just move on to the next ABI.
        ZipFile apkFile = new ZipFile(apk);
        try {
            for (String abi : abis) {
                // Example: ABIs [arm64-v8a, armeabi-v7a] with libraryName "foo" try
                // lib/arm64-v8a/libfoo.so first, then lib/armeabi-v7a/libfoo.so.
                String path = "lib/" + abi + "/lib" + libraryName + ".so";
                ZipEntry ze = apkFile.getEntry(path);
                if (ze == null) {
                    continue;
                }
                InputStream is = null;
                OutputStream os = null;
                try {
                    // Every attempt writes to the same lib<name>.so in destination, so a later ABI
                    // overwrites an earlier incomplete copy.
                    destination.mkdirs();
                    File temp = new File(destination, "lib" + libraryName + ".so");
                    os = new FileOutputStream(temp);
                    is = apkFile.getInputStream(ze);
                    long size = 0;
                    byte[] buffer = new byte[4096];
                    int len;
                    while ((len = is.read(buffer)) != -1) {
                        os.write(buffer, 0, len);
                        size += len;
                    }
                    os.flush();
                    ((FileOutputStream) os).getFD().sync();
                    long writtenSize = temp.length();
                    // A size mismatch counts as a failed copy and the next ABI is tried.
                    if (size != writtenSize) {
                        continue;
                    }
                } catch (java.io.FileNotFoundException e) {
                    e.printStackTrace();
                    continue;
                } catch (IOException e) {
                    e.printStackTrace();
                    continue;
                } finally {
                    closeQuietly(is);
                    closeQuietly(os);
                }

                // Reached only after a complete copy; the permissions are set on the destination
                // folder, and the loop ends at the first ABI that succeeds. If no ABI entry
                // exists, nothing is written and no exception is thrown.
                destination.setReadable(true, false);
                destination.setExecutable(true, false);
                destination.setWritable(true);
                break;
            }
        } finally {
            apkFile.close();
        }
    }

    /**
     * Closes c if it is non-null and ignores any IOException, so it can be used in finally blocks
     * without hiding an earlier exception.
     */
    public static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignore) {
            }
        }
    }

    /**
     * Returns true only when the first six bytes equal "SQLite"; any other content gives false,
     * while a missing or unreadable file is rethrown wrapped in a plain Exception.
     */
    public static boolean isSqliteDatabase(String path) throws Exception {
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(new File(path));
            // the file header starts with the string SQLite
            byte[] arr = new byte[6];
            // A file shorter than six bytes leaves the remaining bytes at zero, so the comparison
            // fails and false is returned.
            fis.read(arr, 0, 6);
            byte[] sqlite = "SQLite".getBytes();
            if (Arrays.equals(arr, sqlite)) {
                return true;
            }
        } catch (FileNotFoundException fnfe) {
            throw new Exception(fnfe);
        } catch (IOException ioe) {
            throw new Exception(ioe);
        } finally {
            try {
                if (fis != null) {
                    fis.close();
                }
            } catch (IOException ioe) {
                // ignore
            }
        }
        return false;
    }

    /**
     * Delivers a state alert to StateAlertJob on API 26+ or to StateAlertService below that. The
     * fixed job id 802160649 means a newer alert replaces one that has not run yet.
     */
    public static void scheduleStateAlertJob(Context context, Bundle bundle) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Context localContext = context.getApplicationContext();
            JobScheduler jobScheduler = (JobScheduler) localContext.getApplicationContext().getSystemService(Context.JOB_SCHEDULER_SERVICE);
            if (jobScheduler != null) {
                ComponentName componentName = new ComponentName(localContext, StateAlertJob.class);
                JobInfo.Builder builder = new JobInfo.Builder(802160649, componentName);
                builder.setOverrideDeadline(0L);
                builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_NONE);
                // Only the three extras that showStateAlertNotification reads are copied, because
                // PersistableBundle cannot take the whole Bundle.
                PersistableBundle bufferBundle = new PersistableBundle();
                int state = bundle.getInt("com.lorvivel.android.EXTRA_LORVIVEL_STATE_ALERT");

                bufferBundle.putInt("com.lorvivel.android.EXTRA_LORVIVEL_STATE_ALERT", bundle.getInt("com.lorvivel.android.EXTRA_LORVIVEL_STATE_ALERT"));
                boolean isPermissionAlert = DataCollectionUtils.isPermissionAlert(state);
                // The info extra keeps its type: a String for permission alerts, an int for
                // others, matching how showStateAlertNotification reads it back.
                if (isPermissionAlert) {
                    bufferBundle.putString("com.lorvivel.android.EXTRA_LORVIVEL_STATE_INFO", bundle.getString("com.lorvivel.android.EXTRA_LORVIVEL_STATE_INFO"));
                } else {
                    bufferBundle.putInt("com.lorvivel.android.EXTRA_LORVIVEL_STATE_INFO", bundle.getInt("com.lorvivel.android.EXTRA_LORVIVEL_STATE_INFO"));
                }
                bufferBundle.putBoolean("com.lorvivel.android.EXTRA_LORVIVEL_STATE_ALERT_REMOVE_NOTIFICATION", bundle.getBoolean("com.lorvivel.android.EXTRA_LORVIVEL_STATE_ALERT_REMOVE_NOTIFICATION"));

                builder.setExtras(bufferBundle);
                jobScheduler.schedule(builder.build());
            }
        } else {
            // Before O the full bundle goes to the service unchanged, with no filtering of extras.
            Context localContext = context.getApplicationContext();
            Intent serviceIntent = new Intent(localContext, StateAlertService.class);
            serviceIntent.putExtras(bundle);
            localContext.startService(serviceIntent);
        }
    }
}
