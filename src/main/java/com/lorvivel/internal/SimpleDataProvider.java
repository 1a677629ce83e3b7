/*
 * Managed provider whose sync returns -1 without syncing and whose collector is a
 * GoogleARCollector built from the provider's context.
 */
package com.lorvivel.internal;

import android.content.Context;

import com.lorvivel.core.data.providers.DataProvider;
import com.lorvivel.networkproxy.sync.SyncSource;

public class SimpleDataProvider extends ManagedDataProvider {
    @Override
    public int sync(boolean z, SyncSource syncSource) {
        return -1;
    }

    public SimpleDataProvider(Context context, DataProvider.DataType dataType) {
        super(context, dataType);
    }

    @Override
    public SyncStateBase createCollector() {
        return new GoogleARCollector(this.context);
    }
}
