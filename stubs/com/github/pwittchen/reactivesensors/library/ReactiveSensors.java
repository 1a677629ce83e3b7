// Stand-in for com.github.pwittchen.reactivesensors.library.ReactiveSensors (ReactiveSensors 0.1, rx 1), written from its callers: rx 1 Observables over SensorManager listeners.
package com.github.pwittchen.reactivesensors.library;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import rx.Observable;
import rx.subscriptions.Subscriptions;

public class ReactiveSensors {

    private final SensorManager sensorManager;

    public ReactiveSensors(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    public boolean hasSensor(int sensorType) {
        return sensorManager.getDefaultSensor(sensorType) != null;
    }

    /** Registers a listener at SENSOR_DELAY_NORMAL on subscription and unregisters it on unsubscription. */
    public Observable<ReactiveSensorEvent> observeSensor(int sensorType) {
        return Observable.create(subscriber -> {
            Sensor sensor = sensorManager.getDefaultSensor(sensorType);
            if (sensor == null) {
                subscriber.onError(new IllegalStateException("Sensor with id = " + sensorType + " is not available on this device"));
                return;
            }
            SensorEventListener listener = new SensorEventListener() {
                @Override
                public void onSensorChanged(SensorEvent event) {
                    subscriber.onNext(new ReactiveSensorEvent(event));
                }

                @Override
                public void onAccuracyChanged(Sensor changed, int accuracy) {
                    subscriber.onNext(new ReactiveSensorEvent(null));
                }
            };
            sensorManager.registerListener(listener, sensor, SensorManager.SENSOR_DELAY_NORMAL);
            subscriber.add(Subscriptions.create(() -> sensorManager.unregisterListener(listener, sensor)));
        });
    }
}
