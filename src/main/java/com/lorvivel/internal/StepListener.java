package com.lorvivel.internal;

/**
 * Told of each step StepSensorListener detects.
 */
public interface StepListener {
    void onSteps();
}
