package com.lorvivel.android.service;

import android.annotation.TargetApi;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;

import com.lorvivel.android.utils.Logger;
import com.lorvivel.internal.SdkController;

@TargetApi(21)
public class StopCustomStepDetectorServiceWithWakeLock extends JobService {
    /**
     * Work is done synchronously, so false reports the job as already finished.
     */
    public boolean onStartJob(final JobParameters jobParameters) {
        Logger.log(getApplicationContext(), Logger.Level.DEBUG, Logger.Category.JOB_SERVICE, Logger.Type.DEFAULT, StopCustomStepDetectorServiceWithWakeLock.class.getSimpleName(), "onStartJob()", null);
        this.sendBroadcast(new Intent("com.steps.ACTION_STOP_STEP_CUSTOM_START_ANDROID"));
        // The scheduled job is cancelled right after the broadcast, so the switch is asked for
        // only once.
        SdkController.getInstance().cancelScheduled(this, 802160640, null);
        return false;
    }
    
    public boolean onStopJob(final JobParameters jobParameters) {
        Logger.log(getApplicationContext(), Logger.Level.DEBUG, Logger.Category.JOB_SERVICE, Logger.Type.DEFAULT, StopCustomStepDetectorServiceWithWakeLock.class.getSimpleName(), "onStopJob()", null);
        return false;
    }
}
