/*
 * A JobService that turns a scheduled job's extras into a sync. The "source" string and the
 * "types" array are parsed through SyncHelper, with DelayedSync as the fallback source, and passed
 * to SyncManager as a SyncRequest. The job stays running until the request's UUID callback calls
 * jobFinished.
 */
package com.lorvivel.networkproxy.sync;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.os.Build;
import android.os.PersistableBundle;

import androidx.annotation.RequiresApi;

import com.lorvivel.android.utils.Logger;
import com.lorvivel.internal.SyncHelper;
import com.lorvivel.internal.SyncManager;
import com.lorvivel.internal.SyncRequest;
import com.lorvivel.internal.UuidCallback;

import java.util.UUID;

@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class DelayedSync extends JobService {

    @Override
    public boolean onStartJob (final JobParameters params) {
        PersistableBundle extras = params.getExtras();
        if (extras != null) {
            String sourceStr = extras.getString("source");
            SyncSource source = SyncHelper.parseSyncSource(getApplicationContext(), sourceStr, SyncSource.DelayedSync);
            String[] syncTypes = extras.getStringArray("types");

            SyncType[] types = SyncHelper.parseSyncTypes(getApplicationContext(), syncTypes);

            // Returning false when no types were parsed tells the system the job is already done,
            // so no sync is requested.
            if (types.length == 0) {
                return false;
            }

            UuidCallback callback = new UuidCallback() {
                @Override
                public void onUuidReceived (UUID uuid) {
                    Logger.log(getApplicationContext(), Logger.Level.INFO, Logger.Category.SYNC_MANAGER, Logger.Type.CALLBACK, "DelayedSync", "onStartJob", "onSyncBundleComplete: " + uuid.toString());
                    // false means no reschedule, and the job ends once SyncManager reports the
                    // UUID.
                    jobFinished(params, false);
                }
            };

            SyncRequest syncRequest = new SyncRequest(true, callback, types);
            SyncManager.getInstance().syncRequest(getApplicationContext(), source, syncRequest);

            // true keeps the job alive until jobFinished runs from the callback.
            return true;
        } else {
            Logger.log(getApplicationContext(), Logger.Level.ERROR, Logger.Category.SYNC_MANAGER, Logger.Type.SYNC, "DelayedSync", "onStartJob", "No params to perform the sync");
            return false;
        }
    }

    @Override
    public boolean onStopJob (JobParameters job) {
        // Returning false asks the system not to reschedule a job that is stopped before the
        // callback fires.
        return false;
    }
}
