package com.zalrafen.myndyou.lorvivel.services;

import android.content.Context;

import com.lorvivel.resources.sensors.SensorType;
import com.lorvivel.android.receiver.BaseStateAlertReceiver;

/**
 * Receives state alerts from the Lorvivel SDK. Every callback here is left empty, so these alerts
 * have no effect.
 */
public class HandleLorvivelStateAlertReceiver extends BaseStateAlertReceiver {

    @Override
    public void onDetectedMissingPermission(Context context, String permission) {
    }

    @Override

    public void onDetectedMissingPermissionAfterUserPressedNeverAskAgain(Context context, String permission) {
    }

    @Override
    public void onSensorStateChanged(Context context, SensorType sensorType, boolean isOn) {
    }
}
