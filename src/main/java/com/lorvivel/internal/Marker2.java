package com.lorvivel.internal;

/**
 * Told of each step StepSensorListener detects.
 */
public interface Marker2 {
    void onSteps();
}
