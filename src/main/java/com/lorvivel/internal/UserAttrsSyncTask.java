/*
 * Network-bound sync task for the user-attributes type whose execute does nothing; its effect
 * comes from onCancel asking SyncManager for another sync of that type. It never reports
 * completion and does not ask to retry.
 */
package com.lorvivel.internal;

import android.content.Context;
import android.content.Intent;

import com.lorvivel.networkproxy.sync.SyncSource;
import com.lorvivel.networkproxy.sync.SyncType;

import org.json.JSONException;
import org.json.JSONObject;

public class UserAttrsSyncTask extends SyncCommand {
    public UserAttrsSyncTask(Context context, Intent intent) {
        super(context, intent);
        syncSource = LorvivelUtils.getSyncSource(intent);
    }

    @Override
    public void onCancel() {
        // On cancel, re-queues a forced LORVIVEL_USER_ATTRS sync with the same source and force flag.
        SyncManager.getInstance().syncTypes(appContext.getApplicationContext(), forceSync, syncSource, new SyncType[]{SyncType.LORVIVEL_USER_ATTRS});
    }

    public UserAttrsSyncTask(Context context, JSONObject json) {
        super(context, json);
        // A task rebuilt from JSON is tagged RetryAfterNetworkConnection, while the intent
        // constructor copies the source from the intent.
        syncSource = SyncSource.RetryAfterNetworkConnection;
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
