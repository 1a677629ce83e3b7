/*
 * Sync-state base for scan collectors that keeps a context. After the base state handling it logs
 * a verbose line when a scan completes, and an error line with the code and message when a scan
 * fails.
 */
package com.lorvivel.internal;

import android.content.Context;

import com.lorvivel.android.utils.Logger;

public abstract class ScanCollectorBase extends SyncStateBase {

    public Context context;

    public ScanCollectorBase(Context context) {
        this.context = context;
    }

    @Override
    public void onCompleted() {
        // super runs first, so the base state is updated before the log line is written.
        super.onCompleted();
        Logger.log(context, Logger.Level.VERBOSE, Logger.Category.DATA, Logger.Type.SCAN, "ScanCollector", "onDataCollected", "Scan completed successfully");
    }

    @Override
    public void onFailed(int errorCode, String errorMessge) {
        super.onFailed(errorCode, errorMessge);
        Logger.log(context, Logger.Level.ERROR, Logger.Category.DATA, Logger.Type.SCAN, "ScanCollector", "onDataCollectionFailed", "code: " + errorCode + " error: " + errorMessge);
    }

}
