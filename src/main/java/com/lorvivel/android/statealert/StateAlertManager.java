/*
 * Handles runtime permission requests and location state alerts. displayPermissionOnFirstStart
 * builds a permission list and passes it to openPermissionDialog, which requests only the ones not
 * yet granted. handleLocationRequest reports whether fine location is usable; when the stored
 * "location_permission_defined" flag is set, it also broadcasts alerts for a missing permission or
 * location turned off. removeNotification schedules a state alert job instead of broadcasting
 * directly. Every path except openPermissionDialog and removeNotification first requires data
 * collection to be enabled.
 */
package com.lorvivel.android.statealert;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;

import com.lorvivel.android.consts.Consts;
import com.lorvivel.android.utils.Logger;
import com.lorvivel.resources.sensors.SensorType;
import com.lorvivel.internal.DataCollectionUtils;
import com.lorvivel.internal.EnvironmentConfig;
import com.lorvivel.internal.LorvivelUtils;
import com.lorvivel.internal.PreferenceStore;

import java.util.ArrayList;

public class StateAlertManager {
    public static StateAlertManager sInstance;

    /**
     * Created on the first call and reused afterward.
     */
    public static StateAlertManager getInstance() {
        if (sInstance == null) {
            sInstance = new StateAlertManager();
        }

        return sInstance;
    }

    private boolean isPermissionAvailable(Context context) {
        // Defaults to false, so until the flag is stored, handleLocationRequest sends no alerts
        // and returns only the permission result.
        SharedPreferences preferenceStore = PreferenceStore.getInstance(context).preferences;
        return preferenceStore.getBoolean("location_permission_defined", false);
    }

    public void displayPermissionOnFirstStart(Activity activity) {
        // With data collection disabled, no dialog is shown.
        if (DataCollectionUtils.isDataCollectionEnabled(activity)) {
            ArrayList<String> permissionList = new ArrayList<>();
            permissionList.add("android.permission.ACCESS_FINE_LOCATION");
            permissionList.add("android.permission.ACCESS_COARSE_LOCATION");
            permissionList.add("android.permission.READ_PHONE_STATE");
            // The staging configuration adds two more permissions to the request.
            if (EnvironmentConfig.useStaging) {
                permissionList.add("android.permission.PROCESS_OUTGOING_CALLS");
                permissionList.add("android.permission.RECORD_AUDIO");
            }

            // Goes through the shared instance, so the request is issued even if this method is
            // called on another instance.
            StateAlertManager.getInstance().openPermissionDialog(activity, permissionList.toArray(new String[0]));
        }
    }

    /**
     * Returns false for a null context or when data collection is off. Otherwise it returns
     * whether fine location is granted, forced to false when the flag is set and location is off.
     * For example, with the flag set, permission granted and location off, it broadcasts a
     * location sensor alert and returns false. With the flag unset and location off, it returns
     * true.
     */
    public boolean handleLocationRequest(Context applicationContext) {
        if (applicationContext == null) {
            return false;
        } else {
            // Switches to the application context so broadcasts and preference reads do not depend
            // on the caller's lifetime.
            applicationContext = applicationContext.getApplicationContext();
            if (!DataCollectionUtils.isDataCollectionEnabled(applicationContext)) {
                Logger.getInstance(applicationContext)
                        .log(Logger.Level.WARNING, Logger.Category.UTILS, Logger.Type.LOCATION, "StateAlertManager", "handleLocationRequest", "User isn't logged in");
                return false;
            } else {
                // A result of 0 is PackageManager.PERMISSION_GRANTED.
                boolean hasLocationPermission = ActivityCompat.checkSelfPermission(applicationContext, "android.permission.ACCESS_FINE_LOCATION") == 0;
                if (isPermissionAvailable(applicationContext)) {
                    if (!hasLocationPermission) {
                        Intent permission = new Intent("com.lorvivel.android.ACTION_LORVIVEL_STATE_ALERT");
                        permission.putExtra("com.lorvivel.android.EXTRA_LORVIVEL_STATE_ALERT", Consts.LorvivelStateAlert.Permission.ordinal());
                        permission.putExtra("com.lorvivel.android.EXTRA_LORVIVEL_STATE_INFO", "android.permission.ACCESS_FINE_LOCATION");
                        ComponentName location = LorvivelUtils.getLorvivelStateReceiver(applicationContext);
                        if (null != location) {
                            permission.setComponent(location);
                        }

                        applicationContext.sendBroadcast(permission);
                    }

                    // Location being off overrides a granted permission, because an update cannot
                    // be obtained either way.
                    if (SensorsManager.getInstance().isLocationDisconnected(applicationContext)) {
                        SensorsManager.getInstance().broadcastSensorState(applicationContext, SensorType.location, false);
                        hasLocationPermission = false;
                    }
                }

                return hasLocationPermission;
            }
        }
    }

    public boolean openPermissionDialog(Activity activity, String[] permissions) {
        // Below API 23 permissions are granted at install time, so there is nothing to request.
        if (Build.VERSION.SDK_INT < 23) {
            return false;
        } else if (permissions != null && permissions.length != 0) {
            ArrayList<String> notGrantedPermissions = new ArrayList<>();

            // Filters the list down to permissions not yet granted, so the system dialog asks only
            // for those.
            for (int i = 0; i < permissions.length; ++i) {
                String permission = permissions[i];
                if (ActivityCompat.checkSelfPermission(activity, permission) != 0) {
                    notGrantedPermissions.add(permission);
                }
            }

            if (!notGrantedPermissions.isEmpty()) {
                // The system reports the user's answer to the activity's
                // onRequestPermissionsResult with request code 1789. A return of true means a
                // request was actually issued.
                ActivityCompat.requestPermissions(activity, notGrantedPermissions.toArray(new String[0]), 1789);
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Packs a Permission alert carrying valueState as its info and the removal flag set to true,
     * and hands it to scheduleStateAlertJob for delivery.
     */
    public void removeNotification(Context context, String valueState) {
        Bundle bundle = new Bundle();
        bundle.putInt("com.lorvivel.android.EXTRA_LORVIVEL_STATE_ALERT", Consts.LorvivelStateAlert.Permission.ordinal());
        bundle.putString("com.lorvivel.android.EXTRA_LORVIVEL_STATE_INFO", valueState);
        bundle.putBoolean("com.lorvivel.android.EXTRA_LORVIVEL_STATE_ALERT_REMOVE_NOTIFICATION", true);
        DataCollectionUtils.scheduleStateAlertJob(context, bundle);
    }
}
