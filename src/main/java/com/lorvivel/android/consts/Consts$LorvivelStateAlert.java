package com.lorvivel.android.consts;

/**
 * Ordinals follow declaration order: None is 0, Permission 1, Sensor 2.
 */
public enum Consts$LorvivelStateAlert {
    None,
    Permission,
    Sensor
}
