/*
 * Writes one debug log entry, with category SERVICE, type LOCATION and no message, for each intent
 * on its worker thread, and does nothing else.
 */
package com.lorvivel.android.service;

import android.app.IntentService;
import android.content.Intent;

import com.lorvivel.android.utils.Logger;

/**
 * IntentService that only writes a debug log entry for each delivered intent.
 */
public class ActivityLocationWatchdogIntentService extends IntentService {

    public ActivityLocationWatchdogIntentService() {
        // The simple class name becomes the IntentService worker thread name.
        this(ActivityLocationWatchdogIntentService.class.getSimpleName());
    }

    public ActivityLocationWatchdogIntentService(String name) {
        super(name);
    }

    @Override
    public void onHandleIntent(Intent intent) {
        Logger.log(getApplicationContext(), Logger.Level.DEBUG, Logger.Category.SERVICE, Logger.Type.LOCATION, ActivityLocationWatchdogIntentService.class.getSimpleName(), "onHandleIntent()",
                null);

    }
}
