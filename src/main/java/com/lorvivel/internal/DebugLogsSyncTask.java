/*
 * Debug-log sync task that needs a network and is never retried. execute and fillJson do nothing
 * and isComplete stays false. Cancelling the task asks SyncManager to run a DEBUG_LOGS sync with
 * the same force flag and source.
 */
package com.lorvivel.internal;

import android.content.Context;
import android.content.Intent;

import com.lorvivel.networkproxy.sync.SyncSource;
import com.lorvivel.networkproxy.sync.SyncType;

import org.json.JSONException;
import org.json.JSONObject;

public class DebugLogsSyncTask extends SyncTaskBase {
    @Override
    public boolean requiresNetwork() {
        return true;
    }

    @Override
    public boolean shouldRetry() {
        return false;
    }

    @Override
    public void execute() {
    }

    @Override
    public void onCancel() {
        SyncManager.getInstance().syncTypes(this.appContext.getApplicationContext(), this.forceSync, this.syncSource, new SyncType[]{SyncType.DEBUG_LOGS});
    }

    @Override
    public void fillJson(JSONObject jSONObject) throws JSONException {
    }

    @Override
    public boolean isComplete() {
        return false;
    }

    public DebugLogsSyncTask(Context context, Intent intent) {
        super(context, intent);
    }

    public DebugLogsSyncTask(Context context, JSONObject jSONObject) {
        super(context, jSONObject);
        // A task rebuilt from JSON always reports RetryAfterNetworkConnection as its source.
        this.syncSource = SyncSource.RetryAfterNetworkConnection;
    }
}
