package com.lorvivel.core.data.collectors.receivers;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Build;
import android.os.PersistableBundle;

import com.google.android.gms.location.LocationResult;
import com.lorvivel.android.utils.Logger;
import com.lorvivel.internal.LocationSnapshot;
import com.lorvivel.internal.PreferenceStore;
import com.lorvivel.internal.RemoteConfig;

import java.util.List;

/**
 * Takes the first location of a fused location result. On API 26+ it goes to
 * GoogleLocationReceiverJob, and below that to GoogleLocationReceiverService. Nothing is sent
 * while "location" is blacklisted in the remote configuration.
 */
public class GoogleLocationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.log(context, Logger.Level.DEBUG, Logger.Category.DATA, Logger.Type.LOCATION, "GoogleLocationReceiver", "onReceive()", "Location Received");

        String action = intent.getAction();

        Location location = extractLocationFromIntent(context, intent);
        if (location == null) {
            Logger.log(context, Logger.Level.DEBUG, Logger.Category.DATA, Logger.Type.LOCATION, "GoogleLocationReceiver", "onReceive()", "Location is null");
            return;
        }

        PreferenceStore preferenceStore = PreferenceStore.getInstance(context);
        String json = preferenceStore.getRemoteConfiguration();
        // The remote configuration is re-read from preferences for every location received.
        RemoteConfig cfg = new RemoteConfig(json, context);

        if (cfg.isNotInCollectorsBlackList("location")) {
            // From Android O, background apps are limited in starting services, so the work goes
            // through JobScheduler instead.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                ComponentName serviceComponent = new ComponentName(context, GoogleLocationReceiverJob.class);
                // With a fixed job id, scheduling replaces any pending job that has the same id,
                // so only the newest location is kept.
                JobInfo.Builder builder = new JobInfo.Builder(802160655, serviceComponent);

                PersistableBundle extras = new PersistableBundle();
                // A PersistableBundle cannot hold a Location, so it is converted to a
                // LocationSnapshot bundle. The service path passes the Location itself.
                extras.putPersistableBundle("EXTRA_DATA", LocationSnapshot.fromLocation(location).toBundle());
                extras.putString("EXTRA_ACTION", action);
                builder.setExtras(extras);

                // A zero override deadline lets the job run as soon as possible, whatever its
                // constraints.
                builder.setOverrideDeadline(0L);

                JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
                // If JobScheduler is unavailable, the location is dropped without a log entry.
                if (jobScheduler != null) {
                    jobScheduler.schedule(builder.build());
                }
            } else {
                Intent intent2 = new Intent(context, GoogleLocationReceiverService.class);
                intent2.putExtra("EXTRA_DATA", location);
                intent2.putExtra("EXTRA_ACTION", action);
                context.startService(intent2);
            }
        } else {
            Logger.log(context, Logger.Level.DEBUG, Logger.Category.DATA, Logger.Type.LOCATION, "GoogleLocationReceiver", "onReceive()", "Location is in collectors black list");
        }
    }

    /**
     * This method extracts the first location from the intent.
     *
     * @return The first location, or null if there was no location in the intent.
     */
    private static Location extractLocationFromIntent(Context context, Intent intent) {
        // Exceptions are logged and treated as no location.
        try {
            LocationResult result = LocationResult.extractResult(intent);
            Location location = null;
            if (result != null) {
                List<Location> locations = result.getLocations();
                // Only the first location is used, and later ones in a batched result are dropped.
                if (!locations.isEmpty()) {
                    location = locations.get(0);
                }
            }
            return location;
        } catch (Exception e) {
            Logger.getInstance(context).logException(Logger.Level.ERROR, Logger.Category.RECEIVER, "GoogleLocationReceiver", "extractLocationFromIntent", e);
            return null;
        }
    }
}
