/*
 * Drives a GoogleApiClient connection and reports each connect success or failure to a
 * SystemMonitor begun at construction. Subclasses supply three hooks: onClientReady runs once from
 * the constructor, onClientConnected runs after a normal connect, and onClientRetry runs on stop
 * or on a connect while resolvingError is set. reconnectedAfterFailure limits failure-driven
 * reconnects to one until a connect succeeds or start runs again.
 */
package com.lorvivel.internal;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.lorvivel.android.utils.Logger;
import com.lorvivel.core.monitoring.MonitorAction;
import com.lorvivel.core.monitoring.SystemMonitor;

/**
 * Base for collectors that wrap a GoogleApiClient. start and stop use client directly, so a
 * subclass must assign it before either is called.
 */
public abstract class GoogleApiClientBase extends SyncStateBase implements ResultCallback<Status>,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    public SystemMonitor monitor;
    public Context appContext;
    public GoogleApiClient client;
    public Logger logger;

    public boolean resolvingError = false;
    public boolean reconnectedAfterFailure = false;

    public GoogleApiClientBase(Context context){
        appContext = context.getApplicationContext();
        logger = Logger.getInstance(appContext);

        monitor = new SystemMonitor();
        monitor.begin(MonitorAction.DATA_COLLECTION, SystemMonitor.ActionType.GOOGLE_API_CLIENT);

        // This abstract call runs before the subclass's field initializers and constructor body,
        // so subclass fields are still null or default inside onClientReady.
        onClientReady();
    }

    @Override
    public boolean start() {
        // Clearing the flag gives each fresh start its own single reconnect after a failure.
        reconnectedAfterFailure = false;
        client.connect();
        return true;
    }

    @Override
    public void stop() {
        // The retry hook runs even when the client is no longer connected; disconnect happens only
        // if it still is.
        onClientRetry();

        if (client.isConnected()) {
            client.disconnect();
        }
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        monitor.succeed(appContext, SystemMonitor.Info.CONNECT);
        reconnectedAfterFailure = false;

        // a pending retry is handled instead of the regular connected callback
        if (resolvingError) {
            resolvingError = false;
            onClientRetry();
        } else {
            onClientConnected();
        }
    }

    @Override
    public void onConnectionFailed(@NonNull final ConnectionResult connectionResult) {
        monitor.failAndRecord(appContext, connectionResult.getErrorMessage(), connectionResult.getErrorCode(), SystemMonitor.Info.CONNECT);

        // Every failure is recorded; one retry is attempted until the client connects again.
        if (!reconnectedAfterFailure) {
            reconnectedAfterFailure = true;
            client.reconnect();
        }
    }

    @Override
    public void onConnectionSuspended(int errorCode) {
        // Unlike connection failures, suspensions reconnect every time, with no flag limiting
        // them.
        monitor.failAndRecord(appContext, "Client is temporarily in a disconnected state", errorCode, SystemMonitor.Info.CONNECT);

        // attempt reconnection
        client.reconnect();
    }

    public abstract void onClientReady();

    public abstract void onClientConnected();

    public abstract void onClientRetry();
}
