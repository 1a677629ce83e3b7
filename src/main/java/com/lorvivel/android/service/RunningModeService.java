package com.lorvivel.android.service;

import android.app.IntentService;
import android.content.Intent;

import androidx.annotation.Nullable;

import com.lorvivel.internal.DataCollectionUtils;

public class RunningModeService extends IntentService {

    public RunningModeService() {
        super("RunningModeService");
    }

    @Override
    public void onHandleIntent(@Nullable Intent intent) {
        // This renames the shared worker thread for logging, and the name stays set for later
        // intents.
        Thread.currentThread().setName("RunningModeServiceThread");

        // A missing extra defaults to false.
        boolean isActivityMode = intent.getBooleanExtra("com.lorvivel.EXTRA_RUNNING_MODE",
                false);

        DataCollectionUtils.toggleCoordinator(getApplicationContext(), isActivityMode);
    }
}
