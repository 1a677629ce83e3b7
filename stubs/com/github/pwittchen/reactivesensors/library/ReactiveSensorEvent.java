// Stand-in for com.github.pwittchen.reactivesensors.library.ReactiveSensorEvent (ReactiveSensors 0.1, rx 1), written from its callers: one reading, or an accuracy change (no SensorEvent).
package com.github.pwittchen.reactivesensors.library;

import android.hardware.SensorEvent;

public class ReactiveSensorEvent {

    private final SensorEvent sensorEvent;

    ReactiveSensorEvent(SensorEvent sensorEvent) {
        this.sensorEvent = sensorEvent;
    }

    public SensorEvent getSensorEvent() {
        return sensorEvent;
    }
}
