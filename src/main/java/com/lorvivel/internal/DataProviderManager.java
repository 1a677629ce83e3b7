/*
 * Keeps at most one data provider per data type for the whole process. Registering, enabling and
 * syncing are all gated on the remote configuration's data-collection switch. Registering a
 * provider for a type that is already present stops and replaces the old one. startAll starts
 * every registered provider that is not yet running, clearAll stops and removes them all, and
 * requestDataFrom passes a sync to the provider for a type. Every method that changes the map
 * holds the shared lock, while getProvider and requestDataFrom read it without locking.
 */
package com.lorvivel.internal;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import com.lorvivel.core.data.providers.DataProvider;
import com.lorvivel.networkproxy.sync.SyncSource;

import java.util.HashMap;

@RequiresApi(api = 18)
public class DataProviderManager {

    public static final Object lock = new Object();
    public static Object singletonLock = new Object();

    public static DataProviderManager instance;
    /**
     * Keyed by data type, so each type holds one provider at a time.
     */
    public HashMap<DataProvider.DataType, DataProvider> providers = new HashMap<>(7);

    public static DataProviderManager getInstance() {
        synchronized (singletonLock) {
            if (instance == null) {
                instance = new DataProviderManager();
            }
            return instance;
        }
    }

    public void register(DataProvider dataProvider) {
        synchronized (lock) {
            // When data collection is disabled, the new provider is dropped and any provider
            // already registered for that type stays.
            if (isAllowed(dataProvider.context)) {
                DataProvider registeredProvider = providers.get(dataProvider.dataType);
                if (registeredProvider != null) {
                    // The replaced provider is stopped before removal, so it doesn't keep
                    // collecting after it leaves the map.
                    registeredProvider.stop();
                    providers.remove(registeredProvider.dataType);
                }
                providers.put(dataProvider.dataType, dataProvider);
            }
        }
    }

    public void clearAll() {
        synchronized (lock) {
            for (DataProvider stop : providers.values()) {
                stop.stop();
            }
            providers.clear();
        }
    }

    public void registerAll(DataProvider... dataProviderArr) {
        // An empty array passes this gate and changes nothing; otherwise only the first provider's
        // context is checked, and that result decides for the whole batch.
        if (dataProviderArr == null || dataProviderArr.length <= 0 || isAllowed(dataProviderArr[0].context)) {
            synchronized (lock) {
                for (DataProvider dataProvider : dataProviderArr) {
                    DataProvider dataProvider2 = providers.get(dataProvider.dataType);
                    if (dataProvider2 != null) {
                        dataProvider2.stop();
                        providers.remove(dataProvider2.dataType);
                    }
                    providers.put(dataProvider.dataType, dataProvider);
                }
            }
        }
    }

    public DataProvider getProvider(DataProvider.DataType dataType) {
        return providers.get(dataType);
    }

    public void startAll() {
        synchronized (lock) {
            for (DataProvider dataProvider : providers.values()) {
                // Started providers are skipped, so calling startAll twice starts no provider a
                // second time.
                if (!dataProvider.isStarted()) {
                    dataProvider.start();
                }
            }
        }
    }

    /**
     * Unlike clearAll, this does not stop the providers; only the listener's clear runs before the
     * map is emptied.
     */
    public void clearWith(@NonNull ProviderListener providerListener) {
        synchronized (lock) {
            providerListener.clear();
            this.providers.clear();
        }
    }

    public static void enable(ToggleDataProvider toggleDataProvider) {
        Context context = toggleDataProvider.context;
        // A null context or disabled data collection leaves the provider untouched.
        if (context != null && isAllowed(context)) {
            toggleDataProvider.setActive(true);
        }
    }

    public int requestData(boolean z, DataProvider.DataType dataType) {
        return requestDataFrom(z, dataType, null);
    }

    public int requestDataFrom(boolean z, DataProvider.DataType dataType, SyncSource syncSource) {
        DataProvider dataProvider = providers.get(dataType);
        if (dataProvider != null && dataProvider.context != null && isAllowed(dataProvider.context)) {
            return dataProvider.sync(z, syncSource);
        }
        // -1 means no sync ran, because the type has no provider, the provider has no context, or
        // data collection is disabled.
        return -1;
    }

    /**
     * Reads the stored remote configuration on each call, so a change to the switch takes effect
     * without registering again.
     */
    public static boolean isAllowed(Context context) {
        return new RemoteConfig(PreferenceStore.getInstance(context).getRemoteConfiguration(), context).isDataCollectionEnabled();
    }
}
