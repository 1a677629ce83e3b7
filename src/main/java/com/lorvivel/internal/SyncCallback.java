package com.lorvivel.internal;

import com.lorvivel.networkproxy.sync.SyncType;

/**
 * Receives the end of one sync task: onSyncResult when it ran through, onSyncResultDetailed with
 * the error text and code when it failed.
 */
public interface SyncCallback {
    void onSyncResult(SyncType syncType, boolean b);

    void onSyncResultDetailed(SyncType syncType, boolean isSuccess, String errorMsg, int errorCode, boolean isForce);
}
