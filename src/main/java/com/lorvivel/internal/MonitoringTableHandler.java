/*
 * Table handler for the "monitoring" table. It reports high priority, deletes rows by age on
 * triggered_at, and deletes an id range taken from a JSON array of records.
 */
package com.lorvivel.internal;

import android.content.Context;

import com.lorvivel.android.database.BaseTableHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MonitoringTableHandler extends BaseTableHandler {

    public final String tag = MonitoringTableHandler.class.getSimpleName();

    @Override
    public Priority getPriority() {
        return Priority.HIGH;
    }

    @Override
    public void deleteOlderThan(Context context, int numberOfDays) {
        // getPriority here returns HIGH, so this return is taken only when a subclass reports
        // HIGH_NEVER_ERASE.
        if (getPriority() == Priority.HIGH_NEVER_ERASE) {
            return;
        }
        // triggered_at is in milliseconds. The cutoff is now minus numberOfDays days in epoch
        // seconds, times 1000; a value of 7 builds '-7 day'.
        DataCollectionUtils.deleteRecords(context, "monitoring",  "triggered_at <= strftime('%s', 'now', '-" + numberOfDays + " day') * 1000 ", null);
    }

    public int deleteRange(Context context, JSONArray recordsToDelete) {
        if (recordsToDelete == null || recordsToDelete.length() <= 0) {
            return 0;
        }
        try {
            // Only the first and last ids are used, so every row between them is deleted,
            // including ids not in the array. If the first id is greater than the last, BETWEEN
            // matches no rows.
            long firstId = ((JSONObject) recordsToDelete.get(0)).optLong("id");
            long lastId = ((JSONObject) recordsToDelete.get(recordsToDelete.length() - 1)).optLong("id");

            int result = DataCollectionUtils.deleteRecords(context, "monitoring", "_id BETWEEN ? AND ?", new String[] {String.valueOf(firstId), String.valueOf(lastId)});
            return result;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // -1 marks a JSON read failure, distinct from the 0 returned for a null or empty array.
        return -1;
    }

    @Override
    public String getTableName() {
        return "monitoring";
    }

    @Override
    public String getIdSelection() {
        return "_id BETWEEN ? AND ?";
    }
}
