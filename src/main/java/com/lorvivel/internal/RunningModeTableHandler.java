/*
 * Stores running start and stop events in the "running_mode" table as a mode string and a
 * timestamp in seconds. It turns rows into JSON for sync and deletes rows past an age limit. A
 * lazily created singleton gives access to it.
 */
package com.lorvivel.internal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.lorvivel.android.database.BaseTableHandler;
import com.lorvivel.networkproxy.sync.SyncSource;

import org.json.JSONException;
import org.json.JSONObject;

public class RunningModeTableHandler  extends BaseTableHandler implements Marker
{
    public static RunningModeTableHandler instance;

    public static RunningModeTableHandler getInstance()
    {
        if(instance==null)
        {
            instance = new RunningModeTableHandler();
        }
        return instance;
    }

    @Override
    public String getTableName()
    {
        return "running_mode";
    }

    @Override
    public JSONObject cursorToJson(Cursor cursor, SyncSource syncSource)
    {
        JSONObject object = new JSONObject();
        try
        {
            object.put("activityType", "running");
            object.put("state", cursor.getString(cursor.getColumnIndex("mode")));
            // Read as seconds, matching what saveModeChange writes.
            object.put("timestamp", cursor.getInt(cursor.getColumnIndex("timestamp")));
            if (syncSource != null) {
                object.put("syncSource", syncSource);
            }
        } catch (JSONException e)
        {
            // On a JSONException, the object is returned with whatever fields were already set.
            e.printStackTrace();
        }
        return object;
    }

    @Override
    public Priority getPriority()
    {
        return Priority.LOW;
    }

    @Override
    public void deleteOlderThan(Context context, int daysAgo)
    {
        // getPriority here always returns LOW, so this guard matters only if a subclass changes
        // the priority.
        if(getPriority() == BaseTableHandler.Priority.HIGH_NEVER_ERASE)
        {
            return;
        }
        // Timestamps are epoch seconds, as is strftime('%s'); with daysAgo 7, every row at or
        // before now minus 604,800 seconds is deleted.
        DataCollectionUtils.deleteRecords(context,
                "running_mode",
                "timestamp <= strftime('%s', 'now', '-"+daysAgo+" day') ",
                null
        );
    }

    public void saveModeChange(Context context, long timestampInMillis, boolean started)
    {
        ContentValues values = new ContentValues();
        // Integer division truncates, so 5,999 ms is stored as 5.
        values.put("timestamp", Long.valueOf(timestampInMillis / 1000));
        values.put("mode", started ? "start" : "stop");
        DataCollectionUtils.insertRecord(context, "running_mode", values);
    }
}
