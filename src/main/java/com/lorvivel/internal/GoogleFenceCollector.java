/*
 * Geofence collector on the API client base. Its three hooks are empty, start connects and logs,
 * and stop only logs. onResult records each Status outcome in a second SystemMonitor tracking the
 * FENCE action, beside the base monitor's connection tracking.
 */
package com.lorvivel.internal;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;

import androidx.annotation.NonNull;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Status;
import com.lorvivel.android.utils.Logger;
import com.lorvivel.core.monitoring.MonitorAction;
import com.lorvivel.core.monitoring.SystemMonitor;

public class GoogleFenceCollector extends GoogleApiClientBase {

    public EmptyBase[] fences;

    /**
     * Like fences, this is assigned only after the base constructor has already called
     * onClientReady, so it is null inside that hook.
     */
    public SystemMonitor fenceMonitor = new SystemMonitor();

    public GoogleFenceCollector(Context context) {
        super(context);
        fenceMonitor.begin(MonitorAction.DATA_COLLECTION, SystemMonitor.ActionType.FENCE);
        fences = new EmptyBase[0];
    }

    @Override
    public void onClientReady() {
    }

    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public void onClientConnected() {
    }

    @Override
    public void onClientRetry() {
    }

    @Override
    public boolean start() {
        // super.start clears the reconnect flag and calls connect on the client.
        super.start();
        logger.log(Logger.Level.DEBUG, Logger.Category.GEOFENCE, Logger.Type.DEFAULT, "GoogleFenceCollector", "start()", "Data Collector Started");
        return true;
    }

    @Override
    public void stop() {
        // The base stop isn't called, so onClientRetry doesn't run and the client isn't
        // disconnected here.
        logger.log(Logger.Level.DEBUG, Logger.Category.GEOFENCE, Logger.Type.DEFAULT, "GoogleFenceCollector", "stop()", "Data Collector has stopped");
    }

    @Override
    public void onConnectionFailed(@NonNull final ConnectionResult connectionResult) {
        // The base call records the failure and may reconnect before this warning is logged.
        super.onConnectionFailed(connectionResult);

        logger.log(Logger.Level.WARNING, Logger.Category.GEOFENCE, Logger.Type.CALLBACK, "GoogleFenceCollector", "onConnectionFailed()", connectionResult.getErrorMessage());
    }

    @Override
    public void onConnectionSuspended(int code) {
        // The base reconnects first; the code is only logged.
        super.onConnectionSuspended(code);

        logger.log(Logger.Level.DEBUG, Logger.Category.GEOFENCE, Logger.Type.CALLBACK, "GoogleFenceCollector", "onConnectionSuspended()", "code:s " + code);
    }

    @Override
    public void onResult(@NonNull final Status status) {

        if (!status.isSuccess()) {
            if (fences.length > 0) {
                EmptyBase fence = fences[0];
                throw null;
            }
            // A failed Status is logged and recorded in fenceMonitor with its message and code
            // under Info.NONE; a success marks Info.COMPLETE.
            logger.log(Logger.Level.WARNING, Logger.Category.GEOFENCE, Logger.Type.CALLBACK, "GoogleFenceCollector", "onResult()", status.getStatusMessage());
            fenceMonitor.failAndRecord(appContext, status.getStatusMessage(), status.getStatusCode(), SystemMonitor.Info.NONE);
        } else {
            fenceMonitor.succeed(appContext, SystemMonitor.Info.COMPLETE);
        }
    }
}
