/*
 * Schedules JobScheduler jobs that refresh a token before its expiry and that upgrade it, using a
 * fixed job id for RefreshTokenJS and another for UpgradeTokenJS. Every method reads the
 * application context through a SoftReference. When that context has been cleared or no
 * JobScheduler is available, each method does nothing or returns false. schedule and
 * scheduleUpgrade cancel their id before scheduling, and isScheduled and isUpgradeScheduled ask
 * isJobPending about the same two ids.
 */
package com.lorvivel.internal;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;
import android.os.PersistableBundle;

import androidx.annotation.RequiresApi;

import com.lorvivel.core.credential.executors.js.RefreshTokenJS;
import com.lorvivel.core.credential.executors.js.UpgradeTokenJS;

import java.lang.ref.SoftReference;
import java.util.List;

@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class TokenRefreshJobScheduler extends RefreshScheduleBase
{

    /**
     * Only the application context is held, never the context passed in, and the reference can be
     * cleared under memory pressure.
     */
    public SoftReference<Context> appContextRef;


    public TokenRefreshJobScheduler(Context context)
    {
        this.appContextRef = new SoftReference<Context>(context.getApplicationContext());
    }

    @Override
    public void schedule(long expiresAtSeconds)
    {
        Context context = this.appContextRef.get();
        if (context != null)
        {
            Context appContext = context.getApplicationContext();

            JobScheduler jobScheduler = (JobScheduler) appContext.getSystemService(Context.JOB_SCHEDULER_SERVICE);

            if (jobScheduler != null)
            {
                // Milliseconds until expiry. For example, expiresAtSeconds one hour ahead gives
                // about 3600000 ms. On API 24 and later the job then repeats every 3600000 ms with
                // an 1800000 ms flex window; on older versions it repeats every 3540000 ms.
                long diff = (expiresAtSeconds * 1000) - System.currentTimeMillis();

                //replace any existing refresh job with the new expiresAt info
                jobScheduler.cancel(802160656);

                JobInfo.Builder builder = new JobInfo.Builder(802160656,
                                                              new ComponentName(context, RefreshTokenJS.class));
                builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                {
                    builder.setPeriodic(diff, diff / 2);
                }
                else
                {
                    PersistableBundle persistableBundle = new PersistableBundle();
                    // The time this schedule was made is stored in the job's extras, only on
                    // versions below N.
                    persistableBundle.putLong("schedule_timestamp", System.currentTimeMillis());
                    builder.setExtras(persistableBundle);
                    builder.setPeriodic(diff - 60000);
                }

                // Keeps the refresh job across device reboots.
                builder.setPersisted(true);
                jobScheduler.schedule(builder.build());
            }
        }
    }


    @Override
    public boolean isScheduled()
    {
        // Uses the same id that schedule cancels and creates.
        return this.isJobPending(802160656);
    }


    @Override
    public boolean isUpgradeScheduled()
    {
        return this.isJobPending(802160657);
    }


    @Override
    public void scheduleUpgrade()
    {
        Context context = this.appContextRef.get();
        if (context != null)
        {
            Context appContext = context.getApplicationContext();

            JobScheduler jobScheduler = (JobScheduler) appContext.getSystemService(Context.JOB_SCHEDULER_SERVICE);

            if (jobScheduler != null)
            {
                // Cancelling first leaves at most one upgrade job; this one runs once, whenever
                // any network is available.
                jobScheduler.cancel(802160657);

                JobInfo.Builder builder = new JobInfo.Builder(802160657,
                                                              new ComponentName(context, UpgradeTokenJS.class));
                builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);

                jobScheduler.schedule(builder.build());
            }
        }
    }


    @Override
    public void onTokenUpgradeFailed()
    {
        Context context = this.appContextRef.get();
        if (context != null)
        {
            Context appContext = context.getApplicationContext();

            JobScheduler jobScheduler = (JobScheduler) appContext.getSystemService(Context.JOB_SCHEDULER_SERVICE);

            if (jobScheduler != null)
            {

                // Reuses the upgrade id without cancelling it. JobScheduler replaces a pending job
                // that has the same id, so this retry takes its place and runs no sooner than
                // 900000 ms later.
                JobInfo.Builder builder = new JobInfo.Builder(802160657,
                                                              new ComponentName(context, UpgradeTokenJS.class));
                builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
                // minimum latency is a delay, not a point in time
                builder.setMinimumLatency(1000 * 60 * 15);

                jobScheduler.schedule(builder.build());
            }
        }
    }


    @Override
    public void clear()
    {
        Context context = this.appContextRef.get();
        if (context != null)
        {
            Context appContext = context.getApplicationContext();

            JobScheduler jobScheduler = (JobScheduler) appContext.getSystemService(Context.JOB_SCHEDULER_SERVICE);

            if (jobScheduler != null)
            {
                // Only the refresh job is cancelled; a pending upgrade job stays scheduled.
                jobScheduler.cancel(802160656);
            }
        }

    }


    @Override
    public void onBootCompleted()
    {
    }


    //a job counts as pending when a job with this id is scheduled, periodic or one-off
    public final boolean isJobPending(final int jobId)
    {
        Context context = this.appContextRef.get();
        if (context != null)
        {
            Context workContext = context.getApplicationContext();

            JobScheduler jobScheduler = (JobScheduler) workContext.getSystemService(Context.JOB_SCHEDULER_SERVICE);

            if (jobScheduler != null)
            {
                // API 24 and later look the id up directly. Older versions scan this app's pending
                // jobs for a matching id.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                {
                    JobInfo pendingJob = jobScheduler.getPendingJob(jobId);
                    return pendingJob != null;
                }
                List<JobInfo> jobInfoList = jobScheduler.getAllPendingJobs();
                for (JobInfo ji : jobInfoList)
                {
                    if (ji.getId() == jobId)
                    {
                        return true;
                    }
                }
            }
        }
        return false;
    }
}
