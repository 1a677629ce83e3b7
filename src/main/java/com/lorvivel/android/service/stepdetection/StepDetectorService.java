/*
 * Base service for step detectors. handleIntent checks isSensorAvailable and either starts
 * detection, if the per-type "sensor" + type flag is not false, or broadcasts
 * SENSOR_NOT_AVAILABLE. Subclasses call notifyStepsChanged for each step. It increments a running
 * total, broadcasts it within the app's own package, and then calls the onStepCounted hook.
 */
package com.lorvivel.android.service.stepdetection;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.IBinder;

import androidx.annotation.Nullable;

import com.lorvivel.android.service.BaseService;

public abstract class StepDetectorService extends BaseService {
    public int stepCount = 0;

    public StepDetectorService() {
    }

    public abstract boolean isSensorAvailable();

    public abstract void startStepsDetection();

    public abstract void onStepCounted();

    public abstract int getDetectorType();

    @Override
    @Nullable
    public IBinder onBind(@Nullable Intent intent) {
        return new StepDetectorBinder();
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        // The count restarts at zero for each service instance, and onCreate is final so
        // subclasses cannot skip this reset.
        this.stepCount = 0;
    }

    @Override
    public void handleIntent(@Nullable Intent intent) {
        if (this.isSensorAvailable()) {
            int detectorType = this.getDetectorType();
            SharedPreferences prefs = this.getSharedPreferences("sensors", MODE_PRIVATE);
            // For example, type 2 reads "sensor2"; a missing key counts as enabled.
            if (prefs.getBoolean("sensor" + detectorType, true)) {
                this.startStepsDetection();
            }
        } else {
            this.broadcastSensorUnavailable();
        }

    }

    public void notifyStepsChanged() {
        // Incremented before broadcasting, so the first step sends 1 and the third sends 3.
        this.stepCount++;
        Intent intent = new Intent("com.steps.STEPS_CHANGED");
        intent.putExtra("step_detector_type", this.getDetectorType());
        intent.putExtra("num_of_steps", this.stepCount);
        // Limiting the broadcast to this package keeps other apps from receiving step counts.
        intent.setPackage(this.getPackageName());
        this.sendBroadcast(intent);
        this.onStepCounted();
    }

    public void broadcastSensorUnavailable() {
        Intent intent = new Intent("com.steps.SENSOR_NOT_AVAILABLE");
        intent.putExtra("step_detector_type", this.getDetectorType());
        intent.setPackage(this.getPackageName());
        this.sendBroadcast(intent);
    }

    public class StepDetectorBinder extends Binder {
        public StepDetectorBinder() {
        }
    }
}
