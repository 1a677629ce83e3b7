/*
 * Stores Bluetooth connection events as rows of the bluetooth_connected table and turns them back
 * into JSON for syncing. insertConnectionEvent writes a row stamped in seconds unless the remote
 * configuration blacklists the btsConnected collector, cursorToJson maps a queried row to a JSON
 * object, and deleteOlderThan prunes rows by age. All three work on the same table name that
 * getTableName returns, and the writes and deletes go through DataCollectionUtils.
 */
package com.lorvivel.internal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.lorvivel.android.database.BaseTableHandler;
import com.lorvivel.android.utils.Logger;
import com.lorvivel.networkproxy.sync.SyncSource;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class of database table for Bluetooth class connection state data
 */
public class BluetoothConnectedTable extends BaseTableHandler implements Marker {

    public static BluetoothConnectedTable instance;

    public final String tag = BluetoothConnectedTable.class.getSimpleName();

    /**
     * Creates one shared instance on the first call, and later calls return that same object.
     */
    public static BluetoothConnectedTable getInstance() {
        if (instance == null) {
            instance = new BluetoothConnectedTable();
        }
        return instance;
    }

    /**
     * Writes nothing when the collector is blacklisted or event is empty. The other arguments are
     * optional: an empty one leaves its column out of the row rather than storing an empty string.
     */
    public void insertConnectionEvent(Context context, String event, String name, String mac, String uuids, String device, String type) {

        RemoteConfig remoteConfig = new RemoteConfig(PreferenceStore.getInstance(context).getRemoteConfiguration(), context);
        if (remoteConfig.isNotInCollectorsBlackList("btsConnected")) {
            if (!TextUtils.isEmpty(event)) {
                ContentValues cv = new ContentValues();
                // The timestamp is in seconds so it matches the strftime('%s') comparison in
                // deleteOlderThan.
                cv.put("timestamp", System.currentTimeMillis() / 1000);
                cv.put("event_type", event);
                if (!TextUtils.isEmpty(name)) {
                    cv.put("name", name);
                }
                if (!TextUtils.isEmpty(mac)) {
                    cv.put("mac", mac);
                }
                if (!TextUtils.isEmpty(uuids)) {
                    cv.put("uuids", uuids);
                }
                if (!TextUtils.isEmpty(device)) {
                    cv.put("device", device);
                }
                if (!TextUtils.isEmpty(type)) {
                    cv.put("type", type);
                }

                DataCollectionUtils.insertRecord(context, "bluetooth_connected", cv);
            }
        } else {
            Logger.log(context.getApplicationContext(), Logger.Level.DEBUG, Logger.Category.DATA, Logger.Type.DEFAULT, tag, "insert()",
                    "Doesn't write data to " + "bluetooth_connected" + " table exist in collector black list");
        }
    }

    @Override
    public Priority getPriority() {
        return Priority.HIGH;
    }


    @Override
    public JSONObject cursorToJson(Cursor cursor, SyncSource source) {
        try {
            JSONObject result = new JSONObject();
            // Each column is looked up by name, so the query behind the cursor must select all
            // seven columns.
            result.put("timestamp", (int) cursor.getInt(cursor.getColumnIndex("timestamp")));
            result.put("event_type", cursor.getString(cursor.getColumnIndex("event_type")));
            result.put("name", cursor.getString(cursor.getColumnIndex("name")));
            result.put("mac", cursor.getString(cursor.getColumnIndex("mac")));
            // uuids is stored as JSON array text and is emitted as a real array. Text that is not
            // a JSON array throws JSONException, which makes the whole row come back as null. A
            // null column is simply left out.
            String uuidsString = cursor.getString(cursor.getColumnIndex("uuids"));
            if(uuidsString != null) {
                JSONArray uuids = new JSONArray(uuidsString);
                result.put("uuids", uuids);
            }
            result.put("device", cursor.getString(cursor.getColumnIndex("device")));
            result.put("type", cursor.getString(cursor.getColumnIndex("type")));
            return result;
        } catch (JSONException e) {
            // ignore
        }
        return null;
    }

    @Override
    public void deleteOlderThan(Context context, int DEFAULT_SAVE_DAYS) {
        // getPriority returns HIGH, so this guard passes and old rows are deleted.
        if (getPriority() != BaseTableHandler.Priority.HIGH_NEVER_ERASE) {
            // Compares the stored seconds with now minus the given days in SQLite. For example, 7
            // yields strftime('%s', 'now', '-7 day'), which removes rows at least a week old.
            final String where = "timestamp" + " <= strftime('%s', 'now', '-" + DEFAULT_SAVE_DAYS + " day') ";
            DataCollectionUtils.deleteRecords(context, "bluetooth_connected", where, null);
        }
    }

    @Override
    public String getTableName() {
        return "bluetooth_connected";
    }
}
