/*
 * Data provider of type AWARENESS that keeps an application context and an
 * AwarenessFailureCollector built from it. onFailed forwards to the callback if one is set and
 * marks the provider as not started. stop halts the collector.
 */
package com.lorvivel.internal;

import android.content.Context;

import com.lorvivel.core.data.providers.DataProvider;
import com.lorvivel.networkproxy.sync.SyncSource;

public class AwarenessDataProvider extends DataProvider {
    public AwarenessFailureCollector awarenessSource;

    public AwarenessDataProvider(Context context){
        super(DataProvider.DataType.AWARENESS);
        this.context = context.getApplicationContext();
        awarenessSource = new AwarenessFailureCollector(this.context);
        PreferenceStore.getInstance(context);
    }

    @Override
    public void onFailed(int code, String currentMessage) {
        if(null != callback){
            callback.onFailed(code, currentMessage);
        }
        // started is cleared even when no callback is set.
        started = false;
    }

    @Override
    public void stop() {
        if(null != awarenessSource){
            awarenessSource.stop();
            // started is cleared only when a collector exists.
            started = false;
        }
    }

    @Override
    public int sync(boolean forceSync, SyncSource source) {
        return -1;
    }

    @Override
    public SyncStateBase createCollector() {
        return null;
    }
}
