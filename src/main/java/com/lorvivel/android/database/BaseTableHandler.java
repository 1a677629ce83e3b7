package com.lorvivel.android.database;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.lorvivel.networkproxy.sync.SyncSource;
import com.lorvivel.internal.DataCollectionUtils;
import com.lorvivel.internal.SyncBatch;
import com.lorvivel.internal.TableQuery;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Base class for local tables that are synced in id-ordered batches and pruned by id range or by
 * age.
 */
public abstract class BaseTableHandler {

    /**
     * BETWEEN is inclusive: a range of 10 to 20 covers both 10 and 20.
     */
    private static final String ID_SELECTION = "id BETWEEN ? AND ?";

    public abstract String getTableName();

    /**
     * Priority of the table; tables with HIGH_NEVER_ERASE are never cleaned up by age.
     * @return priority level of the table
     */
    public abstract Priority getPriority();

    public SyncBatch getSyncBatch(Context context, SyncSource syncSource) {
        return getSyncBatch(context, null, syncSource);
    }

    /**
     * Get up to 500 rows ordered by id
     * @return SyncBatch with list of events, or null if there are none
     */
    public SyncBatch getSyncBatch(Context context, String startId, SyncSource syncSource) {
        JSONArray jsonArray = new JSONArray();
        String[] selectionArgs = TextUtils.isEmpty(startId) ? null : new String[] {startId};
        TableQuery.TableQueryBuilder queryBuilder = new TableQuery.TableQueryBuilder(getTableName());
        // Each batch holds at most 500 rows. Larger tables need several syncs.
        queryBuilder.limit = String.valueOf(500);
        queryBuilder.selection = TextUtils.isEmpty(startId) ? null : "id >= ?";
        queryBuilder.selectionArgs = selectionArgs;
        queryBuilder.orderBy = "id";
        // By default rows are grouped by id, so each id produces one row.
        queryBuilder.groupBy = getGroupBy();
        Cursor c = DataCollectionUtils.queryRecords(context, queryBuilder.build());
        long minId = 0, maxId = 0;
        if (c != null) {
            try {
                c.moveToFirst();
                while (!c.isAfterLast()) {
                    maxId = c.getLong(c.getColumnIndex("id"));
                    // minId keeps the first row's id, and 0 marks it as not yet set. maxId ends as
                    // the last row's id.
                    if(minId == 0)
                        minId = maxId;
                    jsonArray.put(cursorToJson(c, syncSource));
                    c.moveToNext();
                }
                // Returns null when there are no rows. It also returns null when an exception
                // occurs, after the cursor is closed in finally.
                return jsonArray.length() == 0 ? null : new SyncBatch(minId, maxId, jsonArray);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                c.close();
            }
        }

        return null;
    }

    public String getGroupBy() {
        return "id";
    }

    public String getIdSelection() {
        return ID_SELECTION;
    }

    public int deleteByIdRange(Context context, long fromId, long toId) {
        String deleteQuery = getIdSelection();
        String[] args = {String.valueOf(fromId), String.valueOf(toId)};
        return DataCollectionUtils.deleteRecords(context, getTableName(), deleteQuery, args);
    }

    public void deleteOlderThan(Context context, int numOfDays) {
        if(getPriority() != Priority.HIGH_NEVER_ERASE){
            // The timestamp column holds milliseconds, while strftime('%s') gives seconds, hence
            // the * 1000. With numOfDays = 7, rows seven or more days old are deleted.
            String deleteQuery = "timestamp <= strftime('%s', 'now', '-" + numOfDays + " day') * 1000 ";
            DataCollectionUtils.deleteRecords(context, getTableName(), deleteQuery, null);
        }
    }

    /**
     * Subclasses override this to turn the current row into the JSON that is synced.
     */
    public JSONObject cursorToJson(Cursor cursor, SyncSource syncSource) {
        // Should be implemented by extending classes.
        return null;
    }

    public static enum Priority {
        HIGH_NEVER_ERASE,
        HIGH,
        MEDIUM,
        LOW
    }
}
