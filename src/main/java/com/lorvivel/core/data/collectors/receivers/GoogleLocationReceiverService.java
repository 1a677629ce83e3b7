package com.lorvivel.core.data.collectors.receivers;

import android.app.IntentService;
import android.content.Intent;
import android.location.Location;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.lorvivel.android.utils.Logger;
import com.lorvivel.internal.LorvivelUtils;

public class GoogleLocationReceiverService extends IntentService {

    public GoogleLocationReceiverService() {
        super("GoogleLocationReceiverService");
    }

    @Override
    public void onHandleIntent(@Nullable Intent intent) {
        // Intents without a location extra are ignored. An empty or missing action also drops the
        // location, while the job variant reports whatever action it gets.
        if (intent != null && intent.hasExtra("EXTRA_DATA")) {
            Logger.log(this, Logger.Level.INFO, Logger.Category.RECEIVER, Logger.Type.LOCATION, "GoogleLocationReceiverService", "onHandleIntent", null);
            Location location = intent.getParcelableExtra("EXTRA_DATA");
            String action = intent.getStringExtra("EXTRA_ACTION");
            if (!TextUtils.isEmpty(action)) {
                LorvivelUtils.reportLocation(this, action, location);
            }
        }
    }

}
