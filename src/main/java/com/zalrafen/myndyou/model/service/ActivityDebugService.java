/*
 * Shows the most probable detected activity as a debug notification. The subscriber maps each
 * recognition result's activity type to a name and posts it under one fixed notification id.
 * startActivityRecognition feeds that subscriber from a ReactiveLocationProvider stream on the
 * computation scheduler. onStartCommand stops the service as soon as it starts.
 */
package com.zalrafen.myndyou.model.service;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;
import com.zalrafen.myndyou.util.NotificationsUtils;

import pl.charmas.android.reactivelocation.ReactiveLocationProvider;

import rx.Subscriber;
import rx.schedulers.Schedulers;

public class ActivityDebugService extends Service {

    /**
     * Every result is posted with this single id, so each new activity replaces the previous debug
     * notification instead of adding another.
     */
    private static final int FOREGROUND_ID = 12345;

    /**
     * A single subscriber instance lives as long as the service. Errors and completion are
     * ignored, so after a failure the notification simply stops changing.
     */
    private Subscriber<ActivityRecognitionResult> mActivityRecognitionSubscriber = new Subscriber<ActivityRecognitionResult>() {
        @Override
        public void onCompleted() {

        }

        @Override
        public void onError(Throwable e) {

        }

        @Override
        public void onNext(ActivityRecognitionResult activityRecognitionResult) {
            DetectedActivity mostProbableActivity = activityRecognitionResult.getMostProbableActivity();
            // Stays empty for any activity type not listed in the switch, so the notification is
            // then built with an empty name.
            String activityName = "";
            switch (mostProbableActivity.getType()) {
                case DetectedActivity.IN_VEHICLE:
                    activityName = "IN_VEHICLE";
                    break;
                case DetectedActivity.ON_BICYCLE:
                    activityName = "ON_BICYCLE";
                    break;
                case DetectedActivity.ON_FOOT:
                    activityName = "ON_FOOT";
                    break;
                case DetectedActivity.TILTING:
                    activityName = "TILTING";
                    break;
                case DetectedActivity.WALKING:
                    activityName = "WALKING";
                    break;
                case DetectedActivity.RUNNING:
                    activityName = "RUNNING";
                    break;
                case DetectedActivity.STILL:
                    activityName = "STILL";
                    break;
                case DetectedActivity.UNKNOWN:
                    activityName = "UNKNOWN";
                    break;

            }
            // Built by the shared helper and then adjusted to default priority, with the defaults
            // limited to lights, so the system adds no default sound or vibration.
            NotificationCompat.Builder builder = NotificationsUtils.INSTANCE.buildNotification(ActivityDebugService.this, activityName, "Debug",
                    null, "Silent Notifications", "Silent Notifications");
            builder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
            builder.setDefaults(NotificationCompat.DEFAULT_LIGHTS);
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            notificationManager.notify(FOREGROUND_ID, builder.build());
        }
    };

    @Override
    public int onStartCommand(@Nullable Intent intent, int flags, int startId) {
        // stopSelf runs immediately, so the service ends right after starting. START_STICKY
        // matters only if the system kills the process while the service is still running.
        super.onStartCommand(intent, flags, startId);
        stopSelf();
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        throw null;
    }

    /**
     * Requests results with a 0 ms detection interval, does the subscription work on the
     * computation scheduler, and sends each result to the shared subscriber.
     */
    private void startActivityRecognition() {
        new ReactiveLocationProvider(this)
                .getDetectedActivity(0 /*detectionIntervalMillis*/)
                .subscribeOn(Schedulers.computation())
                .subscribe(mActivityRecognitionSubscriber);
    }
}
