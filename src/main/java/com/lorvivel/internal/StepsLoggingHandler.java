/*
 * Lazily created singleton table handler for table_steps_logging. insertStepRecord writes one row
 * through DataCollectionUtils, and cursorToJson maps one row to the sync JSON with the keys
 * timestamp, steps and trigger. The handler reports HIGH priority to its callers.
 */
package com.lorvivel.internal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.lorvivel.android.database.BaseTableHandler;
import com.lorvivel.networkproxy.sync.SyncSource;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * Stores step counts in the steps logging table and converts its rows to JSON for syncing.
 */
public class StepsLoggingHandler extends BaseTableHandler implements Marker {

    public static StepsLoggingHandler instance;

    public static StepsLoggingHandler getInstance() {
        if (null == instance) {
            instance = new StepsLoggingHandler();
        }
        return instance;
    }

    @Override
    public String getTableName() {
        return "table_steps_logging";
    }

    @Override
    public JSONObject cursorToJson(Cursor cursor, SyncSource source) {
        try {
            JSONObject jsonObject = new JSONObject();
            // Columns are looked up by name, so the cursor must include timestamp, steps_count and
            // steps_trigger.
            long timestamp = cursor.getLong(cursor.getColumnIndex("timestamp"));
            int stepsCount = cursor.getInt(cursor.getColumnIndex("steps_count"));
            String trigger = cursor.getString(cursor.getColumnIndex("steps_trigger"));

            // Stored milliseconds become whole seconds by integer division, for example 1234567
            // becomes 1234.
            jsonObject.put("timestamp", timestamp / 1000);
            jsonObject.put("steps", stepsCount);
            jsonObject.put("trigger", trigger);
            return jsonObject;
        } catch (JSONException e) {
            e.printStackTrace();
            // A JSON failure returns null for this row instead of throwing.
            return null;
        }
    }

    @Override
    public Priority getPriority() {
        return Priority.HIGH;
    }

    /**
     * endTime is stored in milliseconds. steps_filtering is stored here but is not part of
     * cursorToJson's output.
     */
    public void insertStepRecord(Context context, long endTime, int stepsCount, int isFiltered, String trigger) {
        ContentValues values = new ContentValues();
        values.put("steps_count", stepsCount);
        values.put("timestamp", endTime);
        values.put("steps_filtering", isFiltered);
        values.put("steps_trigger", trigger);
        // Column names must match those read back in cursorToJson for a row to sync as expected.
        DataCollectionUtils.insertRecord(context, "table_steps_logging", values);
    }
}
