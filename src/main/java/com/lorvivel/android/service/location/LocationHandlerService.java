/*
 * Handles one location update per intent on the IntentService worker thread. It logs receipt,
 * saves the battery level, unpacks a Location from the extras into a LocationSnapshot, and hands
 * it to LocationSaver with the update source, the sync trigger source and the force-sync flag.
 * Missing extras fall back to -1 for both sources and to false for force sync.
 */
package com.lorvivel.android.service.location;

import android.app.IntentService;
import android.content.Intent;
import android.location.Location;

import androidx.annotation.Nullable;

import com.lorvivel.android.utils.Logger;
import com.lorvivel.internal.LocationSaver;
import com.lorvivel.internal.LocationSnapshot;
import com.lorvivel.internal.LorvivelUtils;

public class LocationHandlerService extends IntentService {
    public LocationHandlerService() {
        super("LocationHandlerService");
    }

    @Override
    public void onHandleIntent(@Nullable Intent intent) {
        // Renames the worker thread so this work carries a recognizable thread name.
        Thread.currentThread().setName("LocationHandlerServiceThread");
        Logger.getInstance(this.getApplicationContext()).log(Logger.Level.INFO, Logger.Category.SERVICE, Logger.Type.LOCATION, "LocationHandlerService", "onHandleIntent()", "handling received location");
        LocationSaver locationSaver = new LocationSaver(this.getApplicationContext());
        // Runs before the location check, so the battery level is saved for every intent,
        // including ones without a location.
        LorvivelUtils.saveBatteryLevel(locationSaver.context);
        // Guards a null intent, null extras and a missing location extra; in any of these cases no
        // location is saved.
        if (intent != null && intent.getExtras() != null && intent.hasExtra("com.lorvivel.android.location.ACTION_LOCATION_CHANGE")) {
            Location latestLocation = (Location)intent.getExtras().get("com.lorvivel.android.location.ACTION_LOCATION_CHANGE");
            LocationSnapshot locationSnapshot = LocationSnapshot.fromLocation(latestLocation);
            locationSaver.getLocationTime(locationSnapshot);
            // Both source values default to -1 when the sender did not supply them.
            int source = intent.getIntExtra("LOCATION_UPDATE_SOURCE", -1);
            boolean forceSync = intent.getBooleanExtra("com.lorvivel.android.EXTRA_FORCE_SYNC", false);
            int triggerSource = intent.getIntExtra("com.lorvivel.android.sync.EXTRA_SYNC_SOURCE", -1);
            locationSaver.saveLocation(locationSnapshot, source, triggerSource, forceSync);
        }

    }
}
