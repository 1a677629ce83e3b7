package com.lorvivel.internal;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Sensor.TYPE_STEP_COUNTER exists from API 19.
 */
@TargetApi(android.os.Build.VERSION_CODES.KITKAT)
public class StepsCounter extends StepsCollector implements SensorEventListener
{
    public Sensor stepSensor;
    /**
     * Field initializers run after the StepsCollector constructor has returned.
     */
    public SharedPreferences prefs = context.getSharedPreferences("com.lorvivel.steps_prefs", Context.MODE_PRIVATE);

    public StepsCounter(Context context)
    {
        super(context);
    }

    @Override
    public boolean start() {
        SensorManager sensorManager = getSensorManager(context);
        boolean ret = false;
        if (sensorManager != null) {
            // getDefaultSensor returns null without a step counter. registerListener then returns
            // false, which is reported as 2097153.
            stepSensor = sensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER);
            ret = sensorManager.registerListener(this, stepSensor, SensorManager.SENSOR_DELAY_NORMAL);
            if (!ret)
                onFailed(2097153, "Steps Sensor is not enabled.");
        } else {
            onFailed(2097153, "This device is not supporting Steps Sensor");
        }
        return ret;
    }

    @Override
    public void stop() {
        SensorManager sensorManager = getSensorManager(context);
        if (sensorManager != null) {
            if (stepSensor != null) {
                sensorManager.unregisterListener(this, stepSensor);
                // The stop is reported through onFailed with 2097154, and only when a sensor was
                // obtained.
                onFailed(2097154, "Foreground Steps collection stopped/canceled");
            }
        }

    }

    /**
     * Called when sensor values have changed.
     * <p>See {@link SensorManager SensorManager}
     * for details on possible sensor types.
     * <p>See also {@link SensorEvent SensorEvent}.
     * <p/>
     * <p><b>NOTE:</b> The application doesn't own the
     * {@link SensorEvent event}
     * object passed as a parameter and therefore cannot hold on to it.
     * The object may be part of an internal pool and may be reused by
     * the framework.
     *
     * @param event the {@link SensorEvent SensorEvent}.
     */
    @SuppressLint("ApplySharedPref")
    @Override
    public void onSensorChanged(SensorEvent event) {
        // The sensor value is cumulative since the last reboot and comes as a float. The cast
        // drops the fraction.
        int stepsSinceBoot = (int) event.values[0];
        // commit() writes synchronously before storeSteps runs, hence the lint suppression.
        prefs.edit().putInt("KEY_STEPS_SINCE_BOOT", stepsSinceBoot).commit();

        storeSteps(context, this.status);
    }

    /**
     * Called when the accuracy of the registered sensor has changed.  Unlike
     * onSensorChanged(), this is only called when this accuracy value changes.
     * <p/>
     * <p>See the SENSOR_STATUS_* constants in
     * {@link SensorManager SensorManager} for details.
     *
     * @param sensor the sensor whose accuracy changed
     * @param accuracy The new accuracy of this sensor, one of
     *                 {@code SensorManager.SENSOR_STATUS_*}
     */
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

        //do nothing...
    }
}
