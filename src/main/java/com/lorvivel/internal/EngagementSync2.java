/*
 * Runs the engagements sync as a SyncTask. It picks the day or night interval from the source that
 * launched it. On execute it either hands off to an EngagementSync request, passing this task
 * wrapped in a ServiceInitializer, or it logs, reports the result to the callback and clears
 * running itself when the remote configuration disallows the sync.
 */
package com.lorvivel.internal;

import android.content.Context;

import com.lorvivel.android.utils.Logger;
import com.lorvivel.networkproxy.sync.SyncSource;
import com.lorvivel.networkproxy.sync.SyncType;

public class EngagementSync2 extends SyncTask {

    public EngagementSync requestQueue = new EngagementSync();

    public EngagementSync2(Context context, boolean isForce, SyncSource syncSource, SyncCallback callback) {
        super(context, isForce, syncSource, callback);
    }

    /**
     * Same as the full constructor, with isForce set to false.
     */
    public EngagementSync2(Context context, SyncSource syncSource, SyncCallback callback) {
        super(context, false, syncSource, callback);
    }

    @Override
    public long getSyncInterval() {
        // Only the night sync job uses the night interval; every other source gets the day
        // interval.
        if (source == SyncSource.NightSyncJob) {
            return getNightSyncInterval();
        } else {
            return getDaySyncInterval();
        }
    }

    @Override
    public SyncType getSyncType() {
        return SyncType.ENGAGEMENTS;
    }

    @Override
    public void execute() {

        Context c = context;
        // Each refusal path reports the result and clears running here, because no request is
        // started.
        if (!isConfigAllowed()) {
            Logger.log(c, Logger.Level.WARNING, Logger.Category.NETWORK, Logger.Type.SYNC, "EngagementSync", "syncEngagements",
                    "api/v1.1/logging/user_engagements" + " is restricted on remote configuration");
            callback.onSyncResult(SyncType.ENGAGEMENTS, isForce);
            running = false;
            return;
        } else {

            PreferenceStore storePreference = PreferenceStore.getInstance(context);
            RemoteConfig remoteConfig = new RemoteConfig(storePreference.getRemoteConfiguration(), context);

            // A blacklisted engagements sync is logged and reported done; no request is sent.
            if (remoteConfig.isNotInSyncBlackList("engagements")) {
                // On this path running is left set. The request gets this task wrapped in a
                // ServiceInitializer, along with the task's context and source.
                requestQueue.syncEngagements(c, 50, source, new ServiceInitializer(this, c));
            } else {
                Logger.log(context.getApplicationContext(), Logger.Level.DEBUG, Logger.Category.DATA, Logger.Type.DEFAULT, "EngagementSync", "syncEngagements()",
                        "Doesn't sync engagements according to sync black list");
                callback.onSyncResult(SyncType.ENGAGEMENTS, isForce);
                running = false;
            }
        }
    }

    @Override
    public String getTaskName() {
        return "api/v1.1/logging/user_engagements";
    }
}
