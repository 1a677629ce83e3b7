/*
 * Network-bound sync task for DEVICE_STATE whose execute does nothing; its only action is in
 * onCancel, which asks SyncManager to sync DEVICE_STATE again with the task's own force flag and
 * source. It never reports completion and does not ask to retry.
 */
package com.lorvivel.internal;

import android.content.Context;
import android.content.Intent;

import com.lorvivel.networkproxy.sync.SyncType;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceStateSyncTask extends SyncTaskBase {
    public DeviceStateSyncTask(Context context, JSONObject json) {
        super(context, json);
    }

    @Override
    public void onCancel() {
        SyncManager.getInstance().syncTypes(appContext.getApplicationContext(), forceSync, syncSource, new SyncType[]{SyncType.DEVICE_STATE});
    }

    public DeviceStateSyncTask(Context context, Intent intent) {
        super(context, intent);
        // Only this constructor sets syncSource, taking it from the intent; the JSON constructor
        // leaves it to SyncTaskBase.
        syncSource = LorvivelUtils.getSyncSource(intent);
    }

    @Override
    public void execute() {
    }

    @Override
    public void fillJson(JSONObject json) throws JSONException {

    }

    @Override
    public boolean requiresNetwork() { return true; }

    @Override
    public boolean shouldRetry() { return false; }

    @Override
    public boolean isComplete() { return false; }

}
