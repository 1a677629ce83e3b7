/*
 * Turns geofence events into a sync with the flag false and source GeofenceEvent. Only DWELL and
 * EXIT transitions trigger it. ENTER transitions, events reporting an error and intents that yield
 * no event are ignored.
 */
package com.lorvivel.android.service;

import android.app.IntentService;
import android.content.Intent;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;
import com.lorvivel.networkproxy.sync.SyncSource;
import com.lorvivel.internal.DataCollectionUtils;

/**
 * Triggers a server sync when a geofence exit or dwell transition is delivered.
 */
public class GeofenceIntentService extends IntentService {

    public GeofenceIntentService() {
        super(GeofenceIntentService.class.getSimpleName());
    }

    @Override
    public void onHandleIntent(Intent intent) {
        GeofencingEvent geofencingEvent = GeofencingEvent.fromIntent(intent);
        if (geofencingEvent != null && !geofencingEvent.hasError()) {
            int transition = geofencingEvent.getGeofenceTransition();
            if (transition == Geofence.GEOFENCE_TRANSITION_DWELL || transition == Geofence.GEOFENCE_TRANSITION_EXIT) {
                DataCollectionUtils.syncWithServerIfNecessary(this, false, SyncSource.GeofenceEvent, null);
            }
        }
    }
}
