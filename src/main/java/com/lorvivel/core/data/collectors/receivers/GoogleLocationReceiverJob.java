package com.lorvivel.core.data.collectors.receivers;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.location.Location;
import android.os.Build;

import androidx.annotation.RequiresApi;

import com.lorvivel.android.utils.Logger;
import com.lorvivel.internal.LocationSnapshot;
import com.lorvivel.internal.LorvivelUtils;

/**
 * Job counterpart of GoogleLocationReceiverService. The location arrives as a LocationSnapshot
 * bundle because job extras are a PersistableBundle, which cannot hold a Location parcelable.
 */
@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class GoogleLocationReceiverJob extends JobService {
    @Override
    public boolean onStartJob(JobParameters params) {
        Logger.log(this, Logger.Level.INFO, Logger.Category.JOB_SERVICE, Logger.Type.LOCATION, "GoogleLocationReceiverJob", "onStartJob", null);
        LocationSnapshot locationSnapshot = LocationSnapshot.fromBundle(params.getExtras().getPersistableBundle("EXTRA_DATA"));
        Location location = locationSnapshot.toLocation();
        String action = params.getExtras().getString("EXTRA_ACTION");
        LorvivelUtils.reportLocation(getApplicationContext(), action, location);

        // All work is done synchronously, so the job is finished here and onStartJob returns
        // false. onStopJob returning false asks for no reschedule.
        jobFinished(params,false);

        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }
}
