/*
 * Receives the outcome of an engagements upload and passes it to the owning EngagementSync2, using
 * that owner's isForce flag and requestQueue.
 */
package com.lorvivel.internal;

import android.content.Context;

import com.lorvivel.networkproxy.sync.SyncType;

import java.util.List;

public class ServiceInitializer implements ChangeListener {

    /**
     * Shared with the sync task: its requestQueue removes the sent rows, and its result methods
     * finish or continue the sync.
     */
    public final EngagementSync2 owner;
    public final Context context;


    public ServiceInitializer(EngagementSync2 owner, Context context) {

        this.owner = owner;
        this.context = context;
    }

    /**
     * Nothing was stored, so the sync ends here, reporting isForce like the other tasks with no
     * data.
     */
    @Override
    public void onSyncComplete(List<EngagementRecord> engagements) {
        owner.onSyncResult(SyncType.ENGAGEMENTS, owner.isForce);
    }

    /**
     * The sent engagements are deleted, and the next chunk follows until none is left.
     */
    @Override
    public void onSuccess(List<EngagementRecord> engagements) {
        // Rows are removed before onResultSuccess is called, so they are already gone when the
        // owner continues.
        owner.requestQueue.deleteEngagements(context, engagements);
        owner.onResultSuccess(null, null);
    }

    /**
     * The upload failed: reported as a failed sync, so the rows stay and no sync time is stored.
     */
    @Override
    public void onFailed(boolean success) {
        owner.onSyncResultDetailed(SyncType.ENGAGEMENTS, success, "user_engagements upload failed", -1, owner.isForce);
    }
}
