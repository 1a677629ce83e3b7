/*
 * Base class for collectors of one data type, switched on or off by a remote blacklist. start()
 * asks isCollectionEnabled(), which turns the type into a collector name with getCollectorName()
 * and checks that name against the stored remote configuration. When collection is allowed,
 * start() starts the collector field; otherwise initOnce() stops a newly built collector, once per
 * type. Completion and failure events are passed on to the optional callback.
 */
package com.lorvivel.core.data.providers;

import android.content.Context;

import com.lorvivel.android.utils.Logger;
import com.lorvivel.networkproxy.sync.SyncSource;
import com.lorvivel.internal.PreferenceStore;
import com.lorvivel.internal.RemoteConfig;
import com.lorvivel.internal.ResultListener;
import com.lorvivel.internal.SyncStateBase;

public abstract class DataProvider implements ResultListener {

	public enum DataType {
		BLUETOOTH,
		WIFI,
		BT_WIFI,
		STEPS,
		LOCATION,
		AR,
		FENCE,
		TRANSIT,
		AWARENESS,
		NETWORK_DISCOVERY
	}

	public DataType dataType;
	/**
	 * Never assigned in this class; start() skips it when null but still marks the provider as
	 * started.
	 */
	public SyncStateBase collector;
	/**
	 * Not set by the constructor, yet start(), initOnce() and isCollectionEnabled() all use it, so
	 * it must be assigned before any of them runs.
	 */
	public Context context;
	public ResultListener callback;
	public boolean started;

	public DataProvider(DataType dataType) {
		this.dataType = dataType;
		started = false;
	}

	/**
	 * ResultListeners impl
	 */

	@Override public void onCompleted() {
		// Events are forwarded only when a listener is attached; otherwise they are dropped.
		if (callback != null) {
			callback.onCompleted();
		}
	}

	@Override public void onFailed(int errorCode, String cause) {
		if (callback != null) {
			callback.onFailed(errorCode, cause);
		}
	}

	public abstract int sync(boolean forceSync, SyncSource ss);

	public abstract void stop();

	public abstract SyncStateBase createCollector();

	public void start() {
		if (isCollectionEnabled()) {
			if (collector != null) {
				collector.start();
			}
			started = true;
		} else {
			// initOnce() checks the enabled state again before it acts.
			initOnce();
		}
	}

	// When collection is disabled, stops a fresh collector only once per data type.
	public void initOnce() {
		if (!isCollectionEnabled()) {
			PreferenceStore preferenceStore = PreferenceStore.getInstance(context);
			// The key is per data type, so each type is stopped at most once until the preference
			// is cleared; the flag is written only after stop() returns.
			String key = dataType.name() + "495";
			boolean isStopped = preferenceStore.preferences.getBoolean(key, false);
			if (!isStopped) {
				createCollector().stop();
				preferenceStore.preferences.edit().putBoolean(key, true).apply();
			}
		}
	}

	public boolean isCollectionEnabled() {
		// A new RemoteConfig is built on each call from the stored configuration, and every check
		// is logged.
		RemoteConfig mRemoteConfig = new RemoteConfig(PreferenceStore.getInstance(context).getRemoteConfiguration(), context);
		final boolean isExists = mRemoteConfig.isNotInCollectorsBlackList(getCollectorName());
		Logger.log(context.getApplicationContext(), Logger.Level.DEBUG, Logger.Category.DEFAULT, Logger.Type.DEFAULT, this.getClass().getSimpleName(), "isCollectionEnabled()", getCollectorName() + " collector is " + isExists);
		return isExists;
	}

	public boolean isStarted() {
		return started;
	}

	public final String getCollectorName() {
		String collectorName = "";
		switch (dataType) {
			case BLUETOOTH:
				collectorName = "bt";
				break;
			case WIFI:
				collectorName = "wifi";
				break;
			case LOCATION:
				collectorName = "location";
				break;
			case STEPS:
				collectorName = "steps";
				break;
			case TRANSIT:
				collectorName = "transit";
				break;
			case NETWORK_DISCOVERY:
				collectorName = "networkDiscover";
				break;
			// BT_WIFI, AR, FENCE and AWARENESS have no case and fall through with an empty name.
			default:
				break;
		}

		return collectorName;
	}

}
