package com.lorvivel.android.service;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import androidx.annotation.RequiresApi;

import com.lorvivel.internal.NetworkDiscover;

/**
 * Job variant of the discovery. The job stays active until the completion broadcast calls
 * jobFinished or the system stops it.
 */
@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class NetworkDiscoverJobService extends JobService {
    public NetworkDiscover networkDiscoverer;
    public BroadcastReceiver completedReceiver;
    public IntentFilter completedFilter;
    @Override
    public boolean onStartJob(JobParameters jobParameters) {
        final JobParameters jobParametersF = jobParameters;

        completedReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if ("lorvivel_network_discover_completed".equalsIgnoreCase(intent.getAction())) {
                    // Passing false means a completed discovery is not rescheduled.
                    jobFinished(jobParametersF, false);
                    try {
                        unregisterReceiver(this);
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        completedFilter = new IntentFilter("lorvivel_network_discover_completed");
        registerReceiver(completedReceiver, completedFilter);

        networkDiscoverer = new NetworkDiscover();
        networkDiscoverer.startDiscover(getApplicationContext());

        // Returning true tells the scheduler that work continues asynchronously until jobFinished
        // is called.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        if (networkDiscoverer!=null && networkDiscoverer.discovering) {
            networkDiscoverer.stopDiscover();
        }

        if (completedReceiver!=null) {
            try {
                // The receiver may already have unregistered itself after completion, which throws
                // IllegalArgumentException here.
                unregisterReceiver(completedReceiver);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }

        // Returning false means a stopped job is not rescheduled.
        return false;
    }
}
