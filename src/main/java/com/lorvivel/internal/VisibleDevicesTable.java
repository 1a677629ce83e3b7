/*
 * Handles the low-priority visible_devices_in_network table. Each row's stored JSON is sent with
 * the sync source added, and rows older than a given number of days are deleted.
 */
package com.lorvivel.internal;

import android.content.Context;
import android.database.Cursor;

import com.lorvivel.android.database.BaseTableHandler;
import com.lorvivel.networkproxy.sync.SyncSource;

import org.json.JSONException;
import org.json.JSONObject;

public class VisibleDevicesTable extends BaseTableHandler implements Marker {

    public static VisibleDevicesTable instance;

    @Override
    public String getTableName() {
        return "visible_devices_in_network";
    }

    @Override
    public BaseTableHandler.Priority getPriority() {
        return BaseTableHandler.Priority.LOW;
    }

    @Override
    public JSONObject cursorToJson(Cursor cursor, SyncSource syncSource) {
        // If the stored text isn't valid JSON, the parse throws before assignment and this row
        // returns null.
        JSONObject jSONObject = null;
        try {
            jSONObject = new JSONObject(cursor.getString(cursor.getColumnIndex("location_json_data")));
            jSONObject.put("syncSource", syncSource);
            return jSONObject;
        } catch (JSONException e) {
            e.printStackTrace();
            return jSONObject;
        }
    }

    /**
     * Lazy singleton created on first call, with no locking.
     */
    public static VisibleDevicesTable getInstance() {
        if (instance == null) {
            instance = new VisibleDevicesTable();
        }
        return instance;
    }

    @Override
    public void deleteOlderThan(Context context, int i) {
        // The two constants differ, so this check always passes and the delete runs.
        if (BaseTableHandler.Priority.LOW != BaseTableHandler.Priority.HIGH_NEVER_ERASE) {
            // SQLite's strftime('%s','now','-N day') gives the Unix seconds N days ago; with i =
            // 7, rows stamped at or before seven days back are removed, so timestamp must be
            // stored in seconds.
            DataCollectionUtils.deleteRecords(context, "visible_devices_in_network", "timestamp <= strftime('%s', 'now', '-" + i + " day') ", null);
        }
    }
}
