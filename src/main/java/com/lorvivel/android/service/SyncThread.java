package com.lorvivel.android.service;

import android.app.job.JobParameters;

import com.lorvivel.networkproxy.sync.SyncSource;
import com.lorvivel.networkproxy.sync.SyncType;
import com.lorvivel.internal.SyncManager;
import com.lorvivel.internal.SyncRequest;

/**
 * JobService callbacks run on the main thread, so logging and sync requests run here instead.
 */
public class SyncThread extends Thread {

    public final JobParameters parameters;
    public final SyncJobService service;

    public SyncThread(SyncJobService service, JobParameters parameters) {
        this.service = service;
        this.parameters = parameters;
    }

    @Override
    public void run() {
        SyncJobService.logDeviceStates(service);

        // The callback passed along ends the job when the sync bundle completes.
        SyncType[] syncTypes = new SyncType[]{SyncType.DEBUG_LOGS, SyncType.DEVICE_STATE, SyncType.GENERAL_COMMANDS, SyncType.MONITORING};
        SyncBundleCallback callback = new SyncBundleCallback(this);
        SyncRequest syncRequest = new SyncRequest(false, callback, syncTypes);
        SyncManager.getInstance().syncRequest(service.getApplicationContext(), SyncSource.ScheduledSync, syncRequest);
    }
}
