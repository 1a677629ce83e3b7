/*
 * Uploads monitoring-table rows as a MONITORING-type sync by reusing the upload flow of
 * DebugLogsSync. getDebugLogs builds the payload from up to 500 rows unless remote configuration
 * blacklists "systemMonitor". deleteSentLogs then removes the rows listed in the server's answer
 * from that same table, so the query and the deletion both work on "monitoring" rather than on the
 * debug logs.
 */
package com.lorvivel.internal;

import android.content.Context;
import android.database.Cursor;

import com.lorvivel.android.utils.Logger;
import com.lorvivel.core.monitoring.MonitorAction;
import com.lorvivel.core.monitoring.SystemMonitor;
import com.lorvivel.networkproxy.sync.SyncSource;
import com.lorvivel.networkproxy.sync.SyncType;
import com.lorvivel.sdk.object.BaseResponseData;

import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MonitoringSync extends DebugLogsSync {


    public MonitoringSync(Context context, boolean softSync, SyncSource syncSource, SyncCallback callback) {
        super(context, softSync, syncSource, callback);
    }

    public MonitoringSync(Context context, SyncSource syncSource, SyncCallback callback) {
        super(context, syncSource, callback);
    }

    @Override
    public long getSyncInterval() {
        // The regular and the minimum interval are both 50 minutes (3,000,000 ms), so the normal
        // spacing and the minimum spacing between syncs are the same.
        return TimeUnit.MINUTES.toMillis(50);
    }

    @Override
    public long getMinSyncInterval() {
        return TimeUnit.MINUTES.toMillis(50);
    }

    @Override
    public SyncType getSyncType() {
        return SyncType.MONITORING;
    }

    /**
     * The uploaded rows (listed under "data" in the payload, see DebugLogsSync.onResultSuccess) are
     * monitoring rows, so they are deleted from the monitoring table, not from the logs.
     */
    @Override
    public void deleteSentLogs(JSONArray responseLogs) {
        new MonitoringTableHandler().deleteRange(context, responseLogs);
    }



    @Override
    public JSONArray getDebugLogs() {

        JSONArray logsArray = new JSONArray();

        PreferenceStore storage = PreferenceStore.getInstance(this.context);
        RemoteConfig remoteConfiguration = new RemoteConfig(storage.getRemoteConfiguration(), context);
        // A blacklisted "systemMonitor" key returns an empty array before the table is queried at
        // all.
        boolean canSync = remoteConfiguration.isNotInSyncBlackList("systemMonitor");
        if(!canSync) {

            Logger.log(context.getApplicationContext(), Logger.Level.DEBUG, Logger.Category.DATA, Logger.Type.DEFAULT, "MonitoringSync","queryData()","Doesn't sync monitoring according to black list");
            return logsArray;
        }


        MonitoringTableHandler table = new MonitoringTableHandler();

        TableQuery.TableQueryBuilder queryBuilder = new TableQuery.TableQueryBuilder("monitoring");
        // Grouping by the primary key keeps one record per _id. Ordering by _id ascending with a
        // limit of 500 sends the lowest ids first and spreads a larger backlog over later syncs.
        queryBuilder.groupBy = "_id";
        queryBuilder.orderBy = "_id";
        queryBuilder.setLimit(500);
        Cursor cursor = DataCollectionUtils.queryRecords(context, queryBuilder.build());
        // A null cursor from the query helper is treated like an empty table.
        if (cursor == null) {
            return logsArray;
        }
        while (cursor.moveToNext()) {
            JSONObject extraInfoJson = new JSONObject();
            UUID emptyUUID = UUID.randomUUID();
            // action_id must hold a UUID string, and action, type and result must hold exact enum
            // constant names. fromString and valueOf throw IllegalArgumentException otherwise, and
            // these calls sit outside both try blocks.
            UUID actionId = UUID.fromString(cursor.getString(cursor.getColumnIndex("action_id")));
            MonitorAction action = MonitorAction.valueOf(cursor.getString(cursor.getColumnIndex("action")));
            SystemMonitor.ActionType type = SystemMonitor.ActionType.valueOf(cursor.getString(cursor.getColumnIndex("type")));
            long triggeredAt = cursor.getLong(cursor.getColumnIndex("triggered_at"));
            String trigger = cursor.getString(cursor.getColumnIndex("trigger"));
            String extra = cursor.getString(cursor.getColumnIndex("ext_info"));
            try {
                // If ext_info is malformed, extraInfoJson stays the empty object created above, so
                // the row is still sent with an empty ext_info.
                extraInfoJson = new JSONObject(extra);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            SystemMonitor.ActionResult result = SystemMonitor.ActionResult.valueOf(cursor.getString(cursor.getColumnIndex("result")));

            try {
                JSONObject log = new JSONObject();
                log.put("id", cursor.getLong(cursor.getColumnIndex("_id")));
                // triggered_at is sent both as the top-level timestamp and again inside
                // content_dict.
                log.put("timestamp", triggeredAt);

                log.put("category", Logger.Category.SYSTEM.name());
                log.put("source", Logger.Type.MONITORING.name());

                JSONObject contentDict = new JSONObject();
                contentDict.put("action_id", actionId);
                contentDict.put("action", action.name());
                contentDict.put("type", type.name());
                contentDict.put("triggered_at", triggeredAt);
                contentDict.put("trigger", trigger);
                contentDict.put("ext_info", extraInfoJson);
                contentDict.put("result", result.name());

                log.put("content_dict", contentDict);
                logsArray.put(log);
            } catch (JSONException e) {
                e.printStackTrace();
            }


        }
        cursor.close();

        return logsArray;
    }
}
