package com.lorvivel.internal;

import android.content.Context;
import android.content.Intent;

import com.lorvivel.networkproxy.sync.SyncSource;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Command 8: syncs the collected data with the server (DataCollectionUtils.syncWithServerIfNecessary)
 * once the network is there; saved as a pending command while offline.
 */
public class SyncWithServerCommand extends SyncCommand {

    public SyncWithServerCommand(Context context, Intent intent) {
        super(context, intent);
        syncSource = LorvivelUtils.getSyncSource(intent);
    }

    public SyncWithServerCommand(Context context, JSONObject json) {
        super(context, json);
        syncSource = SyncSource.RetryAfterNetworkConnection;
    }

    @Override
    public void onCancel() {
        DataCollectionUtils.syncWithServerIfNecessary(appContext, forceSync, syncSource, null);
    }

    @Override
    public void execute() {
    }

    @Override
    public boolean isComplete() {
        return false;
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
    public void fillJson(JSONObject json) throws JSONException {
    }
}
