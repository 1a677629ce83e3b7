package com.lorvivel.internal;

import android.content.Context;

import com.lorvivel.android.utils.Logger;
import com.lorvivel.networkproxy.sync.SyncSource;
import com.lorvivel.networkproxy.sync.SyncType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Runs sync types: builds one task per type through SyncTaskFactory, skips a type whose task is
 * still running or whose canSync() refuses, and runs the rest on BackgroundExecutor. A finished
 * type stores its time under the type name (read back by SyncTask.isIntervalAllowed). A request's
 * callback is told its uuid when none of its types is still running.
 */
public class SyncManager implements SyncCallback {

    public static SyncManager instance;

    public final SyncTaskFactory taskFactory = new SyncTaskFactory();
    public final Map<SyncType, SyncTask> runningTasks = new HashMap<>();
    public final Map<SyncRequest, Set<SyncType>> pendingRequests = new HashMap<>();
    public Context context;

    public static synchronized SyncManager getInstance() {
        if (instance == null) {
            instance = new SyncManager();
        }
        return instance;
    }

    public void syncTypes(Context context, boolean force, SyncSource source, SyncType[] types) {
        syncRequest(context, source, new SyncRequest(force, null, types));
    }

    public void syncRequest(Context context, SyncSource source, SyncRequest request) {
        List<SyncTask> toRun = new ArrayList<>();
        boolean done;
        synchronized (this) {
            this.context = context.getApplicationContext();
            Set<SyncType> waiting = new HashSet<>();
            for (SyncType type : request.syncTypes) {
                SyncTask current = runningTasks.get(type);
                if (current != null && current.isRunning()) {
                    waiting.add(type);
                    continue;
                }
                SyncTask task = taskFactory.createSyncTask(this.context, type, request.forceSync, source, this);
                if (task == null || !task.canSync()) {
                    continue;
                }
                task.setRequestId(request.uuid);
                runningTasks.put(type, task);
                waiting.add(type);
                toRun.add(task);
            }
            done = waiting.isEmpty();
            if (!done && request.callback != null) {
                pendingRequests.put(request, waiting);
            }
        }
        Logger.log(this.context, Logger.Level.DEBUG, Logger.Category.SYNC_MANAGER, Logger.Type.SYNC, "SyncManager", "syncRequest",
                "source: " + source + " request: " + request.uuid + " tasks: " + toRun.size());
        for (SyncTask task : toRun) {
            task.running = true;
            BackgroundExecutor.getInstance().execute(this.context, task.getTaskName(), task);
        }
        if (done && request.callback != null) {
            request.callback.onUuidReceived(request.uuid);
        }
    }

    @Override
    public void onSyncResult(SyncType syncType, boolean b) {
        onTaskDone(syncType, true);
    }

    @Override
    public void onSyncResultDetailed(SyncType syncType, boolean isSuccess, String errorMsg, int errorCode, boolean isForce) {
        onTaskDone(syncType, isSuccess);
    }

    public void onTaskDone(SyncType syncType, boolean isSuccess) {
        List<SyncRequest> finished = new ArrayList<>();
        synchronized (this) {
            runningTasks.remove(syncType);
            if (isSuccess && context != null) {
                PreferenceStore.getInstance(context).setLongValue(syncType.name(), System.currentTimeMillis());
            }
            Iterator<Map.Entry<SyncRequest, Set<SyncType>>> it = pendingRequests.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<SyncRequest, Set<SyncType>> entry = it.next();
                entry.getValue().remove(syncType);
                if (entry.getValue().isEmpty()) {
                    finished.add(entry.getKey());
                    it.remove();
                }
            }
        }
        for (SyncRequest request : finished) {
            request.callback.onUuidReceived(request.uuid);
        }
    }
}
