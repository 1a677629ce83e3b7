package com.lorvivel.android.service;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.os.Build;

import androidx.annotation.RequiresApi;

import com.lorvivel.internal.BackgroundExecutor;
import com.lorvivel.internal.DataCollectionUtils;

/**
 * Applies the running mode from the job extras on a BackgroundExecutor thread instead of the main
 * thread.
 */
@RequiresApi(api = Build.VERSION_CODES.O)
public class RunningModeJob extends JobService {

    @Override
    public boolean onStartJob(final JobParameters params) {
        BackgroundExecutor.getInstance().execute(getApplicationContext(), "RunningModeJobThread", new Runnable() {
            @Override
            public void run() {
                runRunningMode(RunningModeJob.this, params);
            }
        });
        // Returning true keeps the job alive until applyRunningMode calls jobFinished.
        return true;
    }

    public final void applyRunningMode(final JobParameters params) {
        // A missing extra reads as false.
        boolean runningMode = params.getExtras().getBoolean("com.lorvivel.EXTRA_RUNNING_MODE");
        DataCollectionUtils.toggleCoordinator(getApplicationContext(), runningMode);
        jobFinished(params, false);
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // Returning false means a stopped job is not retried.
        return false;
    }

    public static void runRunningMode(RunningModeJob job, final JobParameters params) {
        job.applyRunningMode(params);
    }
}
