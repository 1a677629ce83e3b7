/*
 * Creates the sync task for a SyncType by switching on its ordinal. Both overloads map the same
 * ten ordinals to the same task classes and return null for any other ordinal. The first passes
 * false to the channels, wifi, device state, general commands and user attributes tasks. The
 * second passes the caller's force flag to every task whose constructor takes one.
 */
package com.lorvivel.internal;

import android.content.Context;

import com.lorvivel.networkproxy.sync.SyncSource;
import com.lorvivel.networkproxy.sync.SyncType;
import com.lorvivel.networkproxy.sync.tasks.SilentPushSync;

public class SyncTaskFactory {
    // Cases follow the declaration order of SyncType.
    public SyncTask createSyncTask(Context context, SyncType syncType, SyncSource syncSource, SyncCallback syncCallback) {
        // Because the cases use ordinals, reordering or inserting SyncType constants changes which
        // task is built; for example, ordinal 5 gives a SilentPushSync for ACCESS_POINTS and 6
        // gives one for LOCATION.
        switch (syncType.ordinal()) {
            case 0:
                return new ChannelsSyncTask(context, false, syncSource, syncCallback);
            case 1:
                return new WifiSync(context, false, syncSource, syncCallback);
            case 2:
                return new DebugLogsSync(context, syncSource, syncCallback);
            case 3:
                return new DeviceStateSync(context, false, syncSource, syncCallback);
            case 4:
                return new GeneralCommandsSync(context, false, syncSource, syncCallback);
            case 5:
                return new SilentPushSync(context, syncSource, SilentPushSync.SilentPushSyncType.ACCESS_POINTS, syncCallback);
            case 6:
                return new SilentPushSync(context, syncSource, SilentPushSync.SilentPushSyncType.LOCATION, syncCallback);
            case 7:
                // Monitoring tasks ignore the caller's source and always use SystemMonitoringSync.
                return new MonitoringSync(context, SyncSource.SystemMonitoringSync, syncCallback);
            case 8:
                return new EngagementSync2(context, syncSource, syncCallback);
            case 9:
                return new UserAttributesSyncJob(context, false, syncSource, syncCallback);
            default:
                // Ordinals past 9 return null, so callers must handle a missing task.
                return null;
        }
    }

    /**
     * Same mapping as above, but z also reaches the debug logs, monitoring and engagement tasks;
     * the silent push tasks still take no force flag.
     */
    public SyncTask createSyncTask(Context context, SyncType syncType, boolean z, SyncSource syncSource, SyncCallback syncCallback) {
        switch (syncType.ordinal()) {
            case 0:
                return new ChannelsSyncTask(context, z, syncSource, syncCallback);
            case 1:
                return new WifiSync(context, z, syncSource, syncCallback);
            case 2:
                return new DebugLogsSync(context, z, syncSource, syncCallback);
            case 3:
                return new DeviceStateSync(context, z, syncSource, syncCallback);
            case 4:
                return new GeneralCommandsSync(context, z, syncSource, syncCallback);
            case 5:
                return new SilentPushSync(context, syncSource, SilentPushSync.SilentPushSyncType.ACCESS_POINTS, syncCallback);
            case 6:
                return new SilentPushSync(context, syncSource, SilentPushSync.SilentPushSyncType.LOCATION, syncCallback);
            case 7:
                // As in the other overload, the caller's source is replaced with
                // SystemMonitoringSync.
                return new MonitoringSync(context, z, SyncSource.SystemMonitoringSync, syncCallback);
            case 8:
                return new EngagementSync2(context, z, syncSource, syncCallback);
            case 9:
                return new UserAttributesSyncJob(context, z, syncSource, syncCallback);
            default:
                return null;
        }
    }
}
