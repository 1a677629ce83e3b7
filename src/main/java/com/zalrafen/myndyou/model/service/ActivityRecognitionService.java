package com.zalrafen.myndyou.model.service;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.Nullable;

import com.google.android.gms.location.ActivityRecognition;
import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;
import com.zalrafen.myndyou.R;
import com.zalrafen.myndyou.helper.EventsManager;
import com.zalrafen.myndyou.manager.MyndYouPreferences;
import com.zalrafen.myndyou.util.NotificationsUtils;
import com.zalrafen.myndyou.util.Utils;

/**
 * Turns activity recognition results (from play-services, or the debug extras) into the start and
 * stop of drive and walk recordings. A recording starts when its activity's confidence reaches the
 * high threshold and stops when it falls below the low one; a drive stops only after the drive
 * wait delay, and a new drive starts no sooner than the minimum gap after the last one.
 */
public class ActivityRecognitionService extends Service {

    private static final String TAG = "ActivityRecognition";

    public static final String DEBUG_DETECTED_ACTIVITY = "debug_detected_activity";
    public static final String DEBUG_ACTIVITY_CONFIDENCE = "debug_activity_confidence";
    public static final String IS_DEBUG_MODE = "is_debug_mode";

    private static final int FOREGROUND_ID = 1338;

    private MyndYouPreferences mPrefs;
    private PendingIntent mActivityUpdatesIntent;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * RecordingService.ActivityType of the recording this service started, or NO_ACTIVITY.
     */
    private int mRecordingType = RecordingService.NO_ACTIVITY;
    private long mLastDriveEnd;
    private boolean mDriveStopPending;
    private final Runnable mStopDrive = () -> {
        mDriveStopPending = false;
        stopRecording();
    };

    @Override
    public void onCreate() {
        super.onCreate();
        mPrefs = MyndYouPreferences.getInstance(getApplicationContext());
        startForeground(FOREGROUND_ID,
                NotificationsUtils.INSTANCE.buildForegroundNotification(
                        getString(R.string.activity_recognition),
                        getString(R.string.app_name),
                        this,
                        "Silent Notifications",
                        "Silent Notifications"));
        requestActivityUpdates();
    }

    private void requestActivityUpdates() {
        Intent intent = new Intent(this, ActivityRecognitionService.class);
        // Play services adds the result to the intent, so it must stay mutable.
        int flags = PendingIntent.FLAG_UPDATE_CURRENT
                | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE : 0);
        mActivityUpdatesIntent = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? PendingIntent.getForegroundService(this, 0, intent, flags)
                : PendingIntent.getService(this, 0, intent, flags);
        try {
            ActivityRecognition.getClient(this)
                    .requestActivityUpdates(mPrefs.getRecognitionInterval() * 1000L, mActivityUpdatesIntent)
                    .addOnFailureListener(e -> Log.w(TAG, "activity updates unavailable: " + e.getMessage()));
        } catch (RuntimeException e) {
            // No Google Play services on this host: only the debug extras drive the recordings.
            Log.w(TAG, "activity updates unavailable: " + e.getMessage());
        }
    }

    @Override
    public int onStartCommand(@Nullable Intent intent, int flags, int startId) {
        if (intent != null) {
            if (intent.getBooleanExtra(IS_DEBUG_MODE, false)) {
                int type = intent.getIntExtra(DEBUG_DETECTED_ACTIVITY, DetectedActivity.UNKNOWN);
                int confidence = intent.getIntExtra(DEBUG_ACTIVITY_CONFIDENCE, 0);
                onActivityDetected(type, confidence,
                        type == DetectedActivity.IN_VEHICLE ? confidence : 0,
                        type == DetectedActivity.WALKING || type == DetectedActivity.ON_FOOT ? confidence : 0);
            } else if (ActivityRecognitionResult.hasResult(intent)) {
                ActivityRecognitionResult result = ActivityRecognitionResult.extractResult(intent);
                DetectedActivity mostProbable = result.getMostProbableActivity();
                onActivityDetected(mostProbable.getType(), mostProbable.getConfidence(),
                        result.getActivityConfidence(DetectedActivity.IN_VEHICLE),
                        Math.max(result.getActivityConfidence(DetectedActivity.WALKING),
                                result.getActivityConfidence(DetectedActivity.ON_FOOT)));
            }
        }
        return START_STICKY;
    }

    private void onActivityDetected(int type, int confidence, int driveConfidence, int walkConfidence) {
        mPrefs.setLastRecordedActivity(type);
        mPrefs.setCurrentActivityConfidence(confidence);
        // A type whose monitoring is off counts as not detected.
        if (!mPrefs.getMonitoringApproved(MyndYouPreferences.KEY_MONITOR_DRIVING)) {
            driveConfidence = 0;
        }
        if (!mPrefs.getMonitoringApproved(MyndYouPreferences.KEY_MONITOR_WALKING)) {
            walkConfidence = 0;
        }

        if (mRecordingType == RecordingService.ActivityType.Driving) {
            if (driveConfidence >= mPrefs.getDriveProbabilityLow()) {
                cancelDriveStop();
            } else if (!mDriveStopPending) {
                mDriveStopPending = true;
                mHandler.postDelayed(mStopDrive, mPrefs.getDriveWaitDelay() * 1000L);
            }
        } else if (driveConfidence >= mPrefs.getDriveProbabilityHigh()) {
            if (System.currentTimeMillis() - mLastDriveEnd >= mPrefs.getDriveMinTimeGap() * 1000L) {
                startRecording(RecordingService.ActivityType.Driving, DetectedActivity.IN_VEHICLE);
            }
        } else if (mRecordingType == RecordingService.ActivityType.Walking) {
            if (walkConfidence < mPrefs.getWalkProbabilityLow()) {
                stopRecording();
            }
        } else if (walkConfidence >= mPrefs.getWalkProbabilityHigh()) {
            startRecording(RecordingService.ActivityType.Walking, DetectedActivity.WALKING);
        }
    }

    private void cancelDriveStop() {
        mDriveStopPending = false;
        mHandler.removeCallbacks(mStopDrive);
    }

    private void startRecording(int activityType, int detectedActivity) {
        EventsManager.getInstance().fireEvent("Activity detected: " + detectedActivity, 3, getBaseContext());
        mRecordingType = activityType;
        Intent intent = new Intent(this, RecordingService.class);
        intent.putExtra(RecordingService.ACTIVITY_TYPE, activityType);
        intent.putExtra(RecordingService.SERVICE_FUNCTION, RecordingService.RecordsServiceFunction.START_RECORDING);
        intent.putExtra(RecordingService.LAST_DETECTED_ACTIVITY, detectedActivity);
        Utils.startServiceIfNeed(intent, this);
    }

    private void stopRecording() {
        EventsManager.getInstance().fireEvent("Activity ended: " + mRecordingType, 3, getBaseContext());
        if (mRecordingType == RecordingService.ActivityType.Driving) {
            mLastDriveEnd = System.currentTimeMillis();
        }
        Intent intent = new Intent(this, RecordingService.class);
        intent.putExtra(RecordingService.ACTIVITY_TYPE, mRecordingType);
        intent.putExtra(RecordingService.SERVICE_FUNCTION, RecordingService.RecordsServiceFunction.STOP_RECORDING_AND_SAVE);
        mRecordingType = RecordingService.NO_ACTIVITY;
        Utils.startServiceIfNeed(intent, this);
    }

    @Override
    public void onDestroy() {
        cancelDriveStop();
        if (mActivityUpdatesIntent != null) {
            try {
                ActivityRecognition.getClient(this).removeActivityUpdates(mActivityUpdatesIntent);
            } catch (RuntimeException e) {
                Log.w(TAG, "removeActivityUpdates: " + e.getMessage());
            }
        }
        super.onDestroy();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
