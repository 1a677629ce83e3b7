/*
 * A sync command whose execution starts a Wi-Fi scan through the shared WifiScanner instance. It
 * reports itself as never complete, not needing the network and always retryable. It adds no JSON
 * fields and does nothing on cancel.
 */
package com.lorvivel.internal;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;

import org.json.JSONException;
import org.json.JSONObject;

public class RemoteTask extends SyncCommand {

    @Override
    public void execute() {
        Context applicationContext = appContext.getApplicationContext();
        // The shared scanner is created on first use with the application context, so it holds
        // that context rather than the caller's.
        if (WifiScanner.instance == null) {
            WifiScanner.instance = new WifiScanner(applicationContext);
        }
        WifiScanner.instance.startScan(null);
    }

    @Override
    public boolean isComplete() {
        return false;
    }

    @Override
    public boolean requiresNetwork() {
        return false;
    }

    @Override
    public boolean shouldRetry() {
        return true;
    }

    @Override
    public void onCancel() {

    }

    public RemoteTask(Context appContext, Intent intent) {
        super(appContext, intent);
    }

    public RemoteTask(@NonNull Context appContext, @NonNull JSONObject jsonObject) {
        super(appContext, jsonObject);
    }

    @Override
    public void fillJson(JSONObject jsonObject) throws JSONException {

    }
}
