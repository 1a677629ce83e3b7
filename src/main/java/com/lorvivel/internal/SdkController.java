/*
 * Central singleton that starts and stops the SDK's background work. startSdkServices runs only
 * when collection is allowed and an access token exists. It starts helper services, schedules two
 * periodic syncs through scheduleRepeating (JobScheduler on Lollipop and later, AlarmManager
 * before), registers and starts the data providers, and shows or clears the running-mode
 * notification. stopAll undoes this by cancelling jobs, alarms, providers and the notification.
 * logout also stops the foreground service, clears preferences, network requests, tokens and the
 * database, and disables the manifest components. onAuthenticated enables those components again
 * and then calls startSdkServices.
 */
package com.lorvivel.internal;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.bluetooth.BluetoothManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.DeadObjectException;

import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationManagerCompat;

import com.lorvivel.android.bt.BluetoothStateReceiver;
import com.lorvivel.android.receiver.DeviceStateMonitorReceiver;
import com.lorvivel.android.receiver.LorvivelReceiver;
import com.lorvivel.android.receiver.RunningModeBroadcastReceiver;
import com.lorvivel.android.receiver.ScanRequestReceiver;
import com.lorvivel.android.service.DataSyncJobService;
import com.lorvivel.android.service.DeviceIdleService;
import com.lorvivel.android.service.InternetConnectivityService;
import com.lorvivel.android.service.ScanVisibleAccessPointIntentService;
import com.lorvivel.android.service.SyncJobService;
import com.lorvivel.android.service.SyncRawDataService;
import com.lorvivel.android.service.SyncSecondaryCollectionsIntentService;
import com.lorvivel.android.service.VisibleAccessPointsService;
import com.lorvivel.android.utils.Logger;
import com.lorvivel.core.data.collectors.receivers.AudioHeadsetBroadcastReceiver;
import com.lorvivel.core.data.collectors.receivers.BluetoothBroadcastReceiver;
import com.lorvivel.core.data.collectors.receivers.GoogleARReceiver;
import com.lorvivel.core.data.collectors.receivers.GoogleFenceReceiver;
import com.lorvivel.core.data.collectors.receivers.GoogleLocationReceiver;
import com.lorvivel.core.data.collectors.receivers.PowerBroadcastReceiver;
import com.lorvivel.core.data.collectors.receivers.ScreenBroadcastReceiver;
import com.lorvivel.core.data.foreground.ForegroundService;
import com.lorvivel.core.data.providers.DataProvider;
import com.lorvivel.resources.authentication.AnonymousAuthenticationStateListener;
import com.lorvivel.standalonesdk.R;

import java.util.ArrayList;
import java.util.List;

@RequiresApi(api = 18)
public class SdkController {

    /**
     * Created on the first getInstance call and then reused; the field is public, so it can also
     * be replaced directly.
     */
    public static SdkController instance;

    public JobServiceManager scheduler;

    /**
     * Shared collection settings; GoogleARCollector reads timeoutMillis from here.
     */
    public TimeoutConfig dataCollectors = new TimeoutConfig();

    /**
     * Set by the client when it installs its ExceptionHandler.
     */
    public CrashReportSettings crashReportSettings;

    public SdkController() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Below Lollipop, scheduler stays null.
            scheduler = new JobServiceManager();
        }
    }

    /**
     * Lazily creates the shared controller on first use and returns that same object afterwards.
     */
    public static SdkController getInstance() {
        if (null == instance) {
            instance = new SdkController();
        }
        return instance;
    }

    /******************* Control functions  *******************/
    public void startSdkServices(Context context) throws DeadObjectException, SecurityException {
        // Both conditions must hold. Without an access token nothing is started or scheduled, and
        // the notification is left as it is.
        if (isCollectionAllowed(context) && PreferenceStore.getInstance(context).getAccessToken() != null) {
            // The three services are started directly only when isTargetSdk26 reports false;
            // stopAll applies the same check before stopping them.
            if (!LorvivelUtils.isTargetSdk26(context)) {
                context.startService(getConnectivityIntent(context));
                context.startService(getForegroundIntent(context));
                context.startService(getDeviceIdleIntent(context));
            }

            // Raw-data sync runs every 1,500,000 ms, which is 25 minutes. On Lollipop and later
            // this is job 802160642 running DataSyncJobService and the PendingIntent is ignored.
            // Earlier, the class is null and a repeating alarm fires SyncRawDataService instead.
            scheduleRepeating(context, 802160642, 1500000L,
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? DataSyncJobService.class : null,
                    JobInfo.NETWORK_TYPE_NONE,
                    PendingIntent.getService(context, 0, new Intent(
                            context, SyncRawDataService.class), PendingIntent.FLAG_UPDATE_CURRENT));

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // The secondary sync runs every 3,600,000 ms, which is one hour.
                scheduleRepeating(context, 802160645, 3600000L, SyncJobService.class, JobInfo.NETWORK_TYPE_NONE, null);
            } else {
                PendingIntent pendingIntent = PendingIntent.getService(context, 0, new Intent(
                        context, SyncSecondaryCollectionsIntentService.class), PendingIntent.FLAG_UPDATE_CURRENT);
                // Before Lollipop, jobId -1 is passed because scheduleRepeating uses only the
                // PendingIntent on that path.
                scheduleRepeating(context, -1, 3600000L, null, JobInfo.NETWORK_TYPE_NONE, pendingIntent);
            }

            // Register and start the data providers
            initDataCollectors(context);

            // Show the running mode notification when enabled, otherwise remove it
            PreferenceStore preferenceStore = PreferenceStore.getInstance(context);
            // The running-mode flag defaults to false when the key has never been written.
            boolean isRunnerR5 = preferenceStore.preferences.getBoolean(preferenceStore.appContext.getString(R.string.lorvivel_sdk_key_im_a_runner), false);
            if (isRunnerR5) {
                DataCollectionUtils.showRunningModeNotification(context, isRunnerR5, true);
            } else {
                // Notification id 1 is the same id that stopAll cancels.
                NotificationManagerCompat.from(context).cancel(1);
            }
        }
    }

    public void initDataCollectors(Context context) {
        // The check is repeated here because this public method can also be called on its own, not
        // only from startSdkServices.
        if (isCollectionAllowed(context)) {
            ScanJobProvider scanJobProvider = new ScanJobProvider(context, DataProvider.DataType.BT_WIFI);
            NetworkSyncProvider networkSyncProvider = new NetworkSyncProvider(context, DataProvider.DataType.LOCATION);
            StepsDataProvider stepsDataProvider = new StepsDataProvider(context);
            SimpleDataProvider eventsDataProvider = new SimpleDataProvider(context, DataProvider.DataType.AR);
            AwarenessDataProvider awarenessDataProvider = new AwarenessDataProvider(context);
            FenceDataProvider systemLandmarkProvider = new FenceDataProvider(context);
            NetworkDiscoveryProvider networkDiscoveryProvider = new NetworkDiscoveryProvider(context);

            DataProviderManager providerManager = DataProviderManager.getInstance();
            // All seven providers are registered before startAll, so they are started together in
            // a single pass. ScanJobProvider's start schedules its own periodic scan.
            providerManager.registerAll(scanJobProvider, networkSyncProvider, awarenessDataProvider, stepsDataProvider, eventsDataProvider, systemLandmarkProvider, networkDiscoveryProvider);
            providerManager.startAll();

            PreferenceStore preferenceStore = PreferenceStore.getInstance(context);
            long now = System.currentTimeMillis();
            // Records the time of this reactivation in epoch milliseconds; apply writes it
            // asynchronously.
            preferenceStore.preferences.edit().putLong("KEY_LAST_DATA_REACTIVATION", now).apply();
        }
    }

    public void restartCollection(Context context){
        // From Android O on, the coordinator is scheduled as a job; earlier releases start it as a
        // service. Both calls pass false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            DataCollectionUtils.scheduleCoordinationJob(context, false);
        } else {
            DataCollectionUtils.startCoordinatorService(context, false);
        }
    }

    public void stopAll(Context context) {
        if (!LorvivelUtils.isTargetSdk26(context)) {
            context.stopService(getConnectivityIntent(context));
            context.stopService(getForegroundIntent(context));
            context.stopService(getDeviceIdleIntent(context));
        }

        // On Lollipop and later, every pending job of this app is cancelled, including jobs
        // scheduled outside this class, with one exception.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Cancel all pending jobs except 802160647
            JobScheduler jobScheduler = (JobScheduler) context.getApplicationContext().getSystemService(Context.JOB_SCHEDULER_SERVICE);
            if (jobScheduler != null) {
                List<JobInfo> pendingJobs = jobScheduler.getAllPendingJobs();
                if (!pendingJobs.isEmpty()) {
                    for (JobInfo jobInfo : pendingJobs) {
                        int pendingJobId = jobInfo.getId();
                        // Job 802160647 is the only id left scheduled by this loop.
                        if (pendingJobId != 802160647) {
                            jobScheduler.cancel(pendingJobId);
                        }
                    }
                }
            }
        }

        Intent intent = new Intent(context, SyncRawDataService.class);
        // This PendingIntent is rebuilt with the same target, request code 0 and flag as in
        // startSdkServices, so AlarmManager can match it before Lollipop. On Lollipop and later,
        // cancelScheduled uses only the job id.
        PendingIntent operation = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        cancelScheduled(context, 802160642, operation);

        // stop data collectors/providers
        DataProviderManager.getInstance().clearWith(new ProviderListener(context.getApplicationContext()));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Job 802160645 was already cancelled by the pending-jobs loop above; cancelling a job
            // id that is no longer scheduled has no effect.
            cancelScheduled(context, 802160645, null);
        } else {
            boolean hasBle = false;
            // BLE scan alarms are only cancelled when the device reports the BLE feature and a
            // Bluetooth adapter is actually present.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
                BluetoothManager bluetoothManager = (BluetoothManager) context.getApplicationContext().getSystemService(Context.BLUETOOTH_SERVICE);
                hasBle = bluetoothManager != null && bluetoothManager.getAdapter() != null;
            }

            if (hasBle) {
                // The action, the receiver class and request code 0 together identify the alarm; a
                // PendingIntent built from the same three matches it.
                Intent intent2 = new Intent("com.lorvivel.android.ACTION_SCAN_BLE");
                intent2.setClass(context, ScanRequestReceiver.class);
                PendingIntent operation2 = PendingIntent.getBroadcast(context, 0, intent2, PendingIntent.FLAG_UPDATE_CURRENT);
                cancelScheduled(context, -1, operation2);
            }

            // The visible-access-point scan alarm is cancelled unconditionally, unlike the BLE
            // one.
            Intent intent2 = new Intent("com.lorvivel.android.ACTION_SCAN_VAP");
            intent2.setClass(context.getApplicationContext(), ScanRequestReceiver.class);
            PendingIntent operation2 = PendingIntent.getBroadcast(context.getApplicationContext(), 0, intent2, PendingIntent.FLAG_UPDATE_CURRENT);

            cancelScheduled(context, -1, operation2);

            // This matches the pre-Lollipop secondary-sync alarm set in startSdkServices, which
            // uses the same service, request code 0 and flag.
            PendingIntent pendingIntent = PendingIntent.getService(context, 0, new Intent(
                    context, SyncSecondaryCollectionsIntentService.class), PendingIntent.FLAG_UPDATE_CURRENT);
            cancelScheduled(context, -1, pendingIntent);
        }

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        // Removes the running-mode notification, which startSdkServices may have shown under id 1.
        notificationManager.cancel(1);
    }

    public Intent getDeviceIdleIntent(Context context) {
        return new Intent(context, DeviceIdleService.class);
    }

    public Intent getForegroundIntent(Context context) {
        return new Intent(context, ForegroundService.class);
    }

    public Intent getConnectivityIntent(Context context) {
        return new Intent(context, InternetConnectivityService.class);
    }

    public Intent getVisibleApsIntent(Context context) {
        return new Intent(context, VisibleAccessPointsService.class);
    }

    public final boolean isCollectionAllowed(Context context) {
        // Collection is allowed unless the remote configuration disables it
        PreferenceStore preferenceStore = PreferenceStore.getInstance(context);
        String remoteConfigurationJSON = preferenceStore.getRemoteConfiguration();
        // With no stored remote configuration, collection is allowed; otherwise the parsed
        // configuration's flag decides.
        return remoteConfigurationJSON != null ? new RemoteConfig(remoteConfigurationJSON, context).isDataCollectionEnabled() : true;
    }


    /******************* Access functions  *******************/

    public void logout(Context context) {
        // Stop the foreground service if it is running
        PreferenceStore preferenceStore = PreferenceStore.getInstance(context);
        // The foreground service is stopped only when the preference store reports it as active.
        if (preferenceStore.isLorvivelForeground()) {
            Intent foreground = new Intent(context, ForegroundService.class);
            foreground.setAction("com.lorvivel.START_FOREGROUND");
            foreground.putExtra("activate_foreground", false);
            context.stopService(foreground);
        }

        // Clear preference store
        preferenceStore.clear();
        // Disabled components no longer receive broadcasts; they stay off until onAuthenticated
        // enables them again.
        SdkController.setReceiversEnabled(context, false);

        VolleyHelper volleyHelper = VolleyHelper.getInstance(context);

        // Cancel All Requests + Clear Cache/Queue
        volleyHelper.requestQueue.cancelAll(new RequestQueueFilter(volleyHelper));
        restartCollection(context);
        volleyHelper.requestQueue.getCache().clear();

        // Clear the GCM SharedPreferences synchronously
        SharedPreferences prefs2 = context.getSharedPreferences("GCM_PREFS", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs2.edit();
        edit.clear();
        // commit writes synchronously, so these preferences are already empty before the logout
        // broadcast below goes out.
        edit.commit();

        // Explicit broadcast: Notify Apps user was logged_out
        Intent intent = new Intent("com.lorvivel.android.ACTION_USER_LOGGED_OUT");
        // Setting the component makes the broadcast explicit, delivered only to LorvivelReceiver.
        intent.setComponent(new ComponentName(context, LorvivelReceiver.class));
        intent.putExtra("com.lorvivel.android.AUTHORIZED_APP", context.getPackageName());
        context.sendBroadcast(intent);

        // Clean alarms
        Context appContext = context.getApplicationContext();
        AlarmManager alarmManager = (AlarmManager) appContext.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null) {
            // Each cancel matches only an alarm set with an equal intent and request code 0.
            // Cancelling an alarm that was never set does nothing.
            alarmManager.cancel(PendingIntent.getBroadcast(appContext, 0, new Intent("com.lorvivel.android.ACTION_SYNC_RAW_DATA_POST_AUTHENTICATION"), PendingIntent.FLAG_UPDATE_CURRENT));
            alarmManager.cancel(PendingIntent.getBroadcast(appContext, 0, new Intent("com.lorvivel.android.ACTION_DATA_COLLECTION_ACTIVATION_NEEDED"), PendingIntent.FLAG_UPDATE_CURRENT));
            alarmManager.cancel(PendingIntent.getService(appContext, 0, new Intent(appContext, SyncSecondaryCollectionsIntentService.class), PendingIntent.FLAG_UPDATE_CURRENT));
            alarmManager.cancel(PendingIntent.getService(appContext, 0, new Intent(appContext, SyncRawDataService.class), PendingIntent.FLAG_UPDATE_CURRENT));
            alarmManager.cancel(PendingIntent.getService(appContext, 0, new Intent(appContext, ScanVisibleAccessPointIntentService.class), PendingIntent.FLAG_UPDATE_CURRENT));
        }

        // Clear DB
        AccessTokenHandler sensorSource = LorvivelUtils.createSensorSource(context.getApplicationContext());
        sensorSource.tokenManager.clear();

        // Delete DB after it has been closed
        Uri contentUri = DataCollectionUtils.getContentUri(context);
        // The content provider is asked to close the database first. The returned bundle's
        // CLOSE_DB flag decides whether the file is then deleted.
        Bundle bundle = context.getContentResolver().call(contentUri, "CLOSE_DB", null, null);
        boolean needsToDeleteDB = bundle.getBoolean("CLOSE_DB");
        if (needsToDeleteDB) {
            context.deleteDatabase("lorvivel_db.db");
        }
    }

    public void verifyState(Context context) {
        if (!DataCollectionUtils.isDataCollectionEnabled(context)) {
        }
    }

    /**
     * Called once the push delivered the tokens (LorvivelPushCommandFactory): the receivers are
     * enabled and collection starts. AuthenticationManager has already told the listener the new
     * state.
     */
    public void onAuthenticated(Context context, AnonymousAuthenticationStateListener listener) {
        // The components are enabled first, so they are already on when startSdkServices schedules
        // work.
        setReceiversEnabled(context, true);
        try {
            startSdkServices(context);
        } catch (DeadObjectException | SecurityException e) {
            // Start failures are logged rather than rethrown, so onAuthenticated itself always
            // returns normally.
            Logger.logException(context, Logger.Level.ERROR, Logger.Category.AUTHENTICATION, "SdkController", "onAuthenticated()", e);
        }
    }

    public void broadcastSyncComplete(Context context) {
        // An implicit broadcast that carries this app's package name as an extra.
        Intent intent = new Intent("com.lorvivel.android.ACTION_COMPLETE_SYNC_CALLED");
        intent.putExtra("com.lorvivel.android.EXTRA_PACKAGE", context.getPackageName());
        context.sendBroadcast(intent);
    }

    public void refreshCollectors(Context context) {
        DataCollectionUtils.startCoordinator(context);
    }

    /**
     * On Lollipop and later, any job with jobId is cancelled and replaced by a periodic job for
     * serviceClass with the given network requirement; serviceClass must be non-null there, and
     * pendingIntent is ignored. Earlier releases set a repeating RTC_WAKEUP alarm whose first
     * firing is now and which then repeats every jobInterval ms. A null pendingIntent schedules
     * nothing on that path, and jobId is ignored.
     */
    public static void scheduleRepeating(Context context, int jobId, long jobInterval, Class<?> serviceClass, int networkType, PendingIntent pendingIntent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            JobScheduler jobScheduler = (JobScheduler) context.getApplicationContext().getSystemService(Context.JOB_SCHEDULER_SERVICE);
            if (jobScheduler != null) {
                // Cancelling first means rescheduling the same id replaces the job instead of
                // failing or duplicating it.
                jobScheduler.cancel(jobId);

                JobInfo.Builder builder = new JobInfo.Builder(jobId, new ComponentName(context, serviceClass));
                builder.setRequiredNetworkType(networkType);
                builder.setPeriodic(jobInterval);
                jobScheduler.schedule(builder.build());

            } else {
                Logger.log(context.getApplicationContext(), Logger.Level.ERROR, Logger.Category.DEFAULT, Logger.Type.DEFAULT, "Lorvivel", "activateScheduleTask()", "JobScheduler is Null");
            }
        } else {
            if (null != pendingIntent) {
                try {
                    AlarmManager alarmManager = (AlarmManager) context.getApplicationContext().getSystemService(Context.ALARM_SERVICE);
                    if (alarmManager != null) {
                        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), jobInterval, pendingIntent);
                    }
                } catch (Exception e) {
                    // An alarm failure is printed and logged as a warning and does not propagate
                    // to the caller.
                    e.printStackTrace();
                    Logger.logException(context.getApplicationContext(), Logger.Level.WARNING, Logger.Category.DEFAULT, "Lorvivel", "activateScheduleTask()", e);
                }
            }
        }
    }

    /**
     * Mirrors scheduleRepeating. On Lollipop and later only jobId is used. Earlier, only
     * pendingIntent is used: its alarm is cancelled and the PendingIntent itself is cancelled too,
     * so a later call with an equal intent creates a fresh one.
     */
    public void cancelScheduled(Context context, int jobId, PendingIntent pendingIntent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            jobScheduler.cancel(jobId);
        } else {
            if (pendingIntent != null) {
                AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                alarmManager.cancel(pendingIntent);
                pendingIntent.cancel();
            }
        }
    }

    public void resetState(Context context, String source) {
        // Both calls go through the singleton rather than this instance. The collectors are
        // refreshed through the coordinator before the sync-complete broadcast is sent.
        getInstance().refreshCollectors(context);
        getInstance().broadcastSyncComplete(context);
    }

    /**
     * Switches every listed component between the enabled and disabled states. DONT_KILL_APP keeps
     * the process running through the change, and the package manager keeps the new state across
     * restarts.
     */
    public static void setReceiversEnabled(Context context, boolean enabled) {
        PackageManager packageManager = context.getApplicationContext().getPackageManager();

        List<Class<?>> componentToList = new ArrayList<>(13); // The total number of receivers to be set
        componentToList.add(DeviceStateMonitorReceiver.class);
        componentToList.add(ScanRequestReceiver.class);
        componentToList.add(GoogleARReceiver.class);
        componentToList.add(GoogleLocationReceiver.class);
        componentToList.add(GoogleFenceReceiver.class);
        componentToList.add(AudioHeadsetBroadcastReceiver.class);
        componentToList.add(PowerBroadcastReceiver.class);
        componentToList.add(ScreenBroadcastReceiver.class);
        componentToList.add(BluetoothBroadcastReceiver.class);
        componentToList.add(BluetoothStateReceiver.class);
        componentToList.add(InternetConnectivityService.class);
        componentToList.add(ScanRequestReceiver.class);
        componentToList.add(RunningModeBroadcastReceiver.class);

        for (int index = 0, size = componentToList.size(); index < size; index++) {
            Class<?> componentClass = componentToList.get(index);
            packageManager.setComponentEnabledSetting(new ComponentName(context, componentClass), (enabled ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED), PackageManager.DONT_KILL_APP);
        }
    }
}
