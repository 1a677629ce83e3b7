package com.lorvivel.android.service;

import android.app.IntentService;
import android.content.Intent;

import com.lorvivel.networkproxy.sync.SyncSource;
import com.lorvivel.networkproxy.sync.SyncType;
import com.lorvivel.internal.SyncManager;

/**
 * Syncs the same types as the scheduled job except MONITORING, and registers no completion
 * callback.
 */
public class SyncSecondaryCollectionsIntentService extends IntentService {
    public SyncSecondaryCollectionsIntentService() {
        super(SyncSecondaryCollectionsIntentService.class.getSimpleName());
    }
    
    public SyncSecondaryCollectionsIntentService(final String s) {
        super(s);
    }
    
    @Override
    public void onHandleIntent(final Intent intent) {
        final SyncType[] syncTypes = { SyncType.DEBUG_LOGS, SyncType.DEVICE_STATE, SyncType.GENERAL_COMMANDS };
        SyncManager.getInstance().syncTypes(getApplicationContext(), false, SyncSource.ScheduledSync, syncTypes);
    }
}
