/*
 * Uploads stored device-state records as one POST batch and, on success, removes exactly the rows
 * that were sent. execute first checks the remote configuration and the sync black list, then asks
 * CommandBuilder for a batch. When the sync is blocked or the batch is empty, onSyncResult is
 * reported and no request is made. When a batch is sent, syncPayload holds it until
 * onResultSuccess deletes its id range and hands off to the base class.
 */
package com.lorvivel.internal;

import android.content.Context;

import com.android.volley.Request;
import com.lorvivel.android.utils.Logger;
import com.lorvivel.networkproxy.sync.SyncSource;
import com.lorvivel.networkproxy.sync.SyncType;
import com.lorvivel.sdk.object.BaseResponseData;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A secondary sync class that sends the stored device state records to server.
 */
public class DeviceStateSync extends SecondarySync {
    /**
     * Written by execute and read by onResultSuccess, so a success must follow an execute that
     * actually sent a batch.
     */
    public SyncBatch syncPayload;

    public DeviceStateSync(Context context, boolean isForce, SyncSource syncSource, SyncCallback callback) {
        super(context, isForce, syncSource, callback);
        logTag = "DeviceStateSync";
    }

    @Override
    public SyncType getSyncType() {
        return SyncType.DEVICE_STATE;
    }

    @Override
    public void execute() {
        // isConfigAllowed comes from the base class. A restricted endpoint still reports
        // onSyncResult with the isForce flag, as the black-list and empty-batch paths also do.
        if (!isConfigAllowed()) {
            Logger.log(context.getApplicationContext(), Logger.Level.WARNING, Logger.Category.DATA, Logger.Type.DEFAULT, "DeviceStateSync", "sync()",
                    "api/logging/device_states" + " is restricted on remote configuration");
            onSyncResult(SyncType.DEVICE_STATE, isForce);
            return;
        }
        PreferenceStore pref = PreferenceStore.getInstance(context);
        RemoteConfig remote = new RemoteConfig(pref.getRemoteConfiguration(), context);
        if (remote.isNotInSyncBlackList("device_state")) {
            try {
                // The batch is fetched with a null SyncSource. A missing batch, a missing devices
                // array or zero devices all count as nothing to send.
                syncPayload = CommandBuilder.getInstance().getSyncBatch(context, (SyncSource) null);
                if (syncPayload == null || syncPayload.devices == null || syncPayload.devices.length() == 0) {
                    onSyncResult(SyncType.DEVICE_STATE, isForce);
                } else {
                    // The endpoint is accountId with the path appended directly, with no separator
                    // added.
                    String url = this.accountId + "api/logging/device_states";
                    payload = new JSONObject();
                    // The devices array goes under "items" in a fresh payload object.
                    payload.put("items", syncPayload.devices);

                    syncWith(url, Request.Method.POST, payload, "2");
                }
            } catch (JSONException e) {
                logger.logException(Logger.Level.ERROR, Logger.Category.SYNC_MANAGER, logTag, "sync", e);
            }
        } else {
            Logger.log(context.getApplicationContext(), Logger.Level.DEBUG, Logger.Category.DATA, Logger.Type.DEFAULT, "DeviceStateSync", "sync()", "Doesn't sync device state according to sync black list");
            onSyncResult(SyncType.DEVICE_STATE, isForce);
        }
    }

    @Override
    public void onResultSuccess(BaseResponseData responseObject, Object response) {
        // Deletes only the rows of the batch that execute sent (startTime..endTime hold its first
        // and last row ids), before notifying the base class.
        long to = syncPayload.endTime;
        long from = syncPayload.startTime;
        CommandBuilder.getInstance().deleteByIdRange(context, from, to);
        super.onResultSuccess(responseObject, response);
    }

    @Override
    public String getTaskName() {
        return "api/logging/device_states";
    }

    @Override
    public boolean isSecondarySyncEnabled() {
        return true;
    }

}
