/*
 * Handles one location job run. It logs the call and stores the battery level. When the job extras
 * carry a location bundle, it rebuilds it as a LocationSnapshot and passes it to the LocationSaver
 * with its source, sync source and force-sync flag. It then finishes the job.
 */
package com.lorvivel.internal;

import android.app.job.JobParameters;
import android.os.PersistableBundle;

import com.lorvivel.android.service.location.LocationHandlerJob;
import com.lorvivel.android.utils.Logger;

public class LocationUpdateTask implements Runnable {
    public final LocationHandlerJob job;
    public final JobParameters params;
    public final LocationSaver handler;

    public LocationUpdateTask(LocationHandlerJob job, LocationSaver handler, JobParameters params) {
        this.job = job;
        this.handler = handler;
        this.params = params;
    }

    @Override
    public void run() {
        Logger.getInstance(job.getApplicationContext())
                .log(
                        Logger.Level.INFO,
                        Logger.Category.JOB_SERVICE,
                        Logger.Type.LOCATION,
                        "LocationHandlerJob",
                        "handleLocationUpdate()",
                        null);
        PersistableBundle extras = params.getExtras();
        LorvivelUtils.saveBatteryLevel(handler.context);
        if (extras != null && extras.containsKey("com.lorvivel.android.location.ACTION_LOCATION_CHANGE")) {
            LocationSnapshot location = LocationSnapshot.fromBundle(
                    extras.getPersistableBundle("com.lorvivel.android.location.ACTION_LOCATION_CHANGE"));
            handler.getLocationTime(location);
            // Absent source extras read as -1. The force-sync extra reads 0 when absent, so only a
            // stored 1 forces a sync.
            int source = extras.getInt("LOCATION_UPDATE_SOURCE", -1);
            boolean forceSync = extras.getInt("com.lorvivel.android.EXTRA_FORCE_SYNC") == 1;
            handler.saveLocation(location, source,
                    extras.getInt("com.lorvivel.android.sync.EXTRA_SYNC_SOURCE", -1), forceSync);
        }
        // Reached whether or not a location was present; false asks the scheduler not to
        // reschedule the job.
        job.jobFinished(params, false);
    }
}
