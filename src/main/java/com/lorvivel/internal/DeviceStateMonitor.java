/*
 * Detects changes in device state by comparing live readings with the last values held in a
 * TriggerState. The states are airplane mode, charging, screen on/off, Wi-Fi connection,
 * Bluetooth, Wi-Fi enabled and location providers. Most methods return or write rows only when a
 * value changed. The TriggerState is read from the default SharedPreferences key
 * state_monitor_string when the singleton is built, and written back by saveState or refreshState.
 * refreshState is the entry for triggered checks: on O and later it starts a SyncThread, below O
 * it runs the screen check inline. Query methods return ContentValues, or null for no change or a
 * logged exception, and leave inserting to the caller.
 */
package com.lorvivel.internal;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.lorvivel.android.consts.Consts;
import com.lorvivel.android.database.BaseChannelsDSContract;
import com.lorvivel.android.utils.Logger;
import com.lorvivel.networkproxy.sync.SyncSource;

import java.lang.ref.SoftReference;

public class DeviceStateMonitor {
    /**
     * Process-wide instance, built from the application context on the first getInstance call.
     */
    public static DeviceStateMonitor instance;
    public static final Object lock = new Object();

    /**
     * Last observed values used for change detection. Changes made here persist only once
     * saveState or refreshState writes them out.
     */
    public TriggerState state;
    /**
     * Soft reference, so it can be cleared under memory pressure. refreshState then does nothing
     * on O and later.
     */
    public SoftReference<Context> contextRef;


    public DeviceStateMonitor(Context context) {
        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // An empty string is passed when nothing has been saved yet.
        final String stateString = sp.getString("state_monitor_string", "");
        state = TriggerState.fromJsonString(stateString);
    }

    public static DeviceStateMonitor getInstance(Context context) {
        if (null == instance) {
            instance = new DeviceStateMonitor(context.getApplicationContext());
        }
        // Replaced on every call, so the soft reference is renewed even when the instance already
        // exists.
        instance.contextRef = new SoftReference<>(context.getApplicationContext());
        return instance;
    }

    public final void saveState(Context context) {
        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        sp.edit().putString("state_monitor_string", state.toJsonString()).apply();
    }

    /**
     * Writes charging, screen and airplane rows tagged continuous on every call, without comparing
     * against state. The charging row uses the stored isCharging, not a fresh battery reading.
     */
    public void monitorContinuousState(Context context) {

        Consts.Source source = Consts.Source.continuous;

        ChargingStateTracker.getInstance().insertValues(context, buildStateValues(source));
        ScreenStateTableHandler.getInstance().insertState(context, LorvivelUtils.isScreenOn(context), source);
        AirplaneModeState.getInstance().insertState(context, LorvivelUtils.isAirplaneModeOn(context), source);
    }

    /**
     * Runs three change checks in order (airplane mode, charging, screen) and returns true if at
     * least one wrote a row. State is updated here but not saved.
     */
    public final boolean monitorChargingState(final Context context) {
        boolean success = false;
        final Consts.Source s = Consts.Source.onChange;


        {
            final ContentValues vals;
            final boolean airPlaneOn = LorvivelUtils.isAirplaneModeOn(context);
            // state is updated before the insert, so a second call with the same reading writes
            // nothing.
            if (airPlaneOn != state.airPlaneWasOn) {
                state.airPlaneWasOn = airPlaneOn;
                vals = DataTableHandlerBase.buildValues(airPlaneOn ? BaseChannelsDSContract.State.on : BaseChannelsDSContract.State.off, Consts.Source.onChange);
            } else {
                vals = null;
            }
            if (vals != null) {
                AirplaneModeState.getInstance().insertValues(context, vals);
                success = true;
            }
        }


        boolean chargingChanged = false;
        try {

            // Registering a null receiver returns the sticky ACTION_BATTERY_CHANGED intent without
            // keeping a registration. EXTRA_PLUGGED of AC, USB or wireless means charging; 0 or
            // the -1 default means not charging.
            final Intent batteryStatus = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            boolean isCharging = false;
            if (batteryStatus != null) {
                int status = batteryStatus.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
                isCharging = status == BatteryManager.BATTERY_PLUGGED_AC ||
                        status == BatteryManager.BATTERY_PLUGGED_USB ||
                        status == BatteryManager.BATTERY_PLUGGED_WIRELESS;
            }

            if (isCharging != state.isCharging) {
                state.isCharging = isCharging;

                // A server sync is requested only when power gets connected. onChargerStateChanged
                // below runs on every charging transition, plug-in included.
                if (state.isCharging) {
                    DataCollectionUtils.syncWithServerIfNecessary(context.getApplicationContext(), false, SyncSource.PowerConnected, null);
                }

                WakeupManager.getInstance().onChargerStateChanged(context.getApplicationContext());
                chargingChanged = true;
            }
        } catch (Exception e) {
            Logger.getInstance(context).logException(Logger.Level.ERROR, Logger.Category.UTILS, "LorvivelDeviceStateMonitor", "monitorChargingState", e);
        }

        if (chargingChanged) {
            // Written after the try block from the already updated state.isCharging, so the row
            // carries the new value.
            ChargingStateTracker.getInstance().insertValues(context, buildStateValues(s));
            success = true;
        }


        // This is the screen on/off check; its rows go to the screen-state table.
        final ContentValues vals = queryLocationState(context);

        if (vals != null) {
            ScreenStateTableHandler.getInstance().insertValues(context, vals);
            success = true;
        }

        return success;
    }


    /**
     * Returns true only when it writes an access-point row; otherwise, or on a logged exception,
     * it returns false.
     */
    public final boolean monitorConnectivityState(Context context) {
        try {
            final ConnectivityManager cm = (ConnectivityManager)
                    context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);

            if (cm != null) {

                NetworkInfo nwInfo = cm.getActiveNetworkInfo();

                WifiManager manager = (WifiManager)
                        context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);

                if (null != manager) {
                    WifiInfo connectionInfo = manager.getConnectionInfo();

                    // Case one: an SSID was remembered and now there is either no active network
                    // or a connected mobile network. The remembered access point is then written
                    // as disconnected and forgotten.
                    if ((null == nwInfo && !TextUtils.isEmpty(state.lastKnownWifiSsid)) ||
                            (null != nwInfo && nwInfo.getType() == ConnectivityManager.TYPE_MOBILE && nwInfo.getState() == NetworkInfo.State.CONNECTED
                                    && !TextUtils.isEmpty(state.lastKnownWifiSsid))) {
                        // switching to mobile disconnected from wifi
                        VisibleAccessPointsHandler.getInstance().insertAccessPoint(context.getApplicationContext(), state.lastKnownWifiSsid.replaceAll("^\"|\"$", ""),
                                state.lastKnownWifiBssid, state.lastKnownWifiRssi, System.currentTimeMillis(), false,
                                LorvivelUtils.getGatewayIp(context.getApplicationContext()), Consts.Source.onChange,
                                "monitorConnectivityState1", false);
                        // Clearing the SSID makes the next Wi-Fi connection count as a change.
                        state.lastKnownWifiBssid = "";
                        state.lastKnownWifiSsid = "";
                        state.lastKnownWifiRssi = -1;
                        return true;
                    } else if (null != nwInfo && nwInfo.getType() == ConnectivityManager.TYPE_WIFI && nwInfo.getState() == NetworkInfo.State.CONNECTED
                            && !state.lastKnownWifiSsid.equals(connectionInfo.getSSID())) {
                        state.lastKnownWifiBssid = connectionInfo.getBSSID();
                        state.lastKnownWifiSsid = connectionInfo.getSSID();
                        state.lastKnownWifiRssi = connectionInfo.getRssi();
                        // Surrounding quotes are stripped only for the stored row, e.g. "Home" in
                        // quotes becomes Home. state keeps the form returned by getSSID, so later
                        // comparisons match.
                        VisibleAccessPointsHandler.getInstance().insertAccessPoint(context.getApplicationContext(), state.lastKnownWifiSsid.replaceAll("^\"|\"$", ""),
                                connectionInfo.getBSSID(), connectionInfo.getRssi(), System.currentTimeMillis(), true,
                                LorvivelUtils.getGatewayIp(context.getApplicationContext()), Consts.Source.onChange,
                                "monitorConnectivityState2", false);
                        return true;
                    }

                }
            }
        } catch (Exception e) {
            Logger.getInstance(context).logException(Logger.Level.ERROR, Logger.Category.UTILS, "LorvivelDeviceStateMonitor", "monitorConnectivityState", e);
        }
        return false;
    }

    /**
     * Passes the helper's values through with no comparison against state; null only on an
     * exception.
     */
    public final ContentValues queryBatteryState(Context context) {
        ContentValues vals;
        try {
            vals = DataCollectionUtils.getBatteryStateValues(context, false);
        } catch (Exception e) {
            Logger.getInstance(context).logException(Logger.Level.ERROR, Logger.Category.UTILS, "LorvivelDeviceStateMonitor", "queryBatteryState", e);
            vals = null;
        }

        return vals;
    }

    public final ContentValues queryBluetoothState(Context context) {
        ContentValues vals;
        try {
            vals = DataCollectionUtils.getBluetoothStateValues(context, false);
            // Only the exact string "on" counts as on, and the values are returned only when that
            // differs from bluetoothWasOn. Example: stored false and reading "on" returns the
            // values and stores true; the same reading next time returns null.
            if (null != vals && vals.containsKey("state_value")) {
                final boolean isOn = vals.getAsString("state_value").equals("on");
                if (isOn != state.bluetoothWasOn) {
                    state.bluetoothWasOn = isOn;
                } else {
                    vals = null;
                }
            } else {
                vals = null;
            }
        } catch (Exception e) {
            Logger.getInstance(context).logException(Logger.Level.ERROR, Logger.Category.UTILS, "LorvivelDeviceStateMonitor", "queryBlueToothState", e);
            vals = null;
        }
        return vals;
    }

    /**
     * Same pass-through as queryBatteryState, with no change check.
     */
    public final ContentValues queryEarphonesConnected(Context context) {
        ContentValues vals;
        try {
            vals = DataCollectionUtils.getEarphonesStateValues(context, false);
        } catch (Exception e) {
            Logger.getInstance(context).logException(Logger.Level.ERROR, Logger.Category.UTILS, "LorvivelDeviceStateMonitor", "queryIsEarphonesConnected", e);
            vals = null;
        }
        return vals;
    }

    /**
     * Same pass-through as queryBatteryState, with no change check.
     */
    public final ContentValues queryMusicActive(Context context) {
        ContentValues vals;
        try {
            vals = DataCollectionUtils.getMusicStateValues(context, false);
        } catch (Exception e) {
            Logger.getInstance(context).logException(Logger.Level.ERROR, Logger.Category.UTILS, "LorvivelDeviceStateMonitor", "queryIsMusicActive", e);
            vals = null;
        }
        return vals;
    }

    public final ContentValues queryProviders(Context context) {
        ContentValues vals;
        try {
            vals = DataCollectionUtils.getEnabledLocationProvidersValues(context, false);
            // Returns the values only for a non-empty providers string that differs from the last
            // one. An empty string neither counts as a change nor overwrites the stored one.
            if (null == vals || !vals.containsKey("state_value")) {
                vals = null;
            } else {
                final String providersString = vals.getAsString("state_value");
                if (TextUtils.isEmpty(providersString) || providersString.equals(state.providersString)) {
                    vals = null;
                } else {
                    state.providersString = providersString;
                }
            }
        } catch (Exception e) {
            Logger.getInstance(context).logException(Logger.Level.ERROR, Logger.Category.UTILS, "LorvivelDeviceStateMonitor", "queryProviders", e);
            vals = null;
        }

        return vals;
    }

    /**
     * Same pass-through as queryBatteryState, with no change check.
     */
    public final ContentValues queryRingerMode(Context context) {
        ContentValues vals;
        try {
            vals = DataCollectionUtils.getRingerModeValues(context, false);
        } catch (Exception e) {
            Logger.getInstance(context).logException(Logger.Level.ERROR, Logger.Category.UTILS, "LorvivelDeviceStateMonitor", "queryRingerMode", e);
            vals = null;
        }
        return vals;
    }

    /**
     * Same pass-through as queryBatteryState, with no change check.
     */
    public final ContentValues queryScreenOrientation(Context context) {
        ContentValues vals;
        try {
            vals = DataCollectionUtils.getScreenOrientationValues(context, false);
        } catch (Exception e) {
            Logger.getInstance(context).logException(Logger.Level.ERROR, Logger.Category.UTILS, "LorvivelDeviceStateMonitor", "queryScreenOrientation", e);
            vals = null;
        }
        return vals;
    }

    /**
     * Compares the live screen on/off reading with screenWasOn. On a change it stores the reading
     * and returns on/off values tagged onChange; otherwise it returns null.
     */
    public final ContentValues queryLocationState(Context context) {
        boolean screenOn = LorvivelUtils.isScreenOn(context);
        if (screenOn != state.screenWasOn) {
            state.screenWasOn = screenOn;
            final Consts.Source s = Consts.Source.onChange;
            return DataTableHandlerBase.buildValues(screenOn ? BaseChannelsDSContract.State.on : BaseChannelsDSContract.State.off, s);
        } else {
            return null;
        }
    }

    /**
     * Same pass-through as queryBatteryState, with no change check.
     */
    public final ContentValues querySoundMode(Context context) {
        ContentValues vals;
        try {
            vals = DataCollectionUtils.getSoundModeValues(context, false);
        } catch (Exception e) {
            Logger.getInstance(context).logException(Logger.Level.ERROR, Logger.Category.UTILS, "LorvivelDeviceStateMonitor", "querySoundMode", e);
            vals = null;
        }
        return vals;
    }

    public final ContentValues queryWifiState(Context context) {
        ContentValues vals;

        try {
            vals = DataCollectionUtils.getWifiStateValues(context, false);
            // Same change check as queryBluetoothState, kept in wifiEnabled.
            if (null != vals && vals.containsKey("state_value")) {
                final boolean isOn = vals.getAsString("state_value").equals("on");
                if (isOn != state.wifiEnabled) {
                    state.wifiEnabled = isOn;
                } else {
                    vals = null;
                }
            } else {
                vals = null;
            }
        } catch (Exception e) {
            Logger.getInstance(context).logException(Logger.Level.ERROR, Logger.Category.UTILS, "LorvivelDeviceStateMonitor", "queryWifiState", e);
            vals = null;
        }

        return vals;

    }

    /**
     * Uses the stored charging flag, not a live reading.
     */
    public final ContentValues buildStateValues(Consts.Source source) {
        return DataTableHandlerBase.buildValues(state.isCharging ? BaseChannelsDSContract.State.on : BaseChannelsDSContract.State.off, source);

    }

    /**
     * On O and later, the work runs on a SyncThread, at most once per 10 s and only while Lorvivel is
     * not in the foreground. Below O, the screen check runs inline, and state is saved only when a
     * row was written.
     */
    public static void refreshState(Context context, int airPlaneOn) {
        final DeviceStateMonitor monitor = DeviceStateMonitor.getInstance(context);

        boolean shouldAct;

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            if (null == monitor.contextRef) {
                shouldAct = false;
            } else {
                Context softContext = monitor.contextRef.get();
                if (null == softContext) {
                    shouldAct = false;
                } else {
                    final boolean isForeground = PreferenceStore.getInstance(softContext).isLorvivelForeground();

                    // Needs strictly more than 10000 ms since the last trigger: a call 8000 ms
                    // after it is skipped, one 10001 ms after it acts.
                    boolean timeElapsed = System.currentTimeMillis() - monitor.state.triggerTimeStamp > 10 * 1000;
                    shouldAct = !isForeground && timeElapsed;
                }
            }

            if (shouldAct) {
                // Stamped before the thread starts, so calls in the next 10 s are skipped even
                // while that thread still runs.
                monitor.state.triggerTimeStamp = System.currentTimeMillis();
                final SyncThread syncThread = new SyncThread(monitor, airPlaneOn);
                syncThread.start();
            }

        } else if (!PreferenceStore.getInstance(context).isLorvivelForeground()) {

            final ContentValues vals = monitor.queryLocationState(context);

            if (vals != null) {
                ScreenStateTableHandler.getInstance().insertValues(context, vals);

                final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
                // Same key and JSON form as saveState.
                sp.edit().putString("state_monitor_string", monitor.state.toJsonString()).apply();
            }
        }

    }


}
