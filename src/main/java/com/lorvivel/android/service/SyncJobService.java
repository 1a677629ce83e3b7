package com.lorvivel.android.service;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.RequiresApi;

import com.lorvivel.android.utils.Logger;
import com.lorvivel.core.data.foreground.ForegroundService;
import com.lorvivel.internal.DataCollectionUtils;
import com.lorvivel.internal.DeviceStateMonitor;
import com.lorvivel.internal.LorvivelUtils;
import com.lorvivel.internal.PreferenceStore;
import com.lorvivel.internal.SdkController;
import com.lorvivel.internal.SyncHelper;

@RequiresApi(api = 21)
public class SyncJobService extends JobService {

    @Override
    public boolean onStartJob(JobParameters params) {
        Logger.log(getApplicationContext(), Logger.Level.INFO, Logger.Category.SERVICE, Logger.Type.SYNC, "SyncJobService", "onStartJob", null);

        // Six hours, 21,600,000 ms.
        long reactivateIntervalMills = 1000 * 60 * 60 * 6;
        Context context = getApplicationContext();
        // A missing timestamp defaults to now, so the collectors are not re-initialised on the
        // first run.
        long lastDataReactivationTime = PreferenceStore.getInstance(context).preferences.getLong("KEY_LAST_DATA_REACTIVATION", System.currentTimeMillis());
        if(System.currentTimeMillis() - lastDataReactivationTime >= reactivateIntervalMills) {
            SdkController.getInstance().initDataCollectors(context);
        }

        SyncHelper.requestLocationSync(getApplicationContext());
        DeviceStateMonitor.refreshState(getApplicationContext(), 3);
        new SyncThread(this, params).start();
        // True keeps the job running until SyncBundleCallback calls jobFinished from the sync
        // callback.
        return true;
    }

    public static void logDeviceStates(SyncJobService syncJobService) {
        // Logs device states at most once per 3,000,000 ms (50 minutes).
        boolean shouldLog = DataCollectionUtils.isTimeoutExpired(syncJobService.getApplicationContext(), "KEY_LOG_DEVICE_STATE", 3000000L);
        Logger.log(syncJobService.getApplicationContext(), Logger.Level.DEBUG, Logger.Category.JOB_SERVICE, Logger.Type.SYNC, SyncJobService.class.getSimpleName(), "logDeviceStates()", "should log? " + shouldLog);
        if(shouldLog) {
            if(LorvivelUtils.isTargetSdk26(syncJobService)) {
                DataCollectionUtils.logAllDeviceStates(syncJobService);
            } else {
                Intent serviceIntent = new Intent(syncJobService, ForegroundService.class);
                serviceIntent.setAction("com.lorvivel.LOG_ALL_DEVICE_STATES");
                syncJobService.startService(serviceIntent);
            }
        }
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // An interrupted sync is not rescheduled.
        return false;
    }

}
