/*
 * Counts steps from the default accelerometer. A StepSensorListener receives the sensor events and
 * calls the stepListener callback, which calls the base class's notifyStepsChanged to increment
 * and broadcast the count. The listener is created on the first start, with its sensitivity read
 * from the "sensors" preferences, and is reused on later starts until onDestroy unregisters it.
 */
package com.lorvivel.android.service.stepdetection;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.IBinder;

import androidx.annotation.Nullable;

import com.lorvivel.android.utils.Logger;
import com.lorvivel.internal.StepListener;
import com.lorvivel.internal.StepSensorListener;

public class CustomStepDetectorService extends StepDetectorService {
    /**
     * Bridges sensor-level step detection to the base class's counting and broadcasting.
     */
    public StepListener stepListener = new StepListener() {
        public void onSteps() {
            CustomStepDetectorService.this.notifyStepsChanged();
        }
    };
    public StepSensorListener sensorListener;

    public CustomStepDetectorService() {
    }

    @Override
    public boolean isSensorAvailable() {
        SensorManager sensorManager = (SensorManager) this.getSystemService(SENSOR_SERVICE);
        // Availability means only that a default accelerometer exists; the base handleIntent uses
        // it to choose between starting detection and broadcasting that no sensor is available.
        return sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) != null;
    }

    @Override
    public void startStepsDetection() {
        // The listener and its threshold are set up once, so a changed "sensitivity" preference
        // takes effect only after the service instance is recreated. The default threshold is
        // 10.0.
        if (this.sensorListener == null) {
            this.sensorListener = new StepSensorListener();
            this.sensorListener.stepListeners.add(this.stepListener);
            SharedPreferences preferences = this.getSharedPreferences("sensors", Context.MODE_PRIVATE);
            this.sensorListener.autocorrelationThreshold = preferences.getFloat("sensitivity", 10.0F);
        }

        SensorManager sensorManager = (SensorManager) this.getSystemService(SENSOR_SERVICE);
        Sensor accelerometerSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (Build.VERSION.SDK_INT >= 19) {
            // On API 19 and above, the four-argument overload lets the sensor batch events with up
            // to 10,000,000 microseconds (10 seconds) of report latency.
            sensorManager.registerListener(this.sensorListener, accelerometerSensor, SensorManager.SENSOR_DELAY_NORMAL, 10000000);
        } else {
            // Older versions lack batching, so events are delivered at the normal rate with no
            // latency allowance.
            sensorManager.registerListener(this.sensorListener, accelerometerSensor, SensorManager.SENSOR_DELAY_NORMAL);
        }

        Logger.log(
                this.getApplicationContext(),
                Logger.Level.DEBUG,
                Logger.Category.SERVICE,
                Logger.Type.SENSOR,
                this.getClass().getSimpleName(),
                "startStepsDetection()",
                null
        );
    }

    @Override
    public void onStepCounted() {
    }

    @Override
    public void onDestroy() {
        // Unregisters only if detection was started, because the listener field stays null until
        // then.
        if (this.sensorListener != null) {
            SensorManager sensorManager = (SensorManager) this.getSystemService(SENSOR_SERVICE);
            sensorManager.unregisterListener(this.sensorListener);
        }
        super.onDestroy();
    }

    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        // Clients that bind get a LocalBinder, a subclass of the base class's StepDetectorBinder.
        return new LocalBinder();
    }

    @Override
    public int getDetectorType() {
        // This type appears in the step broadcasts and forms the enable preference key "sensor1".
        return 1;
    }

    public class LocalBinder extends StepDetectorBinder {
        public LocalBinder() {
            super();
        }
    }
}
