/*
 * Stops every data provider type the switch handles. It uses the running provider from
 * DataProviderManager when one exists; otherwise it builds a provider of the matching class only
 * to call stop on it. The context is held through a SoftReference, so once it has been reclaimed
 * the fallbacks are skipped and only registered providers are stopped. The steps type is handled
 * by unregistering the step listener instead.
 */
package com.lorvivel.internal;

import android.content.Context;

import com.lorvivel.core.data.providers.DataProvider;

import java.lang.ref.SoftReference;

public class ProviderListener {

    public SoftReference<Context> contextRef;

    public ProviderListener(Context context) {
        contextRef = new SoftReference<Context>(context);
    }

    /** Stops all data providers */
    public void clear() {
        final DataProviderManager manager = DataProviderManager.getInstance();
        // Iterates over every DataType value; a value without a case below passes through the
        // switch untouched.
        final DataProvider.DataType[] dataTypes = DataProvider.DataType.values();
        final Context context = contextRef.get();

        for (DataProvider.DataType dataType : dataTypes) {
            switch (dataType) {
                case FENCE:
                    DataProvider fenceDP = manager.getProvider(DataProvider.DataType.FENCE);
                    if (fenceDP != null) {
                        fenceDP.stop();
                    } else if (context != null) {
                        // The fence and steps fallbacks use the application context, while the
                        // others pass the stored context as given.
                        new FenceDataProvider(context.getApplicationContext()).stop();
                    }
                    break;
                case NETWORK_DISCOVERY:
                    DataProvider dataProviderNetworkDiscovery = manager.getProvider(DataProvider.DataType.NETWORK_DISCOVERY);
                    if (dataProviderNetworkDiscovery != null) {
                        dataProviderNetworkDiscovery.stop();
                    } else if (context != null) {
                        new NetworkDiscoveryProvider(context).stop();
                    }
                    break;
                case BT_WIFI:
                    DataProvider dataProvider = manager.getProvider(DataProvider.DataType.BT_WIFI);
                    if (dataProvider != null) {
                        dataProvider.stop();
                    } else if (context != null) {
                        // Create the data provider and stop it
                        new ScanJobProvider(context, DataProvider.DataType.BT_WIFI).stop();
                    }
                    break;
                case AR:
                    DataProvider arProvider = manager.getProvider(DataProvider.DataType.AR);
                    if (arProvider != null) {
                        arProvider.stop();
                    } else if (context != null) {
                        new SimpleDataProvider(context, DataProvider.DataType.AR).stop();
                    }
                    break;
                case LOCATION:
                    DataProvider locationDP = manager.getProvider(DataProvider.DataType.LOCATION);
                    if (locationDP != null) {
                        locationDP.stop();
                    } else if (context != null) {
                        new NetworkSyncProvider(context, DataProvider.DataType.LOCATION).stop();
                    }
                    break;
                case STEPS:
                    DataProvider stepDP = manager.getProvider(DataProvider.DataType.STEPS);
                    if (stepDP != null) {
                        stepDP.stop();
                    } else if (context != null) {
                        StepCounter.unregisterStepListener(context.getApplicationContext());
                    }
                    break;
            }
        }

    }
}
