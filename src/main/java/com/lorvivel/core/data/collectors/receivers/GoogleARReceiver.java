package com.lorvivel.core.data.collectors.receivers;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.preference.PreferenceManager;

import androidx.core.app.ActivityCompat;

import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;
import com.lorvivel.android.utils.Logger;
import com.lorvivel.core.data.providers.DataProvider;
import com.lorvivel.core.monitoring.MonitorAction;
import com.lorvivel.core.monitoring.SystemMonitor;
import com.lorvivel.internal.ActivityRecord;
import com.lorvivel.internal.DataCollectionUtils;
import com.lorvivel.internal.DataProviderManager;
import com.lorvivel.internal.RecognitionTable;
import com.lorvivel.internal.StepsDataProvider;
import com.lorvivel.internal.WakeupManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Stores activity-recognition results from Google Play services. The same activity type is stored
 * at most once per minute. Every result is also passed to WakeupManager.
 */
public class GoogleARReceiver extends BroadcastReceiver {

    @TargetApi(Build.VERSION_CODES.KITKAT)
    @Override
    public void onReceive(Context context, Intent intent) {

        // register a new step data provider
        if (DataProviderManager.getInstance().requestData(true, DataProvider.DataType.STEPS) != 0) {
            // Registration happens only when requestData returns nonzero.
            DataProviderManager.getInstance().register(new StepsDataProvider(context.getApplicationContext()));
        }

        // Monitoring starts before the login check, so a logged-out call is still recorded as
        // failed.
        SystemMonitor systemMonitor = new SystemMonitor();
        systemMonitor.begin(MonitorAction.DATA_COLLECTION, SystemMonitor.ActionType.AR);
        Logger logger = Logger.getInstance(context);
        logger.log(Logger.Level.DEBUG, Logger.Category.DATA, Logger.Type.AR,
                "GoogleARReceiver", "onReceive()", intent.getAction());

        if (!DataCollectionUtils.isDataCollectionEnabled(context.getApplicationContext())) {
            logger.log(Logger.Level.WARNING, Logger.Category.DATA, Logger.Type.AR, "GoogleARReceiver", "onReceive()", "User logged out");
            systemMonitor.setFailed("User not logged in", 1234, SystemMonitor.Info.NOT_LOGGED_IN);
            return;
        }
        Context appCtx = context.getApplicationContext();
        ActivityRecord activityRecord = extractActivity(appCtx, intent);
        if (activityRecord != null) {
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
            if (settings.getBoolean("KEY_LOC_GOOGLE_API_CLIENT_FAILED", false) && (ActivityCompat.checkSelfPermission(context.getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
                settings.edit().putBoolean("KEY_LOC_GOOGLE_API_CLIENT_FAILED", true).commit();
            }
            // With no stored time, the default is now, so diff is 0. A first result is then stored
            // only if it differs from the previous type, which defaults to STILL.
            long lastActivityTime = settings.getLong("LAST_ACTIVITY_STORING_TIME", System.currentTimeMillis());
            long tmpTime = System.currentTimeMillis();
            long diff = tmpTime - lastActivityTime;

            int lastActivityDetected = settings.getInt("KEY_LAST_ACTIVITY_DETECTED", DetectedActivity.STILL);
            boolean transition = lastActivityDetected != activityRecord.activityType;

            // store the activity if a minute has passed since the last stored one or the activity type changed
            if (diff >= 60000L || transition) {
                // For example, a diff of 30000 with the same type is skipped, while 60000 or more,
                // or a new type, is stored. The store time is reset only on insert, so skipped
                // results do not extend the window.
                RecognitionTable.getInstance().insertActivity(context.getApplicationContext(), activityRecord);
                systemMonitor.succeed(context, SystemMonitor.Info.COMPLETE);
                settings.edit().putLong("LAST_ACTIVITY_STORING_TIME", System.currentTimeMillis()).apply();
            }

            // save the last detected activity type
            StepsDataProvider.setUserId(context, "AR");
            if(activityRecord.activityType != DetectedActivity.STILL){
                // This is updated for every non-STILL result, whether or not it was stored.
                PreferenceManager.getDefaultSharedPreferences(context).edit().putLong("com.lorvivel.android.KEY_LAST_TIME_NOT_STILL_ACTIVITY_WAS_DETECTED", System.currentTimeMillis()).apply();
            }
            WakeupManager.getInstance().handleWakeupEvent(context.getApplicationContext(), activityRecord);
            // Written for every result, stored or not, so the next transition check compares
            // against the latest detection.
            settings.edit().putInt("KEY_LAST_ACTIVITY_DETECTED", activityRecord.activityType).apply();
        }
    }

    /**
     * This method returns an {@link ActivityRecord} extracted from an Intent, or null if unable to do so.
     *
     * @return An {@link ActivityRecord} instance extracted from an Intent, or null if unable to do so.
     */
    private static ActivityRecord extractActivity(Context context, Intent intent) {
        // Any exception while parsing is logged, and the intent is treated as having no activity.
        try {
            if (!ActivityRecognitionResult.hasResult(intent)) {
                return null;
            }
            ActivityRecognitionResult result = ActivityRecognitionResult.extractResult(intent);
            List<DetectedActivity> activities = result.getProbableActivities();
            DetectedActivity mostProbableActivity = result.getMostProbableActivity();
            ActivityRecord activity = ActivityRecord.create(context, mostProbableActivity.getType(), mostProbableActivity.getConfidence());
            // Alternatives are attached only when there is more than one probable activity.
            if (activities != null && activities.size() > 1) {
                activity.addProbableActivities(activities);
            }
            Logger.log(context, Logger.Level.DEBUG, Logger.Category.DATA, Logger.Type.AR, "GoogleARReceiver", "extractActivity()", activity.startTime + " : " + mostProbableActivity.getType());

            // collect the walking and running sub-activities of an on-foot activity
            if (mostProbableActivity.getType() == DetectedActivity.ON_FOOT) {
                // setSubActivities is called for every ON_FOOT result, with an empty list when no
                // walking or running entry is present.
                ArrayList<ActivityRecord> subActivities = new ArrayList<>();
                if (activities != null) {
                    for (DetectedActivity detectedActivity : activities) {
                        if (detectedActivity.getType() == DetectedActivity.WALKING || detectedActivity.getType() == DetectedActivity.RUNNING) {
                            ActivityRecord subActivityRecord = ActivityRecord.create(context, detectedActivity.getType(), detectedActivity.getConfidence());
                            subActivities.add(subActivityRecord);
                        }
                    }
                }
                activity.setSubActivities(subActivities);
            }
            return activity;
        } catch (Exception e) {
            Logger.getInstance(context).logException(Logger.Level.ERROR, Logger.Category.RECEIVER, "GoogleARReceiver", "extractActivity()", e);
            return null;
        }
    }

}
