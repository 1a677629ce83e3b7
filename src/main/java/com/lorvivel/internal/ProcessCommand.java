/*
 * Sync command that does no work itself: it counts as complete at once, is never retried and needs
 * network. On cancel it asks SyncManager to sync only WIFI data.
 */
package com.lorvivel.internal;

import android.content.Context;
import android.content.Intent;

import com.lorvivel.networkproxy.sync.SyncSource;
import com.lorvivel.networkproxy.sync.SyncType;

import org.json.JSONException;
import org.json.JSONObject;

public class ProcessCommand extends SyncCommand {

    public ProcessCommand(Context appContext, Intent intent) {
        super(appContext, intent);

        syncSource = LorvivelUtils.getSyncSource(intent);
    }

    @Override
    public void onCancel() {
        // Passes the command's own forceSync and syncSource, along with the application context.
        SyncManager.getInstance().syncTypes(appContext.getApplicationContext(), forceSync, syncSource, new SyncType[]{SyncType.WIFI});
    }

    @Override
    public boolean shouldRetry() {
        return false;
    }

    @Override
    public boolean requiresNetwork() {
        return true;
    }

    @Override
    public boolean isComplete() {
        return true;
    }

    public ProcessCommand(Context appContext, JSONObject json) {
        super(appContext, json);

        // Rebuilt from JSON, the command is fixed to RetryAfterNetworkConnection; fillJson writes
        // nothing of its own.
        syncSource = SyncSource.RetryAfterNetworkConnection;
    }

    @Override
    public void fillJson(JSONObject json) throws JSONException {
    }

    @Override
    public void execute() {
        // there's no actual execution for such command.
    }
}
