package com.lorvivel.android.service;

import android.app.IntentService;
import android.content.Intent;

import androidx.annotation.Nullable;

import com.lorvivel.internal.DataCollectionUtils;

public class StateAlertService extends IntentService {

    public StateAlertService() {
        super("StateAlertService");
    }

    @Override
    public void onHandleIntent(@Nullable Intent intent) {
        // A null intent is ignored. Extras that are present, or null, are passed through
        // unchanged.
        if(intent == null)
            return;

        DataCollectionUtils.showStateAlertNotification(getApplicationContext(), intent.getExtras());
    }
}
