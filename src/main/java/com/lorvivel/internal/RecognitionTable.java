package com.lorvivel.internal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.lorvivel.android.database.BaseTableHandler;
import com.lorvivel.networkproxy.sync.SyncSource;

import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A manager class for `recognition` table: detected activities (channel "minutes"). timestamp is
 * the start time in milliseconds.
 */
public class RecognitionTable extends BaseTableHandler {

    public static RecognitionTable instance = null;

    public static RecognitionTable getInstance() {
        if (instance == null) {
            instance = new RecognitionTable();
        }
        return instance;
    }

    @Override
    public String getTableName() {
        return "recognition";
    }

    @Override
    public Priority getPriority() {
        return Priority.HIGH;
    }

    public void insertActivity(Context context, ActivityRecord record) {
        if (record != null) {
            ContentValues values = new ContentValues();
            values.put("activity_type", record.activityType);
            values.put("name", record.activityTypeName(record.activityType));
            values.put("synced_with_server", "no");
            values.put("subActivityList", record.subActivities.toString());
            values.put("timezone", TimeZone.getDefault().getID());
            values.put("confidence", record.confidence);
            values.put("source", record.source);
            values.put("probable_activities", record.probableActivities != null ? record.probableActivities.toString() : "[]");
            values.put("timestamp", record.startTime);
            DataCollectionUtils.insertRecord(context, getTableName(), values);
        }
    }

    /**
     * The row as ActivityRecord.toJson writes it.
     */
    @Override
    public JSONObject cursorToJson(Cursor cursor, SyncSource syncSource) {
        try {
            ActivityRecord record = new ActivityRecord(null);
            record.activityType = cursor.getInt(cursor.getColumnIndex("activity_type"));
            record.confidence = cursor.getInt(cursor.getColumnIndex("confidence"));
            record.source = cursor.getString(cursor.getColumnIndex("source"));
            record.startTime = cursor.getLong(cursor.getColumnIndex("timestamp"));
            String subActivities = cursor.getString(cursor.getColumnIndex("subActivityList"));
            if (subActivities != null) {
                record.subActivities = new JSONArray(subActivities);
            }
            String probableActivities = cursor.getString(cursor.getColumnIndex("probable_activities"));
            if (probableActivities != null) {
                record.probableActivities = new JSONArray(probableActivities);
            }
            return record.toJson();
        } catch (Exception e) {
            return null;
        }
    }
}
