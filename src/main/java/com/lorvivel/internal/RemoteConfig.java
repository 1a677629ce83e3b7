package com.lorvivel.internal;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.lorvivel.android.utils.Logger;
import com.lorvivel.networkproxy.sync.SyncSource;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Read-only view of a remote JSON configuration. Every getter falls back to a default (-1 for
 * intervals, the Boolean defaults below for flags) when the config is null, could not be parsed,
 * or fails isRelevantForCurrentUser().
 */
public class RemoteConfig {

	public Context context;
	public final String logTag = RemoteConfig.class.getSimpleName();

	public JSONObject config;

	/*
	 * Defaults used when a value could not be populated from the config
	 */
	public static final Boolean dataCollectionDefault = true;
	public static final Boolean syncEnabledDefault = true;
	public static final Boolean syncSourceAllowedDefault = true;
	public static final Boolean exposedApiAllowedDefault = true;

	/**
	 * A null or unparsable jsonConfig leaves config null, so every getter returns its default. The
	 * application context is kept rather than the one passed in.
	 */
	public RemoteConfig(String jsonConfig, Context context) {
		this.context = context.getApplicationContext();
		if (jsonConfig != null) {
			try {
				config = new JSONObject(jsonConfig);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns the entry called name from "sync_preferences"."global_interval", converted from
	 * seconds to milliseconds, e.g. 60 -> 60000. Returns -1 when the entry is missing.
	 */
	public final long getGlobalInterval(String name) {
		long interval = -1;
		if (config != null && isRelevantForCurrentUser()) {
			// get the sync preferences field
			JSONObject syncPreferences = config.optJSONObject("sync_preferences");
			if (syncPreferences != null) {
				// get the global_interval field from the sync preferences object
				try {
					// getJSONObject throws when "global_interval" is absent or not an object, and
					// the catch leaves interval at -1.
					JSONObject syncIntervals = syncPreferences.getJSONObject("global_interval");
					interval = syncIntervals.optLong(name, -1);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				Logger.log(context.getApplicationContext(), Logger.Level.DEBUG, Logger.Category.DEFAULT, Logger.Type.DEFAULT, logTag, "getGlobalIntervalValue()",
						"Sync preferences field from the config is - null");
			}

			// -1 is the not-found sentinel and is returned unscaled. A configured value of -1
			// therefore reads the same as a missing one.
			if (interval == -1) {
				return interval;
			} else {
				// The config's actual intervals are given in seconds
				return interval * 1000;
			}
		} else {
			return interval;
		}

	}

	/**
	 * Same contract as getGlobalInterval, but reads the entry called key from
	 * "periodic_jobs_preferences", e.g. 900 -> 900000 ms.
	 */
	public final long getPeriodicInterval(String key) {
		long interval = -1;
		if (config != null && isRelevantForCurrentUser()) {
			JSONObject infRemoteObj = config.optJSONObject("periodic_jobs_preferences");
			if (infRemoteObj != null) {
				interval = infRemoteObj.optLong(key, -1);
			} else {
				Logger.log(context.getApplicationContext(), Logger.Level.DEBUG, Logger.Category.DEFAULT, Logger.Type.DEFAULT, logTag, "getPeriodicInterval()",
						"Periodic Intervals field from the config is - null");
			}
			// if the string does not exist in the config the value will -1
			if (interval == -1) {
				return interval;
			} else {
				// The config's actual intervals are given in seconds
				return interval * 1000;
			}
		} else {
			return interval;
		}
	}

	/**
	 * A relevant config without "data_preferences" yields false, not dataCollectionDefault. Only a
	 * null or irrelevant config yields the default.
	 */
	public boolean isDataCollectionEnabled() {
		if (config != null && isRelevantForCurrentUser()) {
			JSONObject dataPreferences = config.optJSONObject("data_preferences");
			return dataPreferences != null
					&& dataPreferences.optBoolean("is_data_collection_enabled", dataCollectionDefault);
		} else {
			return dataCollectionDefault;
		}
	}

	/**
	 * Returns false only when collector is one of the black list's entries: its quoted JSON form
	 * is looked for in the list's JSON text, so "wifi" does not match a list such as
	 * ["lean_wifi"]. A null or empty collector is never treated as listed.
	 */
	public boolean isNotInCollectorsBlackList(String collector) {
		if (config != null && isRelevantForCurrentUser()) {
			JSONObject dataPreferences = config.optJSONObject("data_preferences");
			if (dataPreferences == null) {
				Logger.log(context.getApplicationContext(), Logger.Level.DEBUG, Logger.Category.DEFAULT, Logger.Type.DEFAULT, logTag, "isNotInCollectorsBlackList()",
						"Data preferences does not exist");
				return true;
			} else {
				JSONArray collectorsBlackList = dataPreferences.optJSONArray("collectors_black_list");
				if (collectorsBlackList != null) {
					if (!TextUtils.isEmpty(collector) && collectorsBlackList.toString().contains(JSONObject.quote(collector))) {
						Logger.log(context.getApplicationContext(), Logger.Level.DEBUG, Logger.Category.DEFAULT, Logger.Type.DEFAULT, logTag, "isNotInCollectorsBlackList()",
								"Key: " + collector + " false");
						return false;
					} else {
						return true;
					}
				} else {
					return true;
				}
			}
		} else {
			Logger.log(context.getApplicationContext(), Logger.Level.DEBUG, Logger.Category.DEFAULT, Logger.Type.DEFAULT, logTag, "isNotInCollectorsBlackList()",
					"Either remote config is null or remote config is not relevant for this user");
			return true;
		}
	}

	/**
	 * As with isDataCollectionEnabled, a relevant config lacking "sync_preferences" yields false
	 * rather than syncEnabledDefault.
	 */
	public boolean isSyncEnabled() {
		if (config != null && isRelevantForCurrentUser()) {
			JSONObject syncPreferences = config.optJSONObject("sync_preferences");
			return syncPreferences != null && syncPreferences.optBoolean("is_sync_enabled", syncEnabledDefault);
		} else {
			return syncEnabledDefault;
		}
	}

	/**
	 * Uses exact string equality per element, unlike the substring tests used for collectors.
	 * Without a name, a relevant config, or a black list, the answer is exposedApiAllowedDefault.
	 */
	public boolean isExposedApiAllowed(String exposedApiName) {
		if (config != null && exposedApiName != null && isRelevantForCurrentUser()) {
			JSONObject exposedPreferences = config.optJSONObject("exposed_api_preferences");
			JSONArray exposedBlackList = null;
			if (exposedPreferences != null) {
				exposedBlackList = exposedPreferences.optJSONArray("exposed_api_black_list");
			}

			boolean exposedApiInBlacklist = false;
			if (exposedBlackList != null) {
				for (int i = 0, length = exposedBlackList.length(); i < length && !exposedApiInBlacklist; i++) {
					String value = exposedBlackList.optString(i);
					exposedApiInBlacklist = (value != null) && value.equals(exposedApiName);
				}
				if (exposedApiInBlacklist) {
					Logger.log(context.getApplicationContext(), Logger.Level.DEBUG, Logger.Category.DEFAULT, Logger.Type.DEFAULT, logTag, "isExposedAPIAllowed()",
							StringUtils.concat("Detected Exposed API in Blacklist: ", exposedApiName));
				}
				// allowed only when not blocked
				return !exposedApiInBlacklist;
			}
		}
		return exposedApiAllowedDefault;
	}

	/**
	 * collector must be non-null once the config is present and relevant, because a switch on a
	 * null String throws NullPointerException.
	 */
	public boolean isNotInSyncBlackList(String collector) {
		if (config != null && isRelevantForCurrentUser()) {
			// Renames table-style names to the names used in the sync black list. Names without a
			// case, and the cases that map to themselves, are matched unchanged.
			switch (collector) {
				case "wifi_devices":
					collector = "networkDiscover";
					break;
				case "bts_scan":
					collector = "bt";
					break;
				case "bts_connected":
					collector = "btsConnected";
					break;
				case "device_airplane_mode":
					collector = "airplane_mode_state";
					break;
				case "device_charging":
					collector = "charging_state";
					break;
				case "device_screen":
					collector = "screen_state";
					break;
				case "taapi_steps":
					collector = "steps";
					break;
				case "transit":
					collector = "transit";
					break;
				case "idles":
					collector = "idles";
					break;
				case "geolocations":
					collector = "location";
					break;
				case "routers":
					collector = "wifi";
					break;
				case "awareness":
					collector = "awareness";
					break;
				case "minutes":
					collector = "minutes";
					break;
			}
			JSONObject dataPreferences = config.optJSONObject("sync_preferences");
			if (dataPreferences == null) {
				Logger.log(context.getApplicationContext(), Logger.Level.DEBUG, Logger.Category.DEFAULT, Logger.Type.DEFAULT, logTag, "isNotInSyncBlackList()",
						"Data preferences does not exist");
				return true;
			} else {
				JSONArray collectorsBlackList = dataPreferences.optJSONArray("sync_collectors_black_list");
				if (collectorsBlackList != null) {
					// Exact match against each element of the black list.
					boolean collectorInBlackList = false;
					for (int i = 0, length = collectorsBlackList.length(); i < length && !collectorInBlackList; i++) {
						collectorInBlackList = collector.equals(collectorsBlackList.optString(i));
					}
					if (collectorInBlackList) {
						Logger.log(context.getApplicationContext(), Logger.Level.DEBUG, Logger.Category.DEFAULT, Logger.Type.DEFAULT, logTag, "isNotInSyncBlackList()",
								"Key: " + collector + " is in black list");
						return false;
					} else {
						return true;
					}
				} else {
					return true;
				}
			}
		} else {
			Logger.log(context.getApplicationContext(), Logger.Level.DEBUG, Logger.Category.DEFAULT, Logger.Type.DEFAULT, logTag, "isNotInSyncBlackList()",
					"Either remote config is null or remote config is not relevant for this user");
			return true;
		}
	}

	/**
	 * Falls back to 2700000 ms (45 minutes) when "sync_job_interval" is absent or the config does
	 * not apply.
	 */
	public long getPeriodicSyncInterval() {
		long interval = getPeriodicInterval("sync_job_interval");
		if (interval == -1) {
			Logger.log(context.getApplicationContext(), Logger.Level.DEBUG, Logger.Category.DEFAULT, Logger.Type.DEFAULT, logTag, "getPeriodicSyncInterval()",
					"sync_job_interval sync_job_interval cannot be found in remote config - using default interval: 2700000");
			return 2700000L;
		} else {
			Logger.log(context.getApplicationContext(), Logger.Level.DEBUG, Logger.Category.DEFAULT, Logger.Type.DEFAULT, logTag, "getPeriodicSyncInterval()",
					"sync_job_interval found in remote config with value:" + interval);
			return interval;
		}
	}

	/**
	 * Falls back to 900000 ms (15 minutes) when "scan_job_interval" is absent or the config does
	 * not apply.
	 */
	public long getPeriodicScanInterval() {
		long interval = getPeriodicInterval("scan_job_interval");
		if (interval == -1) {
			Logger.log(context.getApplicationContext(), Logger.Level.DEBUG, Logger.Category.DEFAULT, Logger.Type.DEFAULT, logTag, "getPeriodicScanInterval()",
					"scan_job_interval scan_job_interval field cannot be found in remote config - using default interval: 900000");
			return 900000L;
		} else {
			Logger.log(context.getApplicationContext(), Logger.Level.DEBUG, Logger.Category.DEFAULT, Logger.Type.DEFAULT, logTag, "getPeriodicScanInterval()",
					"scan_job_interval field found in remote config with value:" + interval);
			return interval;
		}
	}

	/**
	 * Compares each black-list element exactly against the enum's name(). A null syncSource or a
	 * missing list yields syncSourceAllowedDefault.
	 */
	public boolean isSyncSourceAllowed(SyncSource syncSource) {
		if (config != null && syncSource != null && isRelevantForCurrentUser()) {
			JSONObject syncPreferences = config.optJSONObject("sync_preferences");
			JSONArray syncSourceBlackList = null;
			if (syncPreferences != null) {
				syncSourceBlackList = syncPreferences.optJSONArray("sync_source_black_list");
			}
			if (syncSourceBlackList != null) {
				boolean syncSourceInBlacklist = false;
				for (int i = 0, length = syncSourceBlackList.length(); i < length && !syncSourceInBlacklist; i++) {
					String value = syncSourceBlackList.optString(i);
					syncSourceInBlacklist = (value != null) && value.equals(syncSource.name());
				}
				boolean isSyncSourceAllowed = !syncSourceInBlacklist;
				Logger.log(context.getApplicationContext(), Logger.Level.DEBUG, Logger.Category.DEFAULT, Logger.Type.DEFAULT, logTag, "isSyncSourceAllowed()",
						StringUtils.newBuilder("Sync source: ").append(syncSource.name()).append(" ").append(isSyncSourceAllowed).toString());
				return isSyncSourceAllowed;
			}
		}
		Logger.log(context.getApplicationContext(), Logger.Level.DEBUG, Logger.Category.DEFAULT, Logger.Type.DEFAULT, logTag, "isSyncSourceAllowed()",
				"Either remote config is null or remote config is not relevant for this user");
		return syncSourceAllowedDefault;
	}

	/**
	 * Checks sdk version, app version, operating system and device model
	 * fields. Each one of these fields stands for a property that can
	 * potentially decide whether the current remote configuration is relevant
	 * for current user or not. If either one of conditions is not met, this
	 * method returns false.
	 */
	public final boolean isRelevantForCurrentUser() {
		// Counts each non-empty filter array as one required fit and each satisfied one as a
		// match. The config is relevant only when the two counts are equal, so a config with no
		// filters applies to every device. Assumes config is non-null; every caller checks that
		// first.
		int neededFitsAmount = 0;
		int matchesAmount = 0;

		// Check Build.VERSION.RELEASE (operating_system)
		JSONArray operatingSystem = config.optJSONArray("operating_system");
		if (operatingSystem != null && operatingSystem.length() > 0) {
			neededFitsAmount++;
			// Substring test on the array's JSON text, so release "8" also passes a list
			// containing only "8.1".
			boolean isUserPassedOsTest = operatingSystem.toString().contains(Build.VERSION.RELEASE);
			if (isUserPassedOsTest) {
				matchesAmount++;
			}
		}

		// Check sdk version
		JSONArray sdkVersion = config.optJSONArray("sdk_version");
		if (sdkVersion != null && sdkVersion.length() > 0) {
			neededFitsAmount++;
			// Compared against the SDK version string fixed in this class, not one read at
			// runtime.
			boolean isUserPassedSdkTest = sdkVersion.toString().contains("5.6.10");
			if (isUserPassedSdkTest) {
				matchesAmount++;
			}
		}

		// Check app version
		JSONArray appVersion = config.optJSONArray("app_version");
		if (appVersion != null && appVersion.length() > 0) {
			neededFitsAmount++;
			boolean isUserPassedAppVersionTest = appVersion.toString().contains(LorvivelUtils.getAppVersion(context));
			if (isUserPassedAppVersionTest) {
				matchesAmount++;
			}
		}

		// Current user's device model
		JSONArray deviceModel = config.optJSONArray("device_model");
		if (deviceModel != null && deviceModel.length() > 0) {
			neededFitsAmount++;
			boolean isUserPassedDeviceModelTest = deviceModel.toString().contains(Build.MODEL);
			if (isUserPassedDeviceModelTest) {
				matchesAmount++;
			}
		}

		// If user passed all tests - then the configuration is probably
		// relevant for current user
		boolean passedAllTests = neededFitsAmount == matchesAmount;

		if (passedAllTests) {
			Logger.log(context, Logger.Level.DEBUG, Logger.Category.DEFAULT, Logger.Type.DEFAULT, logTag, "isRelevantForCurrentUser",
					"Remote configuration is relevant for current user");
		} else {
			Logger.log(context, Logger.Level.DEBUG, Logger.Category.DEFAULT, Logger.Type.DEFAULT, logTag, "isRelevantForCurrentUser",
					"Remote configuration is not relevant for current user settings");
		}
		return passedAllTests;
	}
}
