/*
 * Stores one Bluetooth address string, and the wall-clock time it was saved, in the private
 * "cache" preferences file. getInstance builds one shared object from the application context, and
 * each saveConnectedDevice call overwrites both keys.
 */
package com.lorvivel.internal;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;

/**
 * A class which is used for caching the connected bluetooth device.
 */
public class BluetoothDeviceCache {
    public SharedPreferences preferences;
    public static BluetoothDeviceCache instance;

    @NonNull
    public static synchronized BluetoothDeviceCache getInstance(Context context)
    {
        if (instance == null)
        {
            // The application context is kept, not the caller's context.
            instance = new BluetoothDeviceCache(context.getApplicationContext());
        }
        return instance;
    }

    public BluetoothDeviceCache(Context context) {
        preferences = context.getSharedPreferences("cache", Context.MODE_PRIVATE);
    }

    @SuppressLint("CommitPrefEdits")
    public synchronized void saveConnectedDevice(String mac) {
        // commit writes synchronously. A null address is stored as "NULLENTRY", so the key always
        // exists after a save.
        preferences.edit()
                .putString("connected_bluetooth_device", mac == null ? "NULLENTRY" : mac)
                .putLong("connected_bluetooth_device_timestamp", System.currentTimeMillis()).commit();
    }
}
