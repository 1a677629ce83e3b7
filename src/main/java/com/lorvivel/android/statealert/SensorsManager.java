/*
 * Maps four SensorType values to system settings action strings and broadcasts state alerts when
 * those settings are off. notifyDisabledSensors checks wifi, mobile data, location mode and
 * Bluetooth, and calls broadcastSensorState for each one that is disabled. broadcastSensorState
 * sends nothing unless data collection is enabled. The int lookups treat their argument as a
 * SensorType ordinal and use the map size as the upper bound.
 */
package com.lorvivel.android.statealert;

import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.lorvivel.android.consts.Consts;
import com.lorvivel.resources.sensors.SensorType;
import com.lorvivel.internal.DataCollectionUtils;
import com.lorvivel.internal.LorvivelUtils;

import java.util.HashMap;
import java.util.Iterator;

public class SensorsManager {
    /**
     * Created eagerly when the class loads, and shared through getInstance.
     */
    public static SensorsManager sInstance = new SensorsManager();
    /**
     * Holds the four entries added in the constructor; types not listed map to no settings action.
     */
    public HashMap<SensorType, String> sensors = new HashMap<>();

    public SensorsManager() {
        this.sensors.put(SensorType.wifi, "android.settings.WIFI_SETTINGS");
        this.sensors.put(SensorType.network, "android.settings.SETTINGS");
        this.sensors.put(SensorType.location, "android.settings.LOCATION_SOURCE_SETTINGS");
        this.sensors.put(SensorType.bluetooth, "android.settings.BLUETOOTH_SETTINGS");
    }

    public static SensorsManager getInstance() {
        return sInstance;
    }

    /**
     * Does nothing for a null context or when data collection is off. The alert kind and the
     * sensor are sent as enum ordinals, and the boolean is stored under the
     * ..._REMOVE_NOTIFICATION extra.
     */
    public void broadcastSensorState(Context context, SensorType sensorType, boolean displayNotification) {
        if (context != null) {
            Context appContext = context.getApplicationContext();
            if (DataCollectionUtils.isDataCollectionEnabled(appContext)) {
                Intent sensor = new Intent("com.lorvivel.android.ACTION_LORVIVEL_STATE_ALERT");
                sensor.putExtra("com.lorvivel.android.EXTRA_LORVIVEL_STATE_ALERT", Consts.LorvivelStateAlert.Sensor.ordinal());
                sensor.putExtra("com.lorvivel.android.EXTRA_LORVIVEL_STATE_INFO", sensorType.ordinal());
                sensor.putExtra("com.lorvivel.android.EXTRA_LORVIVEL_STATE_ALERT_REMOVE_NOTIFICATION", displayNotification);
                ComponentName componentName = LorvivelUtils.getLorvivelStateReceiver(appContext);
                // When no receiver component is found, the broadcast goes out as an implicit
                // intent.
                if (null != componentName) {
                    sensor.setComponent(componentName);
                }
                appContext.sendBroadcast(sensor);
            }
        }
    }

    public String getSensorAction(int sensorOrder) {
        // The argument is used as an index into SensorType.values(), that is, as an ordinal. The
        // result is null for a negative value, a value above the map size, or a type with no
        // entry.
        if (sensorOrder >= 0 && sensorOrder <= this.sensors.size()) {
            SensorType[] array = SensorType.values();
            return this.sensors.get(array[sensorOrder]);
        }
        return null;
    }

    public String getSensorName(SensorType sensorType) {
        // Returns the enum constant's identifier exactly as declared.
        return sensorType.name();
    }

    public SensorType getSensorType(int pos) {
        if (pos >= 0 && pos <= this.sensors.size()) {
            // Walks the keys comparing ordinals; at most one key can match, so HashMap iteration
            // order does not affect the result. Null when none matches.
            Iterator<SensorType> it = this.sensors.keySet().iterator();

            while (it.hasNext()) {
                SensorType type = it.next();
                if (pos == type.ordinal()) {
                    return type;
                }
            }
        }
        return null;
    }

    public boolean isLocationDisconnected(Context context) {
        boolean isDisconnected;
        if (Build.VERSION.SDK_INT < 19) {
            String providers = Settings.Secure.getString(context.getContentResolver(), "location_providers_allowed");
            // Below API 19 the allowed-providers list is read, and a null or empty value means
            // location is off.
            isDisconnected = TextUtils.isEmpty(providers);
        } else {
            // Starts at OFF, so a missing setting is reported as disconnected.
            int locationMode = Settings.Secure.LOCATION_MODE_OFF;
            try {
                locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
            }

            isDisconnected = locationMode == Settings.Secure.LOCATION_MODE_OFF;
        }
        return isDisconnected;
    }

    /**
     * Each check is independent, so one call can send up to four broadcasts, all with the flag
     * false.
     */
    public void notifyDisabledSensors(Context context) {
        if (!LorvivelUtils.isWifiEnabled(context)) {
            this.broadcastSensorState(context, SensorType.wifi, false);
        }

        if (!LorvivelUtils.isMobileDataEnabled(context)) {
            this.broadcastSensorState(context, SensorType.network, false);
        }

        if (this.isLocationDisconnected(context)) {
            this.broadcastSensorState(context, SensorType.location, false);
        }

        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // A device with no Bluetooth adapter is treated the same as one with Bluetooth turned off.
        boolean enabled = adapter != null && adapter.isEnabled();
        if (!enabled) {
            this.broadcastSensorState(context, SensorType.bluetooth, false);
        }

    }

    public String getSensorName(int status) {
        // Same ordinal search as getSensorType, but returns the constant's name, or null.
        if (status >= 0 && status <= this.sensors.size()) {
            Iterator<SensorType> it = this.sensors.keySet().iterator();

            while (it.hasNext()) {
                SensorType type = it.next();
                if (status == type.ordinal()) {
                    return type.name();
                }
            }
        }
        return null;
    }
}
