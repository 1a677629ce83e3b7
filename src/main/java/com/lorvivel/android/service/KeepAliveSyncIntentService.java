/*
 * Checks whether this package's data collection services are running and revives them. For each
 * intent it lists this package's running services. If any are running besides itself and
 * CoordinatorService, it starts every expected service not found among them. If none are running,
 * or the check throws, it asks SdkController to refresh the collectors instead. Job parameters
 * from the intent are kept so releaseJob can report the job finished to the SDK scheduler, without
 * reschedule.
 */
package com.lorvivel.android.service;

import android.app.ActivityManager;
import android.app.IntentService;
import android.app.job.JobParameters;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.lorvivel.android.utils.Logger;
import com.lorvivel.core.data.foreground.ForegroundService;
import com.lorvivel.internal.LorvivelUtils;
import com.lorvivel.internal.DataCollectionUtils;
import com.lorvivel.internal.SdkController;

import java.util.ArrayList;
import java.util.List;

/**
 * Checks that the other SDK services of this package are running and restarts the missing ones.
 * When none of them is running, data collection is activated again.
 * With target SDK 26 only the CommandService is checked.
 */
public class KeepAliveSyncIntentService extends IntentService {

    /**
     * True from API 21; below that, job parameters are never read.
     */
    public boolean jobSupported = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    public JobParameters jobParameters;

    public KeepAliveSyncIntentService(String name) {
        super(name);
    }

    public final boolean areDataCollectionServicesAlive() {
        // With collection disabled this reports alive, so onHandleIntent skips the refresh.
        if (!DataCollectionUtils.isDataCollectionEnabled(KeepAliveSyncIntentService.this)) {
            // no data collection workaround or sync is required.
            return true;
        }
        boolean servicesExists = false;
        StringBuilder sb = new StringBuilder();
        sb.append("Active Services:\n");
        StringBuilder restartedBuilder = new StringBuilder();
        restartedBuilder.append("Restarted Services:\n");
        ArrayList<ServiceEntry> listOfPossibleServices = new ArrayList<>();

        // CommandService is always expected. When isTargetSdk26 is true, it is the only one.
        listOfPossibleServices.add(new ServiceEntry(CommandService.class.getSimpleName(), new Intent(KeepAliveSyncIntentService.this, CommandService.class)));

        if (!LorvivelUtils.isTargetSdk26(KeepAliveSyncIntentService.this)) {
            listOfPossibleServices.add(new ServiceEntry(InternetConnectivityService.class.getSimpleName(), SdkController.getInstance().getConnectivityIntent(this)));
            listOfPossibleServices.add(new ServiceEntry(ForegroundService.class.getSimpleName(), SdkController.getInstance().getForegroundIntent(this)));
            listOfPossibleServices.add(new ServiceEntry(DeviceIdleService.class.getSimpleName(), SdkController.getInstance().getDeviceIdleIntent(this)));
        }

        try {
            ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            // Integer.MAX_VALUE asks for every entry. From Android 8.0 the platform returns only
            // the caller's own services.
            List<ActivityManager.RunningServiceInfo> services = activityManager.getRunningServices(Integer.MAX_VALUE);
            if (services != null && services.size() > 0) {

                int counter = 0;
                for (ActivityManager.RunningServiceInfo service : services) {
                    // Services of other packages are skipped entirely, both from the log and from
                    // the count.
                    if (service.service.getPackageName().equals(getPackageName())) {
                        String serviceName = service.service.getShortClassName();
                        // The package text is stripped from the name only for the log line;
                        // matching below uses the full short name.
                        sb.append(serviceName.replace("com.lorvivel.android.service", ""))
                                .append("\n");
                        // These two never count and never match. If they are the only ones
                        // running, counter stays 0, and the result is false.
                        if (!(serviceName.endsWith("KeepAliveSyncIntentService") || serviceName.endsWith("CoordinatorService"))) {
                            counter++;
                            for (ServiceEntry entry : listOfPossibleServices) {
                                // Matching is a case-insensitive substring test. For example,
                                // ".service.CommandService" contains "commandservice", so that
                                // entry is marked as found and will not be started below.
                                if (!entry.restarted && serviceName.toLowerCase().contains(entry.name.toLowerCase())) {
                                    entry.restarted = true;
                                }
                            }
                        }
                    }
                }

                // Example, when isTargetSdk26 is false: running CommandService and
                // DeviceIdleService gives counter 2. InternetConnectivityService and
                // ForegroundService are then started, and the method returns true.
                if (counter > 0) {
                    servicesExists = true;
                    for (ServiceEntry entry : listOfPossibleServices) {
                        if (!entry.restarted) {
                            restartedBuilder.append(entry.name).append("\n");
                            startService(entry.intent);
                        }
                    }
                }
            }
        } catch (Exception exception) {
            Logger.logException(getApplicationContext(), Logger.Level.ERROR, Logger.Category.SERVICE, "KeepAliveSyncIntentService",
                    "areDataCollectionServicesAlive()", exception);
            // Any failure while listing or starting counts as not alive, which leads to a refresh.
            servicesExists = false;
        }

        String payload = sb.toString() + restartedBuilder.toString();

        Logger.log(getApplicationContext(), Logger.Level.DEBUG, Logger.Category.SERVICE, Logger.Type.SYNC,
                "KeepAliveSyncIntentService", "areDataCollectionServicesAlive()", payload);

        return servicesExists;
    }

    public final void releaseJob() {
        // Clearing the field prevents a second report, since both onHandleIntent and onDestroy
        // call this.
        if (jobSupported && jobParameters != null) {
            SdkController.getInstance().scheduler.finishJob(jobParameters, false);
            jobParameters = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.log(getApplicationContext(), Logger.Level.DEBUG, Logger.Category.SERVICE, Logger.Type.SYNC, "KeepAliveSyncIntentService", "onDestroy()",
                null);

        releaseJob();
    }

    @Override
    public void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }

        if (jobSupported) {
            // Each intent overwrites the stored parameters; an intent without the extra sets them
            // to null.
            jobParameters = (JobParameters) intent.getParcelableExtra("job_parameters");
        }

        if (!areDataCollectionServicesAlive()) {
            // data collection is not running where it should be running, activate it again
            SdkController.getInstance().refreshCollectors(getApplicationContext());
        }
        // Runs after the check and refresh, so the scheduler is told only once the work is done.
        releaseJob();
    }

    public KeepAliveSyncIntentService() {
        // The simple class name becomes the worker thread name.
        super(KeepAliveSyncIntentService.class.getSimpleName());
    }

    /**
     * An expected service: its name is matched against running services, and its intent starts it.
     * The restarted flag is set when a running match is found, and only entries left false are
     * started.
     */
    public class ServiceEntry {
        public String name;
        public Intent intent;
        public boolean restarted = false;

        public ServiceEntry(String name, Intent intent) {
            this.name = name;
            this.intent = intent;
        }
    }
}
