/*
 * Starts a server sync each time its job runs, tagging the sync source by local hour. The
 * UuidCallback receives the sync id once the sync bundle completes; it logs the id and finishes
 * the job without reschedule. onStartJob returns true, so the job stays active until that callback
 * runs.
 */
package com.lorvivel.android.service;

import android.annotation.TargetApi;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.os.Build;

import com.lorvivel.android.utils.Logger;
import com.lorvivel.networkproxy.sync.SyncSource;
import com.lorvivel.internal.DataCollectionUtils;
import com.lorvivel.internal.UuidCallback;
import com.lorvivel.internal.StringUtils;

import java.util.Calendar;
import java.util.UUID;

/**
 * This JobService role is to trigger server sync.
 * Syncs started between 23:00 and 02:00 are reported as night syncs.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class DataSyncJobService extends JobService {
       @Override
    public boolean onStartJob(final JobParameters params) {
            Calendar calendar = Calendar.getInstance();
           int hour = calendar.get(Calendar.HOUR_OF_DAY);
           // Hours 23, 0 and 1 give NightSyncJob, and hours 2 through 22 give DataSyncJobService.
           // For example, 01:59 counts as night and 02:00 does not.
           SyncSource source = (hour >= 23 || hour < 2) ? SyncSource.NightSyncJob : SyncSource.DataSyncJobService;
           // Passes false for the flag that the receiver's explicit sync requests set to true.
           DataCollectionUtils.syncWithServerIfNecessary(getApplicationContext(), false, source, new UuidCallback() {
            @Override
            public void onUuidReceived(UUID syncId) {
                    Logger.log(DataSyncJobService.this.getApplicationContext(), Logger.Level.INFO, Logger.Category.SYNC_MANAGER, Logger.Type.CALLBACK,
                    "DataSyncJobService", "onStartJob", StringUtils.newBuilder("onSyncBundleComplete: ").append(syncId.toString()).toString());

                    // The job ends only from this callback. If the callback never arrives, the job
                    // stays open until the system stops it.
                    DataSyncJobService.this.jobFinished(params, false);
            }
        });

        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // The log line always names DataSyncJobService as the source, even when the run was tagged
        // as a night sync.
        String message = String.format("JobId: %d source: %s ", params.getJobId(),
                SyncSource.DataSyncJobService);

        Logger.log(getApplicationContext(), Logger.Level.DEBUG, Logger.Category.JOB_SERVICE, Logger.Type.SYNC, DataSyncJobService.class.getSimpleName(), "onStopJob()",
                message);

        // False means a job stopped by the system is not rescheduled.
        return false;
    }
}
