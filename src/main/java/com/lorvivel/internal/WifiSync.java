package com.lorvivel.internal;

import android.content.Context;

import com.lorvivel.android.utils.Logger;
import com.lorvivel.networkproxy.sync.SyncSource;
import com.lorvivel.networkproxy.sync.SyncType;

public class WifiSync extends WifiSyncTaskBase {
    @Override
    public SyncType getSyncType() {
        return SyncType.WIFI;
    }

    @Override
    public String getTaskName() {
        return "api/logging/wifi";
    }

    public WifiSync(Context context, boolean z, SyncSource syncSource, SyncCallback syncCallback) {
        super(context, z, syncSource, syncCallback);
        // The same tag is used in the skip message below.
        this.logTag = "VapSync";
    }

    @Override
    public void execute() {
        // accountId is prepended directly with no separator added. For example, "abc" gives
        // "abcapi/logging/wifi".
        String str = this.accountId + "api/logging/wifi";
        // Remote config can block the "wifi" sync type. When it is blocked, a debug line is logged,
        // nothing is sent and the type is reported done.
        if (new RemoteConfig(PreferenceStore.getInstance(this.context).getRemoteConfiguration(), this.context).isNotInSyncBlackList("wifi")) {
            syncWifiData(str, 1, VisibleDevicesTable.getInstance(), "1");
        } else {
            Logger.getInstance(this.context).log(Logger.Level.DEBUG, Logger.Category.SYNC_MANAGER, Logger.Type.SYNC, "VapSync", "sync()", "Not syncing according to sync black list");
            onSyncResult(SyncType.WIFI, this.isForce);
        }
    }
}
