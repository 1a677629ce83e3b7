/*
 * Logs job start and stop at debug level under category JOB_SERVICE and type AR, and does no other
 * work.
 */
package com.lorvivel.android.service;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.os.Build;

import androidx.annotation.RequiresApi;

import com.lorvivel.android.utils.Logger;

/**
 * Job service that only writes a debug log entry when it is started or stopped.
 */

@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class ActivityLocationWatchdogJobService extends JobService {

    @Override
    public boolean onStartJob(JobParameters params) {
        Logger.log(getApplicationContext(), Logger.Level.DEBUG, Logger.Category.JOB_SERVICE, Logger.Type.AR, ActivityLocationWatchdogJobService.class.getSimpleName(), "onStartJob()",
                null);

        // Returning false tells JobScheduler the work is already done, so jobFinished is never
        // needed for this job.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        Logger.log(getApplicationContext(), Logger.Level.DEBUG, Logger.Category.JOB_SERVICE, Logger.Type.AR, ActivityLocationWatchdogJobService.class.getSimpleName(), "onStopJob()",
                null);
        // Returning false asks the system not to reschedule a job that was stopped early.
        return false;
    }
}
