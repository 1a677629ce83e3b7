/*
 * Stores device idle-mode changes in the device_idle table. insertIdleState returns early if
 * remote config blacklists the idles collector. It converts the timestamp to seconds and inserts
 * only when no row with that second and mode exists. cursorToJson turns a row into JSON with an
 * optional sync source. deleteOlderThan prunes rows by age unless the priority is
 * HIGH_NEVER_ERASE.
 */
package com.lorvivel.internal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.lorvivel.android.database.BaseTableHandler;
import com.lorvivel.android.utils.Logger;
import com.lorvivel.networkproxy.sync.SyncSource;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceIdleTable extends BaseTableHandler {

    /**
     * Shared instance, created by the first getInstance call.
     */
    public static DeviceIdleTable instance;
    public final String logTag = DeviceIdleTable.class.getSimpleName();


    public static DeviceIdleTable getInstance() {
        if (instance == null) {
            instance = new DeviceIdleTable();
        }
        return instance;
    }

    @Override
    public void deleteOlderThan(Context context, int maxDataDays) {
        Priority priority = getPriority();
        if (Priority.HIGH_NEVER_ERASE != priority) {
            // strftime('%s', 'now', '-N day') yields epoch seconds N days ago, matching the
            // seconds stored in timestamp. With maxDataDays 7, rows at least 7 days old are
            // removed. getPriority here returns MEDIUM, so the delete runs.
            DataCollectionUtils.deleteRecords(context, getTableName(), "timestamp <= strftime('%s', 'now', '-" + maxDataDays + " day') ", null);
        }
    }

    @Override
    public Priority getPriority() {
        return Priority.MEDIUM;
    }

    public void insertIdleState(Context context, long timesStamp,boolean dateViceState) {
        if(new RemoteConfig(PreferenceStore.getInstance(context).getRemoteConfiguration(), context).isNotInCollectorsBlackList("idles")) {
            // Milliseconds to seconds, e.g. 5123 becomes 5. Two events with the same mode in the
            // same second collapse into one row.
            long ts = timesStamp / 1000;
            // The query matches the mode as "1" or "0", the integer form the boolean is stored in.
            String deviceIdleMode = dateViceState ? "1" : "0";
            String[] selectionArgs = {String.valueOf(ts), deviceIdleMode};
            String sortOrder = "timestamp DESC";
            TableQuery.TableQueryBuilder queryBuilder = new TableQuery.TableQueryBuilder("device_idle");
            // Only existence matters, so one row is enough.
            queryBuilder.setLimit(1);
            queryBuilder.selection = "timestamp = ? AND device_idle_mode = ?";
            queryBuilder.selectionArgs = selectionArgs;
            queryBuilder.orderBy = sortOrder;

            Cursor cursor = DataCollectionUtils.queryRecords(context, queryBuilder.build());
            if (cursor != null) {
                try {
                    if (cursor.getCount() == 0) {
                        ContentValues contentValues = new ContentValues();
                        contentValues.put("timestamp", ts);
                        contentValues.put("device_idle_mode", dateViceState);
                        DataCollectionUtils.insertRecord(context, "device_idle", contentValues);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }finally {
                    cursor.close();
                }
            }
        } else {
            Logger.log(context.getApplicationContext(), Logger.Level.DEBUG, Logger.Category.DATA, Logger.Type.DEFAULT
                    , logTag, "insert()", "Doesn't write data to " + getTableName() + " table exist in collector black list");
        }
    }

    @Override
    public String getTableName() {
        return "device_idle";
    }

    @Override
    public JSONObject cursorToJson(Cursor cursor, SyncSource source) {
        JSONObject json = new JSONObject();
        try {
            long timestamp = cursor
                    .getLong(cursor.getColumnIndex("timestamp"));
            // Any non-zero stored value reads as true.
            boolean state = cursor.getInt(cursor.getColumnIndex(("device_idle_mode"))) != 0;
            json.put("timestamp", timestamp);
            json.put("device_idle_mode", state);
            // syncSource is added only when a source is given.
            if (null != source)
                json.put("syncSource", source);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json;
    }

}
