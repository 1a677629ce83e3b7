/*
 * Base for handlers of activity-transition tables. Each ActivityTransitionInfo becomes one row
 * with type, state, timestamp and real_time. Rows are pruned by age unless the priority forbids
 * it, and each row is read back as JSON for sync.
 */
package com.lorvivel.internal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.lorvivel.android.database.BaseTableHandler;
import com.lorvivel.networkproxy.sync.SyncSource;

import org.json.JSONObject;

public abstract class RecordTableHandler extends BaseTableHandler implements Marker {

    public void insertRecord(Context context, ActivityTransitionInfo info) {
        // A null info writes nothing.
        if (info != null) {
            ContentValues values = new ContentValues();
            values.put("type", info.activityType);
            values.put("state", info.transitionState);
            values.put("timestamp", info.timestamp);
            values.put("real_time", info.realTime);
            DataCollectionUtils.insertRecord(context, getTableName(), values);
        }
    }

    /**
     * The timestamp column holds seconds (ActivityTransitionInfo), so the cutoff is taken in
     * seconds too.
     */
    @Override
    public void deleteOlderThan(Context context, int numOfDays) {
        if (getPriority() != Priority.HIGH_NEVER_ERASE) {
            // The day count is bound as the strftime modifier. For 30 days the modifier is '-30
            // day', and rows at or before now minus 30 days are removed.
            DataCollectionUtils.deleteRecords(context, getTableName(), "timestamp <= strftime('%s', 'now', ?)",
                    new String[]{"-" + numOfDays + " day"});
        }
    }

    @Override
    public JSONObject cursorToJson(Cursor cursor, SyncSource source) {
        try {
            JSONObject jobject = new JSONObject();
            // Any exception, such as a missing column, turns the whole row into null rather than
            // partial JSON.
            jobject.put("type", cursor.getString(cursor.getColumnIndex("type")));
            jobject.put("state", cursor.getString(cursor.getColumnIndex("state")));
            jobject.put("timestamp", cursor.getInt(cursor.getColumnIndex("timestamp")));
            jobject.put("real_time", cursor.getInt(cursor.getColumnIndex("real_time")));
            return jobject;
        } catch (Exception e) {
            return null;
        }
    }
}
