package com.lorvivel.networkproxy.sync.tasks;

import android.content.Context;

import com.lorvivel.internal.ChannelsSyncTask;
import com.lorvivel.internal.SyncCallback;
import com.lorvivel.internal.SyncTask;
import com.lorvivel.networkproxy.sync.SyncSource;
import com.lorvivel.networkproxy.sync.SyncType;

/**
 * Sends what a silent push collected (access points or location) right away: a forced channels
 * sync, reported under SILENT_PUSH_A_POINTS or SILENT_PUSH_LOCATION.
 */
public class SilentPushSync extends SyncTask {

    public enum SilentPushSyncType {
        ACCESS_POINTS,
        LOCATION
    }

    public final SilentPushSyncType silentPushSyncType;

    public SilentPushSync(Context context, SyncSource source, SilentPushSyncType silentPushSyncType, SyncCallback callback) {
        super(context, true, source, callback);
        this.silentPushSyncType = silentPushSyncType;
        logTag = "SilentPushSync";
    }

    @Override
    public void execute() {
        new ChannelsSyncTask(context, true, source, this).run();
    }

    @Override
    public SyncType getSyncType() {
        return silentPushSyncType == SilentPushSyncType.ACCESS_POINTS ? SyncType.SILENT_PUSH_A_POINTS : SyncType.SILENT_PUSH_LOCATION;
    }

    @Override
    public long getSyncInterval() {
        return 0;
    }

    @Override
    public String getTaskName() {
        return "SilentPushSync";
    }

    @Override
    public void onSyncResult(SyncType syncType, boolean success) {
        super.onSyncResult(getSyncType(), success);
    }

    @Override
    public void onSyncResultDetailed(SyncType syncType, boolean isSuccess, String errorMsg, int errorCode, boolean z) {
        super.onSyncResultDetailed(getSyncType(), isSuccess, errorMsg, errorCode, z);
    }
}
