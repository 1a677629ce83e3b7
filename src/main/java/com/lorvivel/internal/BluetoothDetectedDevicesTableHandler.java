/*
 * Records Bluetooth devices seen in scans as rows of the bluetooth_detected_devices table, turns
 * stored rows into JSON for sync, and deletes rows past an age limit. insertDevice reads the
 * current time zone and passes the device through buildContentValues. buildContentValues reads
 * name, address, type and bond state from the BluetoothDevice and converts the scan time to
 * seconds. cursorToJson reads the same columns back, so the column names in both places must stay
 * in step, and deleteOlderThan compares the stored seconds against SQLite's clock.
 */
package com.lorvivel.internal;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Build;
import android.text.TextUtils;

import com.lorvivel.android.database.BaseTableHandler;
import com.lorvivel.android.utils.Logger;
import com.lorvivel.networkproxy.sync.SyncSource;

import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class BluetoothDetectedDevicesTableHandler extends BaseTableHandler implements Marker {
    public static BluetoothDetectedDevicesTableHandler instance;

    /**
     * Creates the shared handler on the first call and returns that same object on later calls.
     */
    public static BluetoothDetectedDevicesTableHandler getInstance() {
        if (instance == null) {
            instance = new BluetoothDetectedDevicesTableHandler();
        }
        return instance;
    }

    @Override
    public Priority getPriority() {
        return Priority.MEDIUM;
    }

    @Override
    public String getTableName() {
        return "bluetooth_detected_devices";
    }

    @Override
    public void deleteOlderThan(Context context, int days) {
        // The age limit is spliced into an SQLite date modifier: days 7 gives timestamp <=
        // strftime('%s', 'now', '-7 day'), a Unix time in seconds, which matches the seconds
        // stored by buildContentValues.
        String whereClause = "timestamp <= strftime('%s', 'now', '-" + days + " day') ";
        if (Priority.MEDIUM != Priority.HIGH_NEVER_ERASE) {
            DataCollectionUtils.deleteRecords(context, "bluetooth_detected_devices", whereClause, null);
        }
    }

    @Override
    public JSONObject cursorToJson(Cursor cursor, SyncSource source) {
        JSONObject json = new JSONObject();
        try {
            json.put("device_name", cursor.getString(cursor.getColumnIndex("name")));
            json.put("type", DataCollectionUtils.getDeviceTypeName(cursor.getInt(cursor.getColumnIndex("type"))));
            // The column read here is spelled adress, as written by buildContentValues, while the
            // JSON key is address; the column name must match the one used on insert.
            json.put("address", cursor.getString(cursor.getColumnIndex("adress")));
            json.put("rssi", cursor.getInt(cursor.getColumnIndex("rssi")));
            json.put("bond_state", cursor.getString(cursor.getColumnIndex("column_bond_state")));
            json.put("timestamp", cursor.getLong(cursor.getColumnIndex("timestamp")));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    public void insertDevice(Context context, long time, int rssiIfAvailable, BluetoothDevice device) {
        String timezone = TimeZone.getDefault().getID();
        // The application context only feeds the logging inside buildContentValues, while the
        // insert itself uses the caller's context.
        Context applicationContext = context.getApplicationContext();
        try {
            DataCollectionUtils.insertRecord(context, "bluetooth_detected_devices",
                    buildContentValues(applicationContext, time, rssiIfAvailable, device, timezone));
        } catch (SecurityException e) {
            Logger.getInstance(context).logException(Logger.Level.ERROR,
                    Logger.Category.DATABASE, "BluetoothDetectedDevicesTableHandler", "insert()", e);
        }
    }

    @SuppressLint({"NewApi"})
    public final ContentValues buildContentValues(Context context, long time, int rssiIfAvailable, BluetoothDevice device,
                                             String timezone) {
        String name = "UNKNOWN";
        String adress = "UNKNOWN";

        int bondState;
        ContentValues cv = new ContentValues();
        // Device type is read only on API 18 and later; older releases store 0.
        int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 ? device.getType() : 0;
        // The reads run in order, so a SecurityException keeps whatever was read before it. One
        // thrown by getName leaves both name and address as UNKNOWN and sets the bond state to 0,
        // which maps to none below.
        try {
            String deviceName = device.getName();
            name = TextUtils.isEmpty(deviceName) ? "UNKNOWN" : deviceName;
            adress = device.getAddress();
            bondState = device.getBondState();
        } catch (SecurityException e) {
            Logger.getInstance(context).logException(Logger.Level.ERROR,
                    Logger.Category.DATABASE, "BluetoothDetectedDevicesTableHandler", "buildContentValues()", e);
            bondState = 0;
        }
        cv.put("type", Integer.valueOf(type));
        cv.put("name", name);
        cv.put("adress", adress);
        // Milliseconds become whole seconds, for example 12345678 becomes 12345, matching the
        // seconds cutoff in deleteOlderThan.
        cv.put("timestamp", Long.valueOf(time / 1000));
        cv.put("rssi", Integer.valueOf(rssiIfAvailable));
        cv.put("timezone", timezone);

        String stringBondState;
        if (bondState == BluetoothDevice.BOND_BONDED) {
            stringBondState = "bonded";
        } else if (bondState == BluetoothDevice.BOND_BONDING) {
            stringBondState = "bonding";
        } else {
            stringBondState = "none";
        }
        cv.put("column_bond_state", stringBondState);
        return cv;
    }
}
