package com.lorvivel.android.receiver;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.PersistableBundle;

import com.lorvivel.android.service.RunningModeJob;

/**
 * Receives the running-mode notification button from API 26 on. The RunningModeService intent
 * arrives in the RUNNING_MODE_INTENT extra; its running-mode flag is applied by RunningModeJob,
 * since a background service may not be started from here.
 */
public class RunningModeBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || !"com.lorvivel.ACTION_RUNNING_MODE".equals(intent.getAction())) {
            return;
        }
        Intent serviceIntent = intent.getParcelableExtra("RUNNING_MODE_INTENT");
        if (serviceIntent == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            JobScheduler jobScheduler = (JobScheduler) context.getApplicationContext().getSystemService(Context.JOB_SCHEDULER_SERVICE);
            if (jobScheduler != null) {
                JobInfo.Builder builder = new JobInfo.Builder(802160648, new ComponentName(context, RunningModeJob.class));
                builder.setOverrideDeadline(0);
                PersistableBundle extras = new PersistableBundle();
                extras.putBoolean("com.lorvivel.EXTRA_RUNNING_MODE", serviceIntent.getBooleanExtra("com.lorvivel.EXTRA_RUNNING_MODE", false));
                builder.setExtras(extras);
                jobScheduler.schedule(builder.build());
            }
        } else {
            context.startService(serviceIntent);
        }
    }
}
