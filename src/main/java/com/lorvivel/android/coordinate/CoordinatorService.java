package com.lorvivel.android.coordinate;

import android.app.IntentService;
import android.content.Intent;

import androidx.annotation.Nullable;

import com.lorvivel.internal.DataCollectionUtils;

/**
 * IntentService handles intents one at a time on its worker thread.
 */
public class CoordinatorService extends IntentService {

    public CoordinatorService() {
        super(CoordinatorService.class.getSimpleName());
    }

    @Override
    public void onHandleIntent(@Nullable Intent intent) {
        Thread.currentThread().setName("CoordinatorServiceThread");
        // If the extra is missing, the coordinator is started. Passing false stops it.
        boolean coordinate = intent.getBooleanExtra("com.lorvivel.COORDINATION_ACTION", true);

        DataCollectionUtils.startOrStopCoordinator(getApplicationContext(), coordinate);
    }
}
