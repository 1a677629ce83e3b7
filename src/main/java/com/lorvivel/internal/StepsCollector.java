/*
 * A step counter collector whose start always returns false and whose stop does nothing; its
 * completion and failure hooks just log after calling the base class. The static storeSteps turns
 * the running steps-since-boot count in shared preferences into per-minute step records.
 * getSensorManager hands out the sensor service only on devices that have a step counter.
 */
package com.lorvivel.internal;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.SensorManager;
import android.os.Build;

import com.lorvivel.android.utils.Logger;

/**
 * Collects data from the step counter sensor
 */
public class StepsCollector extends SyncStateBase {

    public String status = "UNKNOWN";

    public Context context;

    public StepsCollector(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    public boolean start() {
        return false;
    }

    @Override
    public void stop() {
    }

    @Override
    public void onCompleted() {
        super.onCompleted();
        Logger.log(context, Logger.Level.VERBOSE, Logger.Category.DATA, Logger.Type.SCAN, "StepsCollector",
                "onDataCollected", "Scan completed successfully");
    }

    @Override
    public void onFailed(int status, String message) {
        super.onFailed(status, message);
        Logger.log(context, Logger.Level.ERROR, Logger.Category.DATA, Logger.Type.SCAN, "StepsCollector",
                "onDataCollectionFailed", "code: " + status + " error: " + message);
    }

    @SuppressLint("ApplySharedPref")
    public static void storeSteps(Context context, String source) {
        context = context.getApplicationContext();
        SharedPreferences p = context.getSharedPreferences("com.lorvivel.steps_prefs", Context.MODE_PRIVATE);
        long time = System.currentTimeMillis();
        long lastStoredTime = p.getLong("KEY_LAST_STEPS_STORING_TIME", 0);
        // Runs only when at least 60000 ms have passed since the last insert. The time is saved
        // only when a record is written.
        if (time - lastStoredTime >= 60000L) {
            int stepsSinceBoot = p.getInt("KEY_STEPS_SINCE_BOOT", 0);
            // On first use the baseline defaults to the current count, so the difference is 0 and
            // nothing is recorded.
            int lastSteps = p.getInt("KEY_LAST_STEPS_COUNTER_STORED", stepsSinceBoot);
            int stepsToStore = stepsSinceBoot - lastSteps;
            // The baseline is updated even when nothing is inserted, so a negative difference
            // after the count drops simply resets it. For example, baseline 1150 and count 1200
            // store 50, and the new baseline is 1200.
            p.edit().putInt("KEY_LAST_STEPS_COUNTER_STORED", stepsSinceBoot).commit();

            if (lastSteps != 0 && stepsToStore > 0) {
                p.edit().putLong("KEY_LAST_STEPS_STORING_TIME", time).commit();
                // round down to the start of the minute
                time = (time / 60000L) * 60000L;
                StepsLoggingHandler.getInstance().insertStepRecord(
                        context, time, stepsToStore, 0, source);
                WakeupManager.getInstance().onStepsChanged(context, stepsToStore);
                DeviceStateMonitor.refreshState(context, 1);
            }
        }
    }

    public static SensorManager getSensorManager(Context context) {

        // Get an instance of the SensorManager
        context = context.getApplicationContext();
        SensorManager sm = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        // Returns null below KitKat or when the device lacks the step counter feature.
        if (sm != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT &&
                context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_SENSOR_STEP_COUNTER)) {
            return sm;
        }
        return null;
    }
}
