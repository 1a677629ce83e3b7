package com.lorvivel.resources.sensors;

/**
 * Ordinals travel in state-alert intents (EXTRA_LORVIVEL_STATE_INFO), so the order is fixed.
 */
public enum SensorType {
    wifi,
    network,
    location,
    bluetooth
}
