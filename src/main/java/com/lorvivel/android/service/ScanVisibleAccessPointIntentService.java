package com.lorvivel.android.service;

import android.app.IntentService;
import android.content.Intent;

import com.lorvivel.android.utils.Logger;
import com.lorvivel.internal.DataCollectionUtils;
import com.lorvivel.internal.SdkController;

/**
 * Starts the visible access point service supplied by SdkController once the shared 15-minute scan
 * window has passed.
 */
public class ScanVisibleAccessPointIntentService extends IntentService {
    public ScanVisibleAccessPointIntentService() {
        super(ScanVisibleAccessPointIntentService.class.getSimpleName());
    }


    @Override
    public void onHandleIntent(Intent intent) {
        // This uses the same key and 900000 ms window as the scan jobs. This service only reads
        // the timestamp and never writes it.
        boolean shouldScan = DataCollectionUtils.isTimeoutExpired(ScanVisibleAccessPointIntentService.this,
                "KEY_LAST_SCAN_DATA",
                900000L);

        Logger.log(getApplicationContext(), Logger.Level.DEBUG, Logger.Category.SERVICE, Logger.Type.SCAN,
                ScanVisibleAccessPointIntentService.class.getSimpleName(),
                "onHandleIntent()", "should scan: " + shouldScan);

        if (shouldScan) {
            startService(SdkController.getInstance().getVisibleApsIntent(ScanVisibleAccessPointIntentService.this));
        }
    }
}
