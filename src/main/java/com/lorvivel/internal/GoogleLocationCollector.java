package com.lorvivel.internal;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnFailureListener;
import com.lorvivel.android.utils.Logger;
import com.lorvivel.core.data.collectors.receivers.GoogleLocationReceiver;

/**
 * Fused-location collector: continuous updates (every fifteen minutes) and one-off requests, all
 * delivered as broadcasts to GoogleLocationReceiver under the action that tells
 * LorvivelUtils.reportLocation what the location is for.
 */
public class GoogleLocationCollector extends SyncStateBase {

    public static final String ACTION_LOCATION_UPDATE = "com.lorvivel.android.receiver.LorvivelGoogleApiClientReceiver.LOCATION_UPDATE";

    public Context context;
    public FusedLocationProviderClient client;

    public GoogleLocationCollector(Context context) {
        this.context = context.getApplicationContext();
        client = LocationServices.getFusedLocationProviderClient(this.context);
    }

    @Override
    public boolean start() {
        LocationRequest request = LocationRequest.create()
                .setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY)
                .setInterval(AlarmManager.INTERVAL_FIFTEEN_MINUTES);
        return requestUpdates(request, ACTION_LOCATION_UPDATE);
    }

    @Override
    public void stop() {
        client.removeLocationUpdates(createPendingIntent(ACTION_LOCATION_UPDATE))
                .addOnSuccessListener(new VoidSuccessListener2(this));
        onFailed(2097154, "Location collection stopped/canceled");
    }

    /**
     * Asks for a single location, reported under the given action.
     */
    public boolean requestLocation(String action) {
        LocationRequest request = LocationRequest.create()
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                .setNumUpdates(1);
        return requestUpdates(request, action);
    }

    public final boolean requestUpdates(LocationRequest request, String action) {
        try {
            running = true;
            client.requestLocationUpdates(request, createPendingIntent(action))
                    .addOnSuccessListener(new VoidSuccessListener(this))
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            onFailed(2097153, e.getMessage());
                        }
                    });
            return true;
        } catch (SecurityException e) {
            Logger.logException(context, Logger.Level.ERROR, Logger.Category.DATA, "GoogleLocationCollector", "requestUpdates()", e);
            onFailed(2097153, "No location permission");
            return false;
        }
    }

    /**
     * The action is part of the PendingIntent's identity, so each action keeps its own request.
     */
    public final PendingIntent createPendingIntent(String action) {
        Intent intent = new Intent(context, GoogleLocationReceiver.class);
        intent.setAction(action);
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
