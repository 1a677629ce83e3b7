/*
 * Reacts to device and package broadcasts, but only while data collection is enabled. Boot and
 * own-package-upgrade actions reset cached preferences and restore step collection, foreground
 * mode and the token manager. Package removal and replacement are handled inline, while every
 * other action, boot actions included, is forwarded to ForegroundService as LOG_DEVICE_STATE.
 * MY_PACKAGE_REPLACED passes through both the boot block and the replacement branch, so it is
 * handled twice over.
 */
package com.lorvivel.android.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.annotation.RequiresApi;

import com.lorvivel.android.consts.Consts;
import com.lorvivel.android.service.CommandService;
import com.lorvivel.core.data.foreground.ForegroundService;
import com.lorvivel.core.data.providers.DataProvider;
import com.lorvivel.internal.CommandBuilder;
import com.lorvivel.internal.DataCollectionUtils;
import com.lorvivel.internal.DataProviderManager;
import com.lorvivel.internal.LorvivelUtils;
import com.lorvivel.internal.PreferenceStore;
import com.lorvivel.internal.SdkController;
import com.lorvivel.internal.StepsDataProvider;

/**
 * Returns without acting for a null intent or while data collection is disabled.
 */
@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
public class DeviceStateMonitorReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }

        Context appContext = context.getApplicationContext();

        if (!DataCollectionUtils.isDataCollectionEnabled(appContext)) {
            return;
        }

        String actionName = intent.getAction();
        // Set only by the final else branch, so with a null action nothing at all runs after the
        // collection check.
        boolean handledByService = false;

        if (actionName != null) {
            if (actionName.equalsIgnoreCase(Intent.ACTION_BOOT_COMPLETED) || actionName.equalsIgnoreCase(Intent.ACTION_LOCKED_BOOT_COMPLETED) || actionName.equalsIgnoreCase(Intent.ACTION_MY_PACKAGE_REPLACED)) {
                // The fence preferences are cleared with commit, which writes before continuing,
                // while the steps preferences use apply, which writes in the background.
                context.getSharedPreferences("com_lorvivel_fence_prefs", Context.MODE_PRIVATE).edit().clear().commit();
                context.getSharedPreferences("com.lorvivel.steps_prefs", Context.MODE_PRIVATE).edit().clear().apply();
                // Steps are requested directly only when Lorvivel is not enabled.
                if (!LorvivelUtils.isLorvivelEnabled(context)) {
                    final DataProviderManager dataProviderManager = DataProviderManager.getInstance();
                    dataProviderManager.register(new StepsDataProvider(context.getApplicationContext()));
                    dataProviderManager.requestData(true, DataProvider.DataType.STEPS);
                }
                PreferenceStore prefs = PreferenceStore.getInstance(context);
                // Restores foreground mode only when the stored flag says it was on.
                if (prefs.isLorvivelForeground()) {
                    LorvivelUtils.setForegroundService(true, context);
                }

                // The token manager hears only about a normal boot, not about a locked boot or an
                // upgrade.
                if (actionName.equalsIgnoreCase(Intent.ACTION_BOOT_COMPLETED)) {
                    LorvivelUtils.createSensorSource(context.getApplicationContext()).tokenManager.onBootCompleted();
                }

                if (actionName.equalsIgnoreCase(Intent.ACTION_MY_PACKAGE_REPLACED)) {
                    try {
                        // Records an upgradeApp state with a fixed version string and the onChange
                        // source; any exception is printed and swallowed.
                        DataCollectionUtils.logDeviceStateValues(context, CommandBuilder.buildStateValues("upgradeApp", "5.6.10", Consts.Source.onChange.name()));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            // EXTRA_REPLACING is true when the package is being updated rather than uninstalled,
            // and that case skips logging all device states.
            if (actionName.equalsIgnoreCase(Intent.ACTION_PACKAGE_REMOVED)) {
                if (!intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
                    DataCollectionUtils.logAllDeviceStates(context);
                }
            } else if (actionName.equalsIgnoreCase(Intent.ACTION_PACKAGE_REPLACED) || actionName.equalsIgnoreCase(Intent.ACTION_MY_PACKAGE_REPLACED)) {
               try {
                    PreferenceStore prefs = PreferenceStore.getInstance(context);
                    if(prefs.preferences.contains("DELETE_DB_NEEDED")){
                        prefs.edit().remove("DELETE_DB_NEEDED").apply();
                    }
                    // Everything is stopped before it is restarted, so the restart begins from a
                    // clean set of services and jobs.
                    SdkController.getInstance().stopAll(context);
                    SdkController.getInstance().startSdkServices(context);
                    // after stopAll, which cancels the pending jobs
                    if (actionName.equalsIgnoreCase(Intent.ACTION_MY_PACKAGE_REPLACED)) {
                        Intent upgradeCommand = new Intent(context, CommandService.class);
                        upgradeCommand.putExtra("com.lorvivel.android.EXTRA_COMMAND", 56);
                        DataCollectionUtils.scheduleCommand(context.getApplicationContext(), upgradeCommand);
                    }

                    String data = intent.getDataString();
                    // The data string names the replaced package, e.g.
                    // package:com.google.android.gms. When it matches, an activation broadcast to
                    // LorvivelReceiver is set for one minute later; request code 0 with
                    // FLAG_UPDATE_CURRENT makes repeated updates replace one pending alarm.
                    if (data != null && data.contains("com.google.android.gms")) {
                        Intent gmsVersionChangedIntent = new Intent("com.lorvivel.android.ACTION_DATA_COLLECTION_ACTIVATION_NEEDED");
                        gmsVersionChangedIntent.setComponent(new ComponentName(context, LorvivelReceiver.class));
                        PendingIntent gmsVersionChangedPendingIntent = PendingIntent.getBroadcast(context.getApplicationContext(), 0, gmsVersionChangedIntent,
                                PendingIntent.FLAG_UPDATE_CURRENT);

                        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

                        final int ONE_MINUTE_WAIT = 60 * 1000;
                        alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + ONE_MINUTE_WAIT, gmsVersionChangedPendingIntent); // run it in 1 minute
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            else {
                handledByService = true;
            }
        }

        // The forwarded intent carries the original extras plus the action under
        // EXTRA_ACTION_NAME. When isTargetSdk26 is true the service is not started, so the action
        // is dropped.
        if (handledByService) {
            final Intent deviceStateServiceIntent = new Intent(appContext, ForegroundService.class);

            deviceStateServiceIntent.setAction("com.lorvivel.LOG_DEVICE_STATE");
            deviceStateServiceIntent.putExtras(intent);
            deviceStateServiceIntent.putExtra("com.lorvivel.EXTRA_ACTION_NAME", intent.getAction());
            if (!LorvivelUtils.isTargetSdk26(context)) {
                appContext.startService(deviceStateServiceIntent);
            }
        }
    }
}
