package com.lorvivel.android.service;

import com.lorvivel.android.utils.Logger;
import com.lorvivel.internal.UuidCallback;

import java.util.UUID;

/**
 * Ends the scheduled sync job once the sync bundle completes.
 */
public class SyncBundleCallback implements UuidCallback {
    public final SyncThread syncThread;

    public SyncBundleCallback(SyncThread syncThread) {
        this.syncThread = syncThread;
    }

    @Override
    public void onUuidReceived(UUID uuid) {
        Logger.log(syncThread.service.getApplicationContext(), Logger.Level.INFO, Logger.Category.SYNC_MANAGER, Logger.Type.CALLBACK, "SyncJobService", "onStartJob",
                "onSyncBundleComplete: " + uuid);
        // Without this call the job stays active until the system times it out; false asks for no
        // reschedule.
        syncThread.service.jobFinished(syncThread.parameters, false);
    }
}
