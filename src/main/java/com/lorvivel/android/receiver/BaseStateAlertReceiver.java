/*
 * Receives state-alert broadcasts and dispatches them by alert type: missing permission or changed
 * sensor state. Both paths act only while data collection is enabled. Stored preferences then
 * decide whether the SDK handles the alert itself, by scheduling a state-alert job with the
 * intent's extras, or hands it to one of the abstract callbacks a subclass implements. Any other
 * alert type is ignored.
 */
package com.lorvivel.android.receiver;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;

import com.lorvivel.android.consts.Consts;
import com.lorvivel.android.statealert.SensorsManager;
import com.lorvivel.android.utils.Logger;
import com.lorvivel.internal.DataCollectionUtils;
import com.lorvivel.internal.PreferenceStore;
import com.lorvivel.internal.StringUtils;
import com.lorvivel.resources.sensors.SensorType;

public abstract class BaseStateAlertReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

        // The alert type travels as an enum ordinal, so reordering Consts.LorvivelStateAlert breaks
        // matching with senders. A missing extra falls back to None and is ignored.
        int app_stateAlert = intent.getIntExtra("com.lorvivel.android.EXTRA_LORVIVEL_STATE_ALERT", Consts.LorvivelStateAlert.None.ordinal());

        // Alert types other than Permission and Sensor, including the None fallback, fall through
        // and do nothing.
        if (app_stateAlert == Consts.LorvivelStateAlert.Permission.ordinal()) {
            parseMissingPermission(context, intent);
        } else if (app_stateAlert == Consts.LorvivelStateAlert.Sensor.ordinal()) {
            parseSensorStatusChanged(context, intent);
        }
    }

    /**
     * The check is on ACCESS_FINE_LOCATION whatever permission name the extra carries; that name
     * is only logged and passed to callbacks. LORVIVEL_HANDLES_STATE_ALERT (default false) picks
     * between the SDK path and onDetectedMissingPermission. On the SDK path,
     * SHOULD_DISPLAY_PERMISSION_LOCATION_DIALOG (default true) picks between scheduling the job
     * and the never-ask-again callback.
     */
    private void parseMissingPermission(Context context, Intent intent) {
        String permission = intent.getStringExtra("com.lorvivel.android.EXTRA_LORVIVEL_STATE_INFO");

        boolean isUserLoggedIn = DataCollectionUtils.isDataCollectionEnabled(context);

        if (isUserLoggedIn && ActivityCompat.checkSelfPermission(context, ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            if (PreferenceStore.getInstance(context).preferences.getBoolean("LORVIVEL_HANDLES_STATE_ALERT", false)) {
                if (PreferenceStore.getInstance(context).preferences.getBoolean("SHOULD_DISPLAY_PERMISSION_LOCATION_DIALOG", true)) {
                    Logger.log(context.getApplicationContext(), Logger.Level.DEBUG, Logger.Category.RECEIVER, Logger.Type.DEFAULT, "BaseStateAlertReceiver", "parseMissingPermission()",
                            StringUtils.concat("Display permission dialog: ", permission));
                    startAlertService(context, intent);
                } else {
                    Logger.log(context.getApplicationContext(), Logger.Level.DEBUG, Logger.Category.RECEIVER, Logger.Type.DEFAULT, "BaseStateAlertReceiver", "parseMissingPermission()",
                            StringUtils.concat("Wont show permission dialog: ", permission));
                    onDetectedMissingPermissionAfterUserPressedNeverAskAgain(context, permission);
                }
            } else {
                Logger.log(context.getApplicationContext(), Logger.Level.DEBUG, Logger.Category.RECEIVER, Logger.Type.DEFAULT, "BaseStateAlertReceiver", "parseMissingPermission()",
                        StringUtils.concat("Call onDetectedMissingPermission with ", permission));
                onDetectedMissingPermission(context, permission);
            }
        } else {
            // Reached when collection is disabled or the permission is granted; only the second
            // case is logged, so the message always prints true.
            if (isUserLoggedIn) {
                Logger.log(context.getApplicationContext(), Logger.Level.DEBUG, Logger.Category.RECEIVER, Logger.Type.DEFAULT, "BaseStateAlertReceiver", "parseMissingPermission()",
                        "User logged in = " + isUserLoggedIn + " or/and permission already granted");
            }
        }
    }

    /**
     * The sensor is identified by an int in EXTRA_LORVIVEL_STATE_INFO, defaulting to -1.
     * sensor_state_alert (default false) picks between scheduling the SDK job and calling
     * onSensorStateChanged.
     */
    private void parseSensorStatusChanged(Context context, Intent intent) {

        Logger logger = Logger.getInstance(context.getApplicationContext());
        boolean isUserLoggedIn = DataCollectionUtils.isDataCollectionEnabled(context);
        // Stays empty when collection is disabled; it is used only in log text.
        String sensorName = "";
        if (!isUserLoggedIn) {
            logger.log(Logger.Level.DEBUG, Logger.Category.RECEIVER, Logger.Type.DEFAULT, "BaseStateAlertReceiver", "parseSensorStatusChanged()", "user not logged in");
        } else {
            sensorName = SensorsManager.getInstance().getSensorName(intent.getIntExtra("com.lorvivel.android.EXTRA_LORVIVEL_STATE_INFO", -1));

            if (PreferenceStore.getInstance(context).preferences.getBoolean("sensor_state_alert", false)) {
                logger.log(Logger.Level.DEBUG, Logger.Category.RECEIVER, Logger.Type.DEFAULT, "BaseStateAlertReceiver", "parseSensorStatusChanged()",
                        StringUtils.concat(sensorName, " disabled, lorvivel handles it"));
                startAlertService(context, intent);
            } else {
                logger.log(Logger.Level.DEBUG, Logger.Category.RECEIVER, Logger.Type.DEFAULT, "BaseStateAlertReceiver", "parseSensorStatusChanged()",
                        StringUtils.concat(sensorName, " disabled, lorvivel doesn\'t handling it"));

                // The same extra is read again to map the index to a SensorType for the callback.
                SensorType sensorType = SensorsManager.getInstance().getSensorType(intent.getIntExtra("com.lorvivel.android.EXTRA_LORVIVEL_STATE_INFO", -1));
                // EXTRA_LORVIVEL_STATE_ALERT_REMOVE_NOTIFICATION, default false, is passed as the
                // callback's showStateAlertNotification argument.
                onSensorStateChanged(context, sensorType, intent.getBooleanExtra("com.lorvivel.android.EXTRA_LORVIVEL_STATE_ALERT_REMOVE_NOTIFICATION", false));
            }
        }
    }

    /**
     * Called when fine location is missing and the SDK is not set to handle state alerts.
     */
    public abstract void onDetectedMissingPermission(Context context, String permission);

    /**
     * Called when the SDK handles state alerts but the stored dialog flag is false.
     */
    public abstract void onDetectedMissingPermissionAfterUserPressedNeverAskAgain(Context context, String permission);

    /**
     * Called when a sensor alert arrives and sensor_state_alert is false.
     */
    public abstract void onSensorStateChanged(Context context, SensorType sensorType, boolean showStateAlertNotification);

    /**
     * Passes the whole extras bundle, including the alert type and info, to a scheduled
     * state-alert job.
     */
    private void startAlertService(Context context, Intent intent) {
        DataCollectionUtils.scheduleStateAlertJob(context, intent.getExtras());
    }


}
