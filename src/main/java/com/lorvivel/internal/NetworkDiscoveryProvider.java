package com.lorvivel.internal;

import android.content.Context;

import com.lorvivel.core.data.providers.DataProvider;
import com.lorvivel.networkproxy.sync.SyncSource;

/**
 * The NETWORK_DISCOVERY provider: its collector schedules the periodic network scan.
 */
public class NetworkDiscoveryProvider extends ManagedDataProvider {

    public NetworkDiscoveryProvider(Context context) {
        super(context, DataProvider.DataType.NETWORK_DISCOVERY);
    }

    @Override
    public SyncStateBase createCollector() {
        return new NetworkScanScheduler(context);
    }

    /**
     * Scans run on their own schedule; nothing is collected on request.
     */
    @Override
    public int sync(boolean forceSync, SyncSource syncSource) {
        return -1;
    }
}
