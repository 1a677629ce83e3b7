package com.lorvivel.android.service;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.os.Build;
import android.os.Bundle;

import androidx.annotation.RequiresApi;

import com.lorvivel.internal.BackgroundExecutor;
import com.lorvivel.internal.DataCollectionUtils;

/**
 * Job variant of StateAlertService. It runs the notification off the main thread.
 */
@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class StateAlertJob extends JobService {

    @Override
    public boolean onStartJob(final JobParameters params) {
        BackgroundExecutor.getInstance().execute(getApplicationContext(), "StateAlertJobThread", new Runnable() {
            @Override
            public void run() {
                runStateAlert(StateAlertJob.this, params);
            }
        });
        // Returning true keeps the job alive until applyStateAlert calls jobFinished.
        return true;
    }

    /**
     * Must happened on background thread
     */
    public final void applyStateAlert(final JobParameters jobParameters) {
        // The job extras are a PersistableBundle, and they are copied into a Bundle for the
        // notification helper.
        Bundle bundle = new Bundle();
        bundle.putAll(jobParameters.getExtras());
        DataCollectionUtils.showStateAlertNotification(getApplicationContext(), bundle);
        // Passing false means a shown alert is not rescheduled.
        jobFinished(jobParameters, false);
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // Returning false means a stopped job is not retried.
        return false;
    }

    public static void runStateAlert(StateAlertJob job, final JobParameters params) {
        job.applyStateAlert(params);
    }
}
