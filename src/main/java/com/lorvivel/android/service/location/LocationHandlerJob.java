/*
 * A JobService that moves location handling off the main thread by running a LocationUpdateTask on
 * BackgroundExecutor.
 */
package com.lorvivel.android.service.location;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.os.Build;

import androidx.annotation.RequiresApi;

import com.lorvivel.internal.BackgroundExecutor;
import com.lorvivel.internal.LocationSaver;
import com.lorvivel.internal.LocationUpdateTask;

@RequiresApi(api = Build.VERSION_CODES.O)
public class LocationHandlerJob extends JobService {
    @Override
    public boolean onStartJob(JobParameters jobParameters) {
        LocationSaver locationSaver = new LocationSaver(getApplicationContext());
        LocationUpdateTask task = new LocationUpdateTask(this, locationSaver, jobParameters);
        BackgroundExecutor.getInstance().execute(getApplicationContext(), "LocationHandlerJobThread", task);

        // Returning true tells the system the work continues after this method returns; the job
        // stays active until jobFinished is called, which is why jobParameters goes to the task.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        // Returning false asks the system not to reschedule the job when it is stopped early.
        return false;
    }
}
