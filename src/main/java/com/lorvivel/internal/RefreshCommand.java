/*
 * Sync command whose flags are the opposite of ProcessCommand's: it reports incomplete, asks to be
 * retried and needs no network. Its execute, cancel and JSON hooks do nothing.
 */
package com.lorvivel.internal;

import android.content.Context;
import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

public class RefreshCommand extends SyncCommand {

    public RefreshCommand(Context appContext, Intent intent) {
        super(appContext, intent);
    }

    @Override
    public void onCancel() {
    }

    @Override
    public boolean shouldRetry() {
        return true;
    }

    @Override
    public boolean requiresNetwork() {
        return false;
    }

    @Override
    public boolean isComplete() {
        return false;
    }

    /**
     * The JSON constructor adds nothing to the base restore, matching the empty fillJson.
     */
    public RefreshCommand(Context appContext, JSONObject json) {
        super(appContext, json);
    }

    @Override
    public void fillJson(JSONObject json) throws JSONException {
    }

    @Override
    public synchronized void execute() {
        // Empty implementation.
    }
}
