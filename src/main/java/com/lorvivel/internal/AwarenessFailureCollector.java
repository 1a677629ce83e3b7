/*
 * Its only real work is handling failures. On construction it opens a system monitor action for
 * awareness data collection. When a task fails, it records the failure on that monitor, signals
 * onFailed with a data collection code and logs the exception; start and stop do no work.
 */
package com.lorvivel.internal;

import android.content.Context;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnFailureListener;
import com.lorvivel.android.utils.Logger;
import com.lorvivel.core.monitoring.MonitorAction;
import com.lorvivel.core.monitoring.SystemMonitor;

public class AwarenessFailureCollector extends SyncStateBase implements OnFailureListener {

    public Context context;

    public SystemMonitor monitor;

    public AwarenessFailureCollector(Context context) {
        this.context = context;
        // The monitor action starts in the constructor, so a later failure is recorded against
        // this action.
        this.monitor = new SystemMonitor();
        this.monitor.begin(MonitorAction.DATA_COLLECTION, SystemMonitor.ActionType.AWARENESS);
    }

    @Override
    public void onFailure(@NonNull Exception exc) {
        this.monitor.failAndRecord(this.context, exc.getMessage(), 0, SystemMonitor.Info.CONNECT);
        // data collection error code
        onFailed(2097153, exc.getMessage());
        Logger.logException(this.context, Logger.Level.ERROR, Logger.Category.DATA, "AwarenessCollector", "onFailure()", exc);
    }

    @Override
    public void stop() {
    }

    @Override
    public boolean start() {
        return true;
    }
}
