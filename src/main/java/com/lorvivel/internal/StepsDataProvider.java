/*
 * Step-count provider holding its own collector2 apart from the base collector. setActive starts
 * it subject to remote configuration, sync forwards its forceSync flag to setActive, and stop
 * shuts it down. setUserId pushes a status string into the registered provider's collector. When
 * requestData returns nonzero, it also registers a new provider carrying the same status.
 */
package com.lorvivel.internal;

import android.content.Context;

import com.lorvivel.core.data.providers.DataProvider;
import com.lorvivel.networkproxy.sync.SyncSource;

/**
 * Chooses its collector at construction: StepsCounter when Lorvivel is enabled, StepCounter
 * otherwise.
 */
public class StepsDataProvider extends ToggleDataProvider {

    public SyncStateBase collector2;

    public StepsDataProvider(Context context) {
        super(DataType.STEPS);
        this.context = context;

        if (LorvivelUtils.isLorvivelEnabled(this.context)) {
            StepCounter.unregisterStepListener(this.context);
            collector2 = new StepsCounter(this.context);
        } else {
            collector2 = new StepCounter(this.context);
        }
    }

    @Override
    public boolean isStarted() {
        return started;
    }

    @Override
    public SyncStateBase createCollector() {
        // Returns a fresh StepsCollector, separate from collector2, which setActive and stop use.
        return new StepsCollector(context);
    }

    @Override
    public void setActive(boolean enable) {
        // Only enabling has an effect. The collector starts when "steps" passes the remote
        // blacklist check, and with Lorvivel enabled only when it is the StepsCounter chosen then.
        if (enable) {
            if (!LorvivelUtils.isLorvivelEnabled(context) || collector2 instanceof StepsCounter) {
            	RemoteConfig remoteConfig = new RemoteConfig(PreferenceStore.getInstance(context).getRemoteConfiguration(), context);
                if (remoteConfig.isNotInCollectorsBlackList("steps")) {
                    collector2.start();
                }
            }
        }
    }

    @Override
    public int sync(boolean forceSync, SyncSource syncSource) {
        // A non-forced sync does nothing; either way, 0 is returned.
        setActive(forceSync);
        return 0;
    }

    @Override
    public void stop() {
        collector2.stop();
        started = false;
    }

    public static void setUserId(Context context, String status) {
        // The registered STEPS provider is cast to StepsDataProvider; any other type fails the
        // cast.
        DataProvider provider = DataProviderManager.getInstance().getProvider(DataType.STEPS);
        if (provider != null) {
            SyncStateBase collector2 = ((StepsDataProvider) provider).collector2;
            if (collector2 != null) {
                ((StepsCollector) collector2).status = status;
            }
        }

        // A nonzero requestData result leads to a second provider built on the application context
        // and registered with the same status.
        if (DataProviderManager.getInstance().requestData(true, DataType.STEPS) != 0) {
            StepsDataProvider stepsDP = new StepsDataProvider(context.getApplicationContext());

            SyncStateBase collector2 = stepsDP.collector2;
            if (collector2 != null) {
                ((StepsCollector) collector2).status = status;
            }
            DataProviderManager.getInstance().register(stepsDP);
        }
    }
}
