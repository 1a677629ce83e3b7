package com.lorvivel.android.service;

import android.app.IntentService;
import android.content.Intent;

import com.lorvivel.networkproxy.sync.SyncSource;
import com.lorvivel.internal.DataCollectionUtils;

/**
 * onHandleIntent runs on the IntentService worker thread.
 */
public class SyncRawDataService extends IntentService {
    public SyncRawDataService() {
        super(SyncRawDataService.class.getSimpleName());
    }

    public SyncRawDataService(final String s) {
        super(s);
    }

    @Override
    public void onHandleIntent(final Intent intent) {
        // A null intent or context skips the sync.
        if(getApplicationContext() != null && intent != null) {
            DataCollectionUtils.syncWithServerIfNecessary(getApplicationContext(), false, SyncSource.DataSyncJobService, null);
        }
    }
}
