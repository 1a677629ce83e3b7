/*
 * A base for data providers that take a Context and create their collector at construction, but
 * only when collection is enabled. stop() stops that collector, or calls initOnce() when none
 * exists, and then marks the provider as not started.
 */
package com.lorvivel.internal;

import android.content.Context;

import com.lorvivel.core.data.providers.DataProvider;

public abstract class ManagedDataProvider extends DataProvider {
    public ManagedDataProvider(Context context, DataType dataType) {
        super(dataType);
        this.context = context;
        if (this.isCollectionEnabled()) {
            this.collector = this.createCollector();
        }
    }

    @Override
    public void stop() {
        if (collector != null) {
            collector.stop();
        } else {
            initOnce();
        }
        started = false;
    }
}
