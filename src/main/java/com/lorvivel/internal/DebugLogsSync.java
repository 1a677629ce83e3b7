/*
 * Uploads the debug logs held by LogTableHandler as one secondary sync, and deletes the uploaded
 * rows once the server reports success. execute builds the request into the payload field, and
 * onResultSuccess reads the same "data" array back from it, so the rows it deletes are the ones
 * that were sent. If remote configuration forbids the task, or there are too few logs, the sync is
 * reported finished without sending a request.
 */
package com.lorvivel.internal;

import android.content.Context;

import com.lorvivel.android.utils.Logger;
import com.lorvivel.networkproxy.sync.SyncSource;
import com.lorvivel.networkproxy.sync.SyncType;
import com.lorvivel.sdk.object.BaseResponseData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DebugLogsSync extends SecondarySync {

    public DebugLogsSync(Context context, SyncSource source, SyncCallback callback) {
        this(context, false, source, callback);
    }

    public DebugLogsSync(Context context, boolean isForce, SyncSource source, SyncCallback callback) {
        super(context, isForce, source, callback);
        logTag = "DebugLogsSync";
    }

    @Override
    public SyncType getSyncType() {
        return SyncType.DEBUG_LOGS;
    }

    @Override
    public boolean isChargingSyncAllowed() {
        return true;
    }

    @Override
    public String getTaskName() {
        return "api/logging/debug_logs";
    }

    @Override
    public void execute() {
        if (!isConfigAllowed()){
            onSyncResult(getSyncType(), isForce);
            logger.log(Logger.Level.DEBUG, Logger.Category.COMMAND, Logger.Type.SYNC,
                    "DebugLogsSync", "sync()", "api/logging/debug_logs is restricted from remote configuration");
            return;
        }
        String endPoint = accountId + "api/logging/debug_logs";
        JSONArray logs = getDebugLogs();
        // Logs are uploaded only when there are more than 150 rows. With exactly 150 logs, or a
        // null result, the sync ends as done and the logs stay in the table for a later run.
        if ( logs == null || logs.length() <= 150){
            onSyncResult(getSyncType(), isForce);
            return;
        }
        payload = new JSONObject();
        try {
            payload.put("data", logs);
        } catch (JSONException e) {
            logger.logException(Logger.Level.ERROR, Logger.Category.SYNC_MANAGER, logTag, "sync", e);
        }
        syncWith(endPoint , 1, payload,"1");
    }

    @Override
    public void onResultSuccess(BaseResponseData body, Object response) {

        // If the payload has no "data" array, nothing is deleted, but the base success handling
        // below still runs.
        try {
            JSONArray jsonArray = payload.getJSONArray("data");
            deleteSentLogs(jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        super.onResultSuccess(body, response);
    }

    public JSONArray getDebugLogs() {
        return LogTableHandler.getInstance().getLogsJson(context);
    }

    /**
     * Deletes the uploaded rows from the table getDebugLogs read them from.
     */
    public void deleteSentLogs(JSONArray sentLogs) {
        LogTableHandler.getInstance().deleteLogs(context, sentLogs);
    }
}
