/*
 * An IntentService that gets the Logger instance for the application context in onCreate and hands
 * each delivered intent to an empty onHandleIntent.
 */
package com.lorvivel.android.service.activity;

import android.app.IntentService;
import android.content.Intent;

import com.lorvivel.android.utils.Logger;

import java.util.ArrayList;

public class ActivityRecognitionIntentService extends IntentService {
    public ActivityRecognitionIntentService() {
        // The superclass name argument names the worker thread after this class's simple name.
        super(ActivityRecognitionIntentService.class.getSimpleName());
        System.currentTimeMillis();
        new ArrayList<>();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.getInstance(this.getApplicationContext());
    }

    @Override
    public void onHandleIntent(Intent intent) {
    }
}
