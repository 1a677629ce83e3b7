package com.lorvivel.internal;

import android.content.Context;

import com.lorvivel.core.data.providers.DataProvider;
import com.lorvivel.networkproxy.sync.SyncSource;

/**
 * Data provider that runs one visible access points scan (VisibleApScanner), gated by the "wifi"
 * collector blacklist in remote config. The twin of BluetoothSyncTask.
 */
public class WifiCollector extends DataProviderBase {

    public WifiCollector(Context context, DataProvider.DataType dataType) {
        super(dataType);
        this.context = context;
        this.collector = createCollector();
        collector.listener = this;
    }

    public WifiCollector(Context context, DataProvider.DataType dataType, ResultListener resultListener) {
        this(context, dataType);
        this.callback = resultListener;
    }

    @Override
    public int sync(boolean force, SyncSource syncSource) {
        final RemoteConfig remoteConfig = new RemoteConfig(PreferenceStore.getInstance(context).getRemoteConfiguration(), context);
        if (remoteConfig.isNotInCollectorsBlackList("wifi")) {
            setActive(true);
        }
        return 0;
    }

    @Override
    public void setActive(boolean b) {
        final RemoteConfig remoteConfig = new RemoteConfig(PreferenceStore.getInstance(context).getRemoteConfiguration(), context);
        if (remoteConfig.isNotInCollectorsBlackList("wifi")) {
            started = ((VisibleApScanner) collector).startScan(b);
        }
    }

    @Override
    public void onFailed(int errCode, String errMsg) {
        super.onFailed(errCode, errMsg);
        started = false;
    }

    @Override
    public void onCompleted() {
        super.onCompleted();
        started = false;
    }

    @Override
    public void stop() {
        collector.stop();
        started = false;
    }

    @Override
    public ScanCollectorBase createCollector() {
        return new VisibleApScanner(context);
    }
}
