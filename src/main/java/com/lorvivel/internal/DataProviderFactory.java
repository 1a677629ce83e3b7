package com.lorvivel.internal;

import android.content.Context;

import com.lorvivel.android.utils.Logger;
import com.lorvivel.core.data.providers.DataProvider;

import org.json.JSONObject;

/**
 * Compares a newly received remote configuration with the stored one, and builds the data
 * provider behind a collector name of the collectors black list.
 */
public class DataProviderFactory {

    public final String logTag = DataProviderFactory.class.getSimpleName();
    public Context context;
    public JSONObject newConfigJson;
    /** The configuration stored when this factory was built, before the new one replaces it. */
    public RemoteConfig currentConfig;
    public Logger logger;

    public DataProviderFactory(Context context, JSONObject newConfigJson) {
        this.context = context;
        this.newConfigJson = newConfigJson;
        this.currentConfig = new RemoteConfig(PreferenceStore.getInstance(context).getRemoteConfiguration(), context);
        this.logger = Logger.getInstance(context);
    }

    /**
     * Takes the collector names of DataProvider.getCollectorName; any other name gives null.
     */
    public DataProvider getDataProvider(String collectorName) {
        switch (collectorName) {
            case "bt":
                return new BluetoothSyncTask(context, DataProvider.DataType.BLUETOOTH);
            case "wifi":
                return new WifiCollector(context, DataProvider.DataType.WIFI);
            case "location":
                return new NetworkSyncProvider(context, DataProvider.DataType.LOCATION);
            case "steps":
                return new StepsDataProvider(context);
            case "transit":
                return new TransitDataProvider(context);
            case "networkDiscover":
                return new NetworkDiscoveryProvider(context);
            default:
                return null;
        }
    }
}
