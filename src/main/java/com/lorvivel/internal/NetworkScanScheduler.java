/*
 * Schedules NetworkDiscoverJobService as a periodic job on Lollipop and later, and
 * NetworkDiscoverIntentService through a repeating alarm on older releases. The constructor
 * prepares whichever system service the running API level needs. start replaces any earlier
 * schedule with a fresh one, and stop cancels it by the same job id or by an equal PendingIntent.
 */
package com.lorvivel.internal;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.lorvivel.android.service.NetworkDiscoverIntentService;
import com.lorvivel.android.service.NetworkDiscoverJobService;

/**
 * A class designated to launch a periodic scan for wifi/bluetooth networks.
 */
public class NetworkScanScheduler extends SyncStateBase {
    /**
     * 2 * 60 * 60 * 1000 = 7200000 ms, used both as the job period and as the alarm interval.
     */
    private static final int NETWORK_SCAN_PERIOD = 2 * 60 * 60 * 1000; // 2 hours
    /**
     * Only the alarm path uses this: the first alarm fires 10000 ms after start.
     */
    private static final int FIRST_SCAN_DELAY = 10 * 1000; // 10 sec from now
    private final static int NETWORK_SCAN_REQUEST_ID = 802160658;
    public Context applicationContext;
    public AlarmManager alarmManager;
    public JobScheduler jobScheduler;
    public JobInfo jobInfo;

    /**
     * C'tor
     */
    public NetworkScanScheduler(Context context) {
        applicationContext = context.getApplicationContext();
        // The job runs only while charging and on an unmetered network, and it is persisted across
        // reboots.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            ComponentName serviceName = new ComponentName(applicationContext, NetworkDiscoverJobService.class);
            JobInfo.Builder jobBuilder = new JobInfo.Builder(NETWORK_SCAN_REQUEST_ID, serviceName);
            jobBuilder.setRequiresCharging(true)
                    .setPeriodic(NETWORK_SCAN_PERIOD)
                    .setPersisted(true)
                    .setRequiredNetworkType(JobInfo.NETWORK_TYPE_UNMETERED);
            jobInfo = jobBuilder.build();
        } else {
            alarmManager = (AlarmManager) context.getApplicationContext()
                    .getSystemService(Context.ALARM_SERVICE);

        }
    }

    @Override
    public boolean start() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (jobScheduler != null) {
                // Cancelling before scheduling leaves one job under this id, however often start
                // is called.
                jobScheduler.cancel(NETWORK_SCAN_REQUEST_ID);
                jobScheduler.schedule(jobInfo);
            }
        } else {
            if (alarmManager == null) {
                // Without an alarm service nothing is scheduled, yet start still reports true, as
                // every path here does.
                return true;
            }
            alarmManager.cancel(createScanPendingIntent());
            long scanTime = System.currentTimeMillis() + FIRST_SCAN_DELAY;
            // RTC alarms use wall-clock time and do not wake the device, so a due alarm waits
            // until the device is awake.
            alarmManager.setRepeating(AlarmManager.RTC, scanTime, NETWORK_SCAN_PERIOD, createScanPendingIntent());
        }
        return true;
    }

    @Override
    public void stop() {


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (jobScheduler != null) {
                jobScheduler.cancel(NETWORK_SCAN_REQUEST_ID);
            }
        } else {
            if (alarmManager == null) {
                return;
            }

            alarmManager.cancel(createScanPendingIntent());
        }

    }

    public final PendingIntent createScanPendingIntent() {
        PendingIntent pendingIntent = null;
        if (applicationContext != null) {
            Intent startIntentService = new Intent(applicationContext, NetworkDiscoverIntentService.class);
            startIntentService.putExtra("com.lorvivel.ACTION", "com.lorvivel.SCAN_ACTION");
            // The fixed request code and FLAG_UPDATE_CURRENT give an equal PendingIntent on every
            // call. This lets stop, and start's own cancel, match the alarm set earlier.
            pendingIntent = PendingIntent.getService(applicationContext,
                    27324, startIntentService, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        return pendingIntent;
    }
}
