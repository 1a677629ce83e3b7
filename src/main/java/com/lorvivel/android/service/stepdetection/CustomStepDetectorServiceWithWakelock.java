/*
 * Extends accelerometer step detection with a partial wake lock that keeps the CPU running while
 * detection is active. On devices where LorvivelUtils reports a step detector and the API is 21 or
 * higher, it also asks SdkController to schedule StopCustomStepDetectorServiceWithWakeLock
 * repeatedly. stopStepsDetection unregisters the listener and releases the lock, and onDestroy
 * calls it.
 */
package com.lorvivel.android.service.stepdetection;

import android.content.Context;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.PowerManager;

import com.lorvivel.android.service.StopCustomStepDetectorServiceWithWakeLock;
import com.lorvivel.android.utils.Logger;
import com.lorvivel.internal.LorvivelUtils;
import com.lorvivel.internal.SdkController;

public class CustomStepDetectorServiceWithWakelock extends CustomStepDetectorService {
    public PowerManager.WakeLock wakeLock = null;

    public CustomStepDetectorServiceWithWakelock() {
    }

    @Override
    public void startStepsDetection() {
        super.startStepsDetection();
        // The lock is created once and reused across start calls.
        if (this.wakeLock == null) {
            PowerManager pm = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
            // Without reference counting, one release undoes any number of acquires.
            this.wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, CustomStepDetectorServiceWithWakelock.class.getName());
            this.wakeLock.setReferenceCounted(false);
        }

        // Acquired with no timeout, so it is held until stopStepsDetection releases it.
        this.wakeLock.acquire();
        if (LorvivelUtils.hasStepDetector(this) && Build.VERSION.SDK_INT >= 21) {
            // The arguments are passed as given; the scheduled component is the one that stops
            // this service.
            SdkController.getInstance().scheduleRepeating(this, 802160640, 900000L, StopCustomStepDetectorServiceWithWakeLock.class, 0, null);
        }

    }

    public void stopStepsDetection() {
        SensorManager sensorManager = (SensorManager) this.getSystemService(SENSOR_SERVICE);
        sensorManager.unregisterListener(this.sensorListener);
        Logger.log(this.getApplicationContext(),
                Logger.Level.DEBUG,
                Logger.Category.SERVICE,
                Logger.Type.SENSOR,
                CustomStepDetectorServiceWithWakelock.class.getSimpleName(),
                "stopStepsDetection()",
                null
        );

        // Any exception from release is caught and ignored, so onDestroy still completes.
        try {
            if (this.wakeLock != null) {
                this.wakeLock.release();
            }
        } catch (Exception e) {
        }

    }

    @Override
    public void onDestroy() {
        // The superclass already unregisters the listener when it is set; stopStepsDetection then
        // unregisters again, logs and releases the wake lock.
        super.onDestroy();
        this.stopStepsDetection();
    }

    @Override
    public int getDetectorType() {
        // Selects the enable preference key "sensor2" and tags this detector's broadcasts.
        return 2;
    }
}
