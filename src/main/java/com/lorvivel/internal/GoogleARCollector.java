/*
 * Registers for activity recognition updates through a Google Play services client and tracks the
 * outcome on a SystemMonitor. The constructor begins a DATA_COLLECTION action of type AR on that
 * monitor. onClientReady builds the client with this object as both connection and failure
 * listener. Once connected, onClientConnected requests updates at the interval held in
 * SdkController's shared TimeoutConfig, delivered as broadcasts to GoogleARReceiver, and onResult
 * records whether that request succeeded. onClientRetry removes those updates when the client is
 * connected, and otherwise builds the client if needed and connects it.
 */
package com.lorvivel.internal;

import android.annotation.TargetApi;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.ActivityRecognition;
import com.lorvivel.android.utils.Logger;
import com.lorvivel.core.data.collectors.receivers.GoogleARReceiver;
import com.lorvivel.core.monitoring.MonitorAction;
import com.lorvivel.core.monitoring.SystemMonitor;

public class GoogleARCollector extends GoogleApiClientBase {

    /**
     * Shared by every callback below. It is begun once in the constructor, so each later succeed
     * or failAndRecord call reports against that same AR action.
     */
    public SystemMonitor monitor2;

    /**************************************************** CTOR  ****************************************************/
    public GoogleARCollector(@NonNull Context context) {
        super(context);
        monitor2 = new SystemMonitor();
        // The action is begun before any client exists, so a permission failure or a result
        // arriving later always has an open action to close.
        monitor2.begin(MonitorAction.DATA_COLLECTION, SystemMonitor.ActionType.AR);
    }


    /**************************************************** UTILITY (PUBLIC+PROTECTED)  ****************************************************/

    public PendingIntent createArPendingIntent(String action) {
        // Naming GoogleARReceiver as the component makes the broadcast go only to that receiver.
        Intent intent = new Intent(appContext, GoogleARReceiver.class);
        // A null action falls back to the same action string that both callers pass, so every call
        // builds an equal intent.
        if (action == null) {
            action = "com.lorvivel.android.receiver.ACTIVITY_RECOGNITION_EVENT";
        }
        intent.setAction(action);
        // The same component, action and request code 1001 resolve to the same PendingIntent each
        // time, and FLAG_UPDATE_CURRENT only refreshes its extras. This is what lets
        // removeActivityUpdates in onClientRetry match the intent registered in onClientConnected.
        return PendingIntent.getBroadcast(appContext, 1001, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }


    /**************************************************** OVERRIDES  ****************************************************/

    @Override
    public boolean start() {
        // The base start runs first. The method then reports true whatever the base class did.
        super.start();
        logger.log(Logger.Level.DEBUG, Logger.Category.DATA, Logger.Type.LOCATION, "GoogleARCollector", "start()", "Data Collector Started");
        return true;
    }


    @Override
    public void stop() {
        super.stop();
        logger.log(Logger.Level.DEBUG, Logger.Category.DATA, Logger.Type.LOCATION, "GoogleARCollector", "stop()", "Data Collector Stopped");
    }

    @Override
    public void onClientReady() {
        // Use the Google Play Services' API
        GoogleApiClient.Builder builder = new GoogleApiClient.Builder(appContext);
        // Registering this object as both listeners routes connection events to onConnected,
        // onConnectionSuspended and onConnectionFailed below.
        builder.addApi(ActivityRecognition.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this);
        // Building does not connect the client; onClientRetry calls connect() itself after
        // building.
        client = builder.build();
    }

    /**
     * Requests activity recognition updates, delivered as a broadcast to GoogleARReceiver.
     */
    @TargetApi(18)
    @Override
    public void onClientConnected() {
        logger.log(Logger.Level.DEBUG, Logger.Category.DATA, Logger.Type.LOCATION, "GoogleARCollector", "registerUpdates()", null);

        PendingIntent pIntent;

        // Register the pending intent to google's ActivityRecognitionAPI
        try {
            // The interval is in milliseconds and comes from the SdkController singleton, which
            // getInstance creates if none exists yet.
            long arCollectionTimeout = SdkController.getInstance().dataCollectors.timeoutMillis;
            pIntent = createArPendingIntent("com.lorvivel.android.receiver.ACTIVITY_RECOGNITION_EVENT");
            // setResultCallback(this) hands the Status of this request to onResult, which then
            // closes the monitor action as a success or a failure.
            ActivityRecognition.ActivityRecognitionApi.requestActivityUpdates(client,
                    arCollectionTimeout, pIntent).setResultCallback(this);
        } catch (SecurityException exception) {
            // A missing permission is recorded with code 0 and NO_AR_PERMISSION, since there is no
            // status code to report.
            monitor2.failAndRecord(appContext, "SecurityException - no Activity Recognition permission", 0, SystemMonitor.Info.NO_AR_PERMISSION);
            Logger.logException(appContext, Logger.Level.ERROR, Logger.Category.DATA, "GoogleARCollector", "registerUpdates()", exception);
        }
    }


    @Override
    public void onClientRetry() {
        PendingIntent pIntent;

        // Remove the activity updates, or connect the client when it is not connected
        try {
            // When connected, the retry unregisters the updates by passing an intent equal to the
            // one used when registering.
            if (client != null && client.isConnected()) {
                pIntent = createArPendingIntent("com.lorvivel.android.receiver.ACTIVITY_RECOGNITION_EVENT");
                ActivityRecognition.ActivityRecognitionApi.removeActivityUpdates(client,
                        pIntent);
            } else {
                // A null client is built first through onClientReady, so connect() below has an
                // object to call.
                if (client == null) {
                    onClientReady();
                }
                client.connect();
                // resolvingError is set as soon as connect() has been requested, before any
                // connection callback has arrived.
                resolvingError = true;
            }
        } catch (SecurityException exception) {
            monitor2.failAndRecord(appContext, "SecurityException - no Activity Recognition permission", 0, SystemMonitor.Info.NO_AR_PERMISSION);
            Logger.logException(appContext, Logger.Level.ERROR, Logger.Category.DATA, "GoogleARCollector", "unregisterUpdates()", exception);
        }
    }


    /**************************************************** Lorvivel Overrides  ****************************************************/

    // Triggered when GooglePlayServices.connect() was successful
    @Override
    public void onConnected(@Nullable Bundle connectionHint) {
        // The base class handles the connection first; this override only adds a log entry.
        super.onConnected(connectionHint);
        logger.log(Logger.Level.DEBUG, Logger.Category.DATA, Logger.Type.LOCATION, "GoogleARCollector", "onConnected()", null);
    }

    // Triggered when GooglePlayServices.connect() returns a FAILURE with a ConnectionResult
    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        super.onConnectionFailed(connectionResult);
        logger.log(Logger.Level.DEBUG, Logger.Category.DATA, Logger.Type.LOCATION, "GoogleARCollector", "onConnectionFailed()", connectionResult.getErrorMessage());
    }

    @Override
    public void onConnectionSuspended(int cause) {
        super.onConnectionSuspended(cause);
        logger.log(Logger.Level.DEBUG, Logger.Category.DATA, Logger.Type.LOCATION, "GoogleARCollector", "onConnectionSuspended()", "code: " + cause);
    }

    @Override
    public void onResult(@NonNull Status result) {
        Status status = (Status) result;
        // On success, the monitor action is marked succeeded with CONNECT. On failure, the status
        // message and code are recorded against the same CONNECT info.
        if (status.isSuccess()) {
            monitor2.succeed(appContext, SystemMonitor.Info.CONNECT);
        } else {
            monitor2.failAndRecord(appContext, status.getStatusMessage(), status.getStatusCode(), SystemMonitor.Info.CONNECT);
        }
        logger.log(Logger.Level.DEBUG, Logger.Category.DATA, Logger.Type.LOCATION, "GoogleARCollector", "onResult()", "is success: " + status.isSuccess() + " msg: " + status.getStatusMessage());
    }
}
