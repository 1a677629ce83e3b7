/*
 * Table handler for device_state rows. buildStateValues makes a row of state name, value and
 * source plus a timestamp in seconds, and insertValues and insertAll write rows through
 * DataCollectionUtils. cursorToJson turns a row into sync JSON, and deleteOlderThan prunes rows by
 * age in days. The shared instance from getInstance is created lazily on first use.
 */
package com.lorvivel.internal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.lorvivel.android.database.BaseTableHandler;
import com.lorvivel.networkproxy.sync.SyncSource;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * {@link com.lorvivel.android.database.BaseTableHandler} for device state records.
 */
public class CommandBuilder extends BaseTableHandler {


    /** Singleton instance */
    public static CommandBuilder instance;

    /** Gets the instance of this class. */
    public static CommandBuilder getInstance() {
        if (instance == null) {
            instance = new CommandBuilder();
        }
        return instance;
    }

    @Override
    public String getTableName () {
        return "device_state";
    }

    @Override
    public Priority getPriority () {
        // With LOW priority, deleteOlderThan always runs its delete, because only HIGH_NEVER_ERASE
        // skips it.
        return Priority.LOW;
    }

    public String getColumns() {
        return "id, state_name, state_value";
    }

    @Override
    public void deleteOlderThan (Context context, int maxRows) {

        // maxRows is used as a number of days: with 7, the condition is timestamp <=
        // strftime('%s','now','-7 day'), which removes rows seven or more days old.
        if (getPriority() != Priority.HIGH_NEVER_ERASE) {
            // Delete records older than the given number of days
            DataCollectionUtils.deleteRecords(context, getTableName(), "timestamp <= strftime('%s', 'now', '-"+maxRows+" day') ", null);
        }

    }

    @Override
    public JSONObject cursorToJson (Cursor cursor, SyncSource source) {

        JSONObject json = new JSONObject();
        try {
            // If a JSONException occurs, filling stops and the partly filled object is still
            // returned.
            json.put("timestamp", cursor.getLong(cursor.getColumnIndex("timestamp")));
            json.put("stateName", cursor.getString(cursor.getColumnIndex("state_name")));
            json.put("stateValue", cursor.getString(cursor.getColumnIndex("state_value")));
            json.put("source", cursor.getString(cursor.getColumnIndex("source")));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json;
    }

    public void insertValues(Context context, ContentValues values) {
        DataCollectionUtils.insertRecord(context, getTableName(), values);
    }

    public static ContentValues buildStateValues(String name, String value, String source) {
        ContentValues values = new ContentValues();
        // Stored in seconds, e.g. 1700000000123 ms becomes 1700000000, so the strftime('%s')
        // comparison in deleteOlderThan works.
        values.put("timestamp", System.currentTimeMillis()/1000);
        values.put("state_name", name);
        values.put("state_value", value);
        values.put("source", source);
        return values;
    }

    public void insertAll(Context context, List<ContentValues> contentValuesList) {

        int size = contentValuesList.size();

        for (int i = 0; i < size; i++) {
            ContentValues contentValues = contentValuesList.get(i);

            // Null entries are skipped, and each remaining row is inserted separately.
            if (contentValues == null) {
                continue;
            }

            DataCollectionUtils.insertRecord(context, getTableName(), contentValues);
        }
    }
}
