/*
 * Uploads a batch of stored Wi-Fi device rows and trims them once the server accepts the upload.
 * syncWifiData checks the remote configuration, reads a batch from the handler and sends its
 * devices array with the batch attached. When the sync is blocked or the batch is empty, it ends
 * the sync at once. onResultSuccess later deletes the batch's time range from VisibleDevicesTable,
 * and the sync interval depends on whether the night job started the task.
 */
package com.lorvivel.internal;

import android.content.Context;

import com.lorvivel.android.database.BaseTableHandler;
import com.lorvivel.android.utils.Logger;
import com.lorvivel.networkproxy.sync.SyncSource;
import com.lorvivel.networkproxy.sync.SyncType;
import com.lorvivel.sdk.object.BaseResponseData;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class WifiSyncTaskBase extends SyncTask {

    public WifiSyncTaskBase(Context context, boolean isForce, SyncSource requestSource, SyncCallback callback) {
        super(context, isForce, requestSource, callback);
    }


    public void syncWifiData(String apiUrl,final int method, BaseTableHandler handler, String dataFormatVersion) {
        // A blocked configuration ends the sync through onSyncResult with isForce and sends
        // nothing.
        if(!isConfigAllowed()){
            logger.log(Logger.Level.WARNING, Logger.Category.SYNC_MANAGER, Logger.Type.SYNC, logTag, "sync", "api/logging/wifi" + " is restricted from Remote config");
            super.onSyncResult(SyncType.WIFI, this.isForce);
            return;
        }
        // The batch is always read with SyncSource.DataSyncJobService, whatever source started the
        // task.
        SyncBatch syncData = handler.getSyncBatch(context, SyncSource.DataSyncJobService);
        if (syncData != null && syncData.devices != null && syncData.devices.length() != 0 ) {
            if (syncData.devices != null && syncData.devices.length() != 0) {
                try {
                    // payload is an inherited field, and the send below reads it from there.
                    payload = new JSONObject();
                    payload.put("devices",syncData.devices);
                    logger.log(Logger.Level.DEBUG, Logger.Category.SYNC_MANAGER, Logger.Type.SYNC, logTag, "sync", "Type: " + SyncType.WIFI.name() + " isForceSync: " + isForce +" Sync data: " + payload.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                    logger.logException(Logger.Level.ERROR, Logger.Category.SYNC_MANAGER, logTag, "sync", e);
                    super.onSyncResultDetailed(SyncType.WIFI, false, e.getMessage(), -1, this.isForce);
                }

                // The batch is passed with the request parameters; onResultSuccess expects a
                // SyncBatch as its data.
                NetworkRequestParams params = new NetworkRequestParams(context, apiUrl, method, syncData, this);
                NetworkRequestWrapper.executeAsync(params, payload, dataFormatVersion, SyncSource.DataSyncJobService);
                return;
            } else {
                logger.log(Logger.Level.WARNING, Logger.Category.SYNC_MANAGER, Logger.Type.SYNC, logTag, "sync", "Type: " + SyncType.WIFI.name() + " isForceSync: " + isForce + " No Data to Sync");
                super.onSyncResult(SyncType.WIFI, this.isForce);
                return;
            }
        }

        // A null batch, a null devices array or an empty devices array ends the sync with nothing
        // sent.
        onSyncResult(SyncType.WIFI, this.isForce);
    }

    //ovveride super method to allow different sync interval
    @Override
    public long getSyncInterval() {
        // Only NightSyncJob uses the night interval; any other source, including null, gets the
        // day interval.
        if (source == SyncSource.NightSyncJob){
            return  getNightSyncInterval();
        } else {
            return  getDaySyncInterval();
        }
    }

    @Override
    public void onResultSuccess(BaseResponseData baseResponse, Object data) {
        // Non-null data is cast to SyncBatch, and its rows are deleted before the base success
        // handling runs. A batch with startTime 100 and endTime 200 calls deleteByIdRange(context,
        // 100, 200). With null data nothing is deleted.
        if (data != null){
            SyncBatch batch = (SyncBatch) data;
            VisibleDevicesTable.getInstance().deleteByIdRange(context, batch.startTime, batch.endTime);
        }
        super.onResultSuccess(baseResponse, data);
    }
}
