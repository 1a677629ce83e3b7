/*
 * Fence data provider whose collector is a GoogleFenceCollector, but which reports collection as
 * disabled and answers every sync with -1 without syncing.
 */
package com.lorvivel.internal;

import android.content.Context;

import com.lorvivel.core.data.providers.DataProvider;
import com.lorvivel.networkproxy.sync.SyncSource;

public class FenceDataProvider extends ManagedDataProvider {
    /**
     * Constructor
     *
     * @param context Context of the calling component.
     */
    public FenceDataProvider(Context context) {
        super(context, DataProvider.DataType.FENCE);
    }

    @Override
    public SyncStateBase createCollector() {
        return new GoogleFenceCollector(context);
    }

    @Override
    public int sync(boolean force, SyncSource source) {
        return -1;
    }

    @Override
    public boolean isCollectionEnabled() {
        return false;
    }
}
