/*
 * Base for sync jobs run as Runnables: run marks the task running and calls execute. Each
 * successful result increments chunkIndex and calls execute again, so subclasses send one chunk
 * per call. The task stays running until onSyncResult or onSyncResultDetailed forwards a result to
 * the callback. canSync combines the data collection switch, the remote config rules for the
 * source, and the minimum interval since the last sync, which a forced task skips.
 */
package com.lorvivel.internal;

import android.content.Context;

import com.lorvivel.android.utils.Logger;
import com.lorvivel.networkproxy.sync.SyncSource;
import com.lorvivel.networkproxy.sync.SyncType;
import com.lorvivel.sdk.object.BaseResponseData;

import java.util.UUID;

import org.json.JSONObject;

public abstract class SyncTask implements Runnable, SyncCallback, ResultCallback2 {

    public Context context;
    public String logTag = "SyncTask";
    public boolean isForce;
    public SyncCallback callback;
    public boolean running;
    public SyncSource source;

    /**
     * callback must be non-null, because both result methods forward to it without a check.
     */
    public SyncTask(Context context, boolean isForced, SyncSource source, SyncCallback callback) {
        this.context = context;
        logger = Logger.getInstance(context);
        this.callback = callback;
        // Chunks are numbered from 1, and onChunkSyncCompleted increments the number before each
        // further execute.
        this.chunkIndex = 1;
        this.isForce = isForced;
        this.source = source;
        // Each task gets a random id that appears in toString and so in every log line;
        // setRequestId can replace it.
        requestId = UUID.randomUUID();
        accountId = EnvironmentConfig.getInputApiUrl(context);
        EnvironmentConfig.getApiUrl(context);
    }

    /**
     * Called once per chunk, so an implementation must use chunkIndex or its own state to decide
     * whether to send another chunk or report the final result.
     */
    public abstract void execute();

    public abstract SyncType getSyncType ();

    /**
     * Minimum time in milliseconds between syncs, compared in isIntervalAllowed.
     */
    public abstract long getSyncInterval();

    @Override
    public void onSyncResult(SyncType syncType, boolean b) {
        callback.onSyncResult(syncType, b);
        running = false;
    }

    public abstract String getTaskName();

    public boolean isBackgroundAllowed() {
        return false;
    }

    public long getNightSyncInterval() {
        RemoteConfig remoteConfig = getRemoteConfig();
        long time = remoteConfig.getGlobalInterval("night");
        // -1 means the remote config has no "night" entry; the fallback of 10800000 ms is three
        // hours.
        if (time == -1) {
            Logger.log(remoteConfig.context.getApplicationContext(), Logger.Level.DEBUG, Logger.Category.DEFAULT, Logger.Type.DEFAULT, remoteConfig.logTag, "getAllowedSyncInterval()", "'night' field does not exist in remote config - using default interval: 10800000");
            time = 10800000L;
        } else {
            Logger.log(remoteConfig.context.getApplicationContext(), Logger.Level.DEBUG, Logger.Category.DEFAULT, Logger.Type.DEFAULT, remoteConfig.logTag, "getAllowedSyncInterval()", "'night' interval parameter found, interval time: " + time);
        }
        return time;
    }

    public long getDaySyncInterval() {
        RemoteConfig remoteConfig = getRemoteConfig();
        long time = remoteConfig.getGlobalInterval("day");
        // The same rule applies to "day"; the fallback of 2700000 ms is 45 minutes.
        if (time == -1) {
            Logger.log(remoteConfig.context.getApplicationContext(), Logger.Level.DEBUG, Logger.Category.DEFAULT, Logger.Type.DEFAULT, remoteConfig.logTag, "getAllowedSyncInterval()", "'day' field does not exist in remote config - using default interval: 2700000");
            time = 2700000L;
        } else {
            Logger.log(remoteConfig.context.getApplicationContext(), Logger.Level.DEBUG, Logger.Category.DEFAULT, Logger.Type.DEFAULT, remoteConfig.logTag, "getAllowedSyncInterval()", "'day' interval parameter found, interval time: " + time);
        }
        return time;
    }

    public JSONObject payload;

    public RemoteConfig getRemoteConfig() {

        // Built fresh on each call from the stored configuration, so a changed configuration
        // applies to the next check.
        return new RemoteConfig(PreferenceStore.getInstance(context).getRemoteConfiguration(), context);
    }

    public boolean isConfigAllowed() {

        // The remote config decides per task name, as returned by getTaskName.
        return new RemoteConfig(PreferenceStore.getInstance(context).getRemoteConfiguration(), context).isExposedApiAllowed(getTaskName());
    }

    public final boolean isIntervalAllowed() {
        boolean isIntervalAllowed;
        if(isForce) {
            isIntervalAllowed = true;
        } else {
            PreferenceStore sharedpref = PreferenceStore.getInstance(context);
            // The last sync time is read under the sync type's name. For example, with the last
            // sync at 1,000,000 ms, now at 3,800,000 ms and an interval of 2,700,000 ms, the
            // elapsed 2,800,000 ms meets the interval, so the sync is allowed.
            long lastServerSync = sharedpref.getLongValue(getSyncType().name());
            long nextServerSync = getSyncInterval();
            long interval = System.currentTimeMillis() - lastServerSync;
            isIntervalAllowed = (interval >= nextServerSync); // Should call server
            Logger.log(context, Logger.Level.DEBUG, Logger.Category.SYNC_MANAGER, Logger.Type.SYNC, logTag, "isIntervalAllowed()", this.toString() + " isIntervalAllowed: " + isIntervalAllowed + " interval:" + interval);
        }
        return isIntervalAllowed;
    }

    public boolean isSourceAllowed() {

        boolean isSourceAllowed = new RemoteConfig(PreferenceStore.getInstance(context).getRemoteConfiguration(), context).isSyncSourceAllowed(source);
        // Sync must be enabled and the source rule must hold.
        return new RemoteConfig(PreferenceStore.getInstance(context).getRemoteConfiguration(), context).isSyncEnabled() && isSourceAllowed;
    }

    public Logger logger;
    public int chunkIndex;

    public boolean isRunning() {
        return running;
    }

    public void onChunkSyncCompleted() {
        logger.log(Logger.Level.INFO, Logger.Category.SYNC_MANAGER, Logger.Type.CALLBACK, logTag, "onChunkSyncCompleted()", this.toString() + " chunk: " + chunkIndex);
        chunkIndex++;
        execute();
    }

    public UUID requestId;

    public boolean canSync() {

        // Evaluated left to right with short-circuiting, so the interval check and its log line
        // run only when collection is enabled and the source is allowed.
        return DataCollectionUtils.isDataCollectionEnabled(context) &&
            isSourceAllowed() &&
            isIntervalAllowed();
    }

    public boolean chunkedSync;

    @Override
    public void onResultError(String errMsg, Object arg) {
        logger.log(Logger.Level.ERROR, Logger.Category.NETWORK, Logger.Type.CALLBACK, logTag, "onResultError()", this.toString() + " with error: " + errMsg);
        // Errors are reported with code -1 and the task's force flag, and this path also clears
        // running.
        onSyncResultDetailed(getSyncType(), false, errMsg, -1, isForce);
    }

    @Override
    public void onResultSuccess(BaseResponseData responseData, Object tag) {
        String str = this.toString();
        if (tag != null) {
            str = new StringBuilder(str).append(tag.toString()).toString();
        }
        logger.log(Logger.Level.INFO, Logger.Category.SYNC_MANAGER, Logger.Type.CALLBACK, logTag, " onResultSuccess()", str);
        // Every success counts as a finished chunk and starts the next execute; the tag goes only
        // into the log.
        onChunkSyncCompleted();
    }

    @Override
    public void run() {
        // running is set before execute, so isRunning is already true during the first chunk.
        running = true;
        logger.log(Logger.Level.DEBUG, Logger.Category.SYNC_MANAGER, Logger.Type.SYNC, logTag, "run()", this.toString());
        execute();
    }

    @Override
    public String toString() {
        return new StringBuffer().append(logTag).append(" : ").append(getSyncType()).append(" : ").append(requestId).append(" : Source: ").append(source).append(" : isForce: ").append(isForce).append(" : ").toString();
    }

    @Override
    public void onSyncResultDetailed(SyncType syncType, boolean isSuccess, String errorMsg, int errorCode, boolean z) {

        callback.onSyncResultDetailed(syncType, isSuccess, errorMsg, errorCode, z);
        running = false;
        logger.log(Logger.Level.ERROR, Logger.Category.SYNC_MANAGER, Logger.Type.CALLBACK, logTag, "onSyncFailed()", this.toString() + " with error: " + errorMsg);
    }

    public String accountId;

    public void setRequestId(UUID uuid) {
        this.requestId = uuid;
    }
}
