package com.lorvivel.internal;

import android.content.Context;

import com.lorvivel.core.data.providers.DataProvider;
import com.lorvivel.networkproxy.sync.SyncSource;

/**
 * The LOCATION provider. start() runs the continuous location updates; sync() asks for one
 * location now, marked for sync with the source that asked.
 */
public class NetworkSyncProvider extends ManagedDataProvider {

    public NetworkSyncProvider(Context context, DataProvider.DataType dataType) {
        super(context, dataType);
    }

    @Override
    public SyncStateBase createCollector() {
        return new GoogleLocationCollector(context);
    }

    /**
     * Returns 0 when the location was asked for, -1 without a collector or permission.
     */
    @Override
    public int sync(boolean forceSync, SyncSource syncSource) {
        if (collector == null) {
            return -1;
        }
        String action;
        if (syncSource == SyncSource.AppGoesToTheForeground) {
            action = "com.lorvivel.android.receiver.ACTION_IMMEDIATE_LOCATION_APP_FOREGROUND_WITH_SYNC";
        } else if (syncSource == SyncSource.SilentPush) {
            action = "com.lorvivel.android.receiver.ACTION_IMMEDIATE_LOCATION_SILENT_PUSH_WITH_SYNC";
        } else if (forceSync) {
            action = "com.lorvivel.android.receiver.ACTION_IMMEDIATE_LOCATION_DEFAULT_WITH_SYNC";
        } else {
            action = "com.lorvivel.android.receiver.LorvivelGoogleApiClientReceiver.IMMEDIATE_LOCATION_UPDATE";
        }
        return ((GoogleLocationCollector) collector).requestLocation(action) ? 0 : -1;
    }
}
