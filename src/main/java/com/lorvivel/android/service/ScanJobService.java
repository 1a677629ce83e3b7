package com.lorvivel.android.service;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;
import android.os.Build;

import androidx.annotation.RequiresApi;

import com.lorvivel.android.utils.Logger;
import com.lorvivel.internal.BluetoothWifiLogCollector;
import com.lorvivel.internal.Callback;
import com.lorvivel.internal.DataCollectionUtils;
import com.lorvivel.internal.DeviceStateMonitor;
import com.lorvivel.internal.LorvivelUtils;
import com.lorvivel.internal.PreferenceStore;
import com.lorvivel.internal.StepsDataProvider;
import com.lorvivel.internal.SyncHelper;

/**
 * Job variant of the remote device scan. It finishes through the collector callback.
 */
@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class ScanJobService extends JobService {

    @Override
    public void onCreate(){
        super.onCreate();
    }

    @Override
    public boolean onStartJob(final JobParameters params) {
        // Location sync is requested on every start, even when the scan is skipped below.
        SyncHelper.requestLocationSync(getApplicationContext());

        Callback callback = new Callback() {
            @Override
            public void onComplete() {
                jobFinished(params, false);
            }
        };

        BluetoothWifiLogCollector collector = new BluetoothWifiLogCollector(getApplicationContext(), callback);

        if (collector.isCollecting()) {

            Logger.log(getApplicationContext(), Logger.Level.WARNING, Logger.Category.DATA, Logger.Type.SCAN,
                    "ScanJobService", "onStartJob", "Remote devices scanning in process");
            // Returning false ends the job at once because another scan already owns the
            // collectors.
            return false;
        }

        DeviceStateMonitor.refreshState(getApplicationContext(), 3);

        // 900000 ms is 15 minutes measured from the time stored under KEY_LAST_SCAN_DATA.
        boolean shouldScan = DataCollectionUtils.isTimeoutExpired(getApplicationContext(),
                "KEY_LAST_SCAN_DATA",
                900000L);

        Logger.log(getApplicationContext(), Logger.Level.DEBUG, Logger.Category.JOB_SERVICE, Logger.Type.SCAN,
                ScanJobService.class.getSimpleName(),
                "onStartJob()", " shouldScan = " + shouldScan);

        StepsDataProvider.setUserId(this, "SCAN");
        if (shouldScan) {
            // The keep-alive service is started only when the app does not target SDK 26.
            if(!LorvivelUtils.isTargetSdk26(getApplicationContext())){
                Intent intent = new Intent(getApplicationContext(), KeepAliveSyncIntentService.class);
                getApplicationContext().startService(intent);
            }
            // The result of startCollectors becomes the job's result. True keeps the job running
            // until the callback calls jobFinished.
            return collector.startCollectors();
        }

        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        if(!LorvivelUtils.isTargetSdk26(getApplicationContext())) {
            Intent intent = new Intent(getApplicationContext(), KeepAliveSyncIntentService.class);
            getApplicationContext().stopService(intent);
        }

        PreferenceStore store = PreferenceStore.getInstance(getApplicationContext());
        long current = System.currentTimeMillis();
        // The last scan time is stored here when the job is stopped, so the 15-minute window
        // restarts from that moment.
        store.preferences.edit().putLong("KEY_LAST_SCAN_DATA", current).apply();

        Logger.log(getApplicationContext(), Logger.Level.DEBUG, Logger.Category.JOB_SERVICE, Logger.Type.SCAN,
                "ScanJobService",
                "onStopJob()", null);

        return false;
    }
}
