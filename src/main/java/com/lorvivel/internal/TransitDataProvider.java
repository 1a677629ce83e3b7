/*
 * Transit provider that builds a TransitCollector on the application context; sync starts nothing
 * and always returns -1.
 */
package com.lorvivel.internal;

import android.content.Context;

import com.lorvivel.core.data.providers.DataProvider;
import com.lorvivel.networkproxy.sync.SyncSource;

public class TransitDataProvider extends DataProvider {

    public TransitDataProvider(Context context) {
        super(DataType.TRANSIT);

        this.context = context.getApplicationContext();

        collector = new TransitCollector(this.context);
    }

    @Override
    public void onFailed(int errorCode, String message) {
        // started is cleared after the base failure handling, as stop also does.
        super.onFailed(errorCode, message);
        started = false;
    }

    @Override
    public int sync(boolean forceSync, SyncSource syncSource) {
        return -1;
    }

    @Override
    public SyncStateBase createCollector() {
        // Returns a new collector on each call, separate from the one made in the constructor.
        return new TransitCollector(this.context);
    }

    @Override
    public void stop() {
        collector.stop();
        started = false;
    }
}
