package com.lorvivel.internal;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.wifi.ScanResult;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.lorvivel.android.consts.Consts;
import com.lorvivel.android.database.BaseTableHandler;
import com.lorvivel.android.utils.Logger;
import com.lorvivel.networkproxy.sync.SyncSource;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton handler for the "visible_access_points" table. Each row stores the timestamp in
 * milliseconds plus a JSON bundle whose "timestamp" is in seconds.
 */
public class VisibleAccessPointsHandler extends BaseTableHandler implements Marker {
	public static VisibleAccessPointsHandler sharedInstance;
	public boolean lastConnected = false;

	/**
	 * synchronized so that concurrent first calls create only one instance.
	 */
	public static synchronized VisibleAccessPointsHandler getInstance() {
		if (sharedInstance == null) {
			sharedInstance = new VisibleAccessPointsHandler();
		}
		return sharedInstance;
	}

	/**
	 * Returns the inserted row id (cast to int). Returns 0 when the "wifi" collector is
	 * black-listed or when lean mode skips a non-connected, non-forced network. Lean mode is on
	 * while "lean_wifi" is not black-listed.
	 */
	public int insertAccessPoint(Context context, final String name, final String mac, final int signalStrength, final long timestamp, final boolean isNetworkConnected, String ip, Consts.Source source, String calledFrom, boolean forceForSimulated) {
		if (isWifiEnabled(context)) {
			ContentValues cv = new ContentValues();
			JSONObject jsonObject = new JSONObject();

			try {
				jsonObject.put("mac", mac);
				jsonObject.put("name", name);
				jsonObject.put("signal_strength", signalStrength);
				jsonObject.put("connected", isNetworkConnected);
				// Integer division truncates, e.g. 1500999 ms -> 1500 s.
				jsonObject.put("timestamp", (timestamp / 1000));
				if (isNetworkConnected) {
					jsonObject.put("ip", ip);
				}
				// lastConnected is a shared field on the singleton and reflects only the most
				// recent call.
				lastConnected = isNetworkConnected;
				jsonObject.put("source", source.name());

			} catch (JSONException e) {
				e.printStackTrace();
			}

			cv.put("timestamp", timestamp);
			cv.put("column_json_bundle", jsonObject.toString());
			// A fresh RemoteConfig is parsed from preferences on every call, so a config change
			// takes effect on the next insert.
			RemoteConfig remoteConfig = new RemoteConfig(PreferenceStore.getInstance(context).getRemoteConfiguration(), context);
			if (remoteConfig.isNotInCollectorsBlackList("lean_wifi")) {

				if (isNetworkConnected || forceForSimulated) {
					int rowID = (int) DataCollectionUtils.insertRecord(context, "visible_access_points", cv);
					Logger.log(context.getApplicationContext(), Logger.Level.DEBUG, Logger.Category.DEFAULT, Logger.Type.DEFAULT, "VisibleAccessPointsTableHandler", "insert() 2", "2 Lean mode enabled and insert connected wifi networks - " + name + " " + isNetworkConnected + " called from: " + calledFrom);
					if (isNetworkConnected) {
						// mac is passed both as the scanned BSSID and as the MAC stored in
						// preferences.
						storeLastKnownConnectedWifiNetwork(context, name, mac, mac, signalStrength);
					}
					return rowID;
				} else {
					Logger.log(context.getApplicationContext(), Logger.Level.DEBUG, Logger.Category.DEFAULT, Logger.Type.DEFAULT, "VisibleAccessPointsTableHandler", "insert() 2","ssid: + " + name + " " + isNetworkConnected + " should Force For Simulated " + forceForSimulated);

				}

			} else {
				int rowID = (int) DataCollectionUtils.insertRecord(context, "visible_access_points", cv);
				Logger.log(context.getApplicationContext(), Logger.Level.DEBUG, Logger.Category.DEFAULT, Logger.Type.DEFAULT, "VisibleAccessPointsTableHandler", "insert() 2", "2 Lean mode disabled and insert all wifi networks - " + name + " " + isNetworkConnected + " called from: " + calledFrom);
				if (isNetworkConnected) {
					storeLastKnownConnectedWifiNetwork(context, name, mac, mac, signalStrength);
				}
				return rowID;
			}
		}
		return 0;
	}

	@Override
	public String getTableName() {
		return "visible_access_points";
	}

	@Override
	public Priority getPriority() {
		return Priority.MEDIUM;
	}

	public final boolean isWifiEnabled(Context context) {
		RemoteConfig remoteConfig = new RemoteConfig(PreferenceStore.getInstance(context).getRemoteConfiguration(), context);
		return remoteConfig.isNotInCollectorsBlackList("wifi");
	}

	public void insertScanResult(Context context, ScanResult scanResult, final long timestamp, String bssid, String ssid, String
			deviceIp, Consts.Source source) {
		// The scanned network counts as connected by BSSID when one is given, otherwise by SSID,
		// ignoring case. With neither given it is never connected.
		if (isWifiEnabled(context)) {
			String scannedSsid = scanResult.SSID;
			String scannedBssid = scanResult.BSSID;
			int level = scanResult.level;
			if (isWifiEnabled(context)) {
				ContentValues cv = new ContentValues();
				JSONObject jsonObject = new JSONObject();
				try {
					jsonObject.put("mac", scannedBssid);
					jsonObject.put("name", scannedSsid);
					jsonObject.put("signal_strength", level);
					boolean isConnected = false;
					if (!TextUtils.isEmpty(bssid)) {
						isConnected = bssid.equalsIgnoreCase(scannedBssid);
					} else if (!TextUtils.isEmpty(ssid)) {
						isConnected = ssid.equalsIgnoreCase(scannedSsid);
					}

					lastConnected = isConnected;
					jsonObject.put("connected", isConnected);
					jsonObject.put("timestamp", (timestamp / 1000));

					if (isConnected) {
						jsonObject.put("ip", deviceIp);
					}
					jsonObject.put("source", source.name());

				} catch (JSONException e) {
					e.printStackTrace();
				}
				cv.put("timestamp", timestamp);
				cv.put("column_json_bundle", jsonObject.toString());
				// The lean-mode decision and the store below both read lastConnected, which was
				// just set from this scan result.
				if (isLeanWifiEnabled(context)) {
					if (lastConnected) {
						DataCollectionUtils.insertRecord(context, "visible_access_points", cv);
						Logger.log(context.getApplicationContext(), Logger.Level.DEBUG, Logger.Category.DEFAULT, Logger.Type.DEFAULT, "VisibleAccessPointsTableHandler", "insert() 1", "1 Lean mode enabled and insert connected wifi networks - " + scannedSsid + " " + true);
					} else {
						Logger.log(context.getApplicationContext(), Logger.Level.DEBUG, Logger.Category.DEFAULT, Logger.Type.DEFAULT, "VisibleAccessPointsTableHandler", "insert() 1", "ssid: + " + scannedSsid + " is not connected");
					}
				} else {
					DataCollectionUtils.insertRecord(context, "visible_access_points", cv);
					Logger.log(context.getApplicationContext(), Logger.Level.DEBUG, Logger.Category.DEFAULT, Logger.Type.DEFAULT, "VisibleAccessPointsTableHandler", "insert() 1", "1 Lean mode disabled and insert all wifi networks - " + scannedSsid + " " + false);
				}

				if (lastConnected) {
					// The caller's bssid goes into preferences, while the state monitor receives
					// the scanned BSSID.
					storeLastKnownConnectedWifiNetwork(context, scannedSsid, scannedBssid, bssid, level);
				}
			}
		}
	}

	public final boolean isLeanWifiEnabled(Context context) {
		RemoteConfig remoteConfig = new RemoteConfig(PreferenceStore.getInstance(context).getRemoteConfiguration(), context);
		return remoteConfig.isNotInCollectorsBlackList("lean_wifi");
	}

	/**
	 * Always writes the MAC, SSID and RSSI to PreferenceStore. The state monitor in the default
	 * SharedPreferences is updated only when a persisted state already exists; an empty stored
	 * string counts as none.
	 */
	public final void storeLastKnownConnectedWifiNetwork(Context context, String ssid, String bssid,  String expectedBssid, int rssi) {
		// expectedBssid, not bssid, is what gets stored under KEY_LAST_CONNECTED_MAC_ADDRESS.
		PreferenceStore.getInstance(context).preferences.edit().putString("KEY_LAST_CONNECTED_MAC_ADDRESS", expectedBssid).apply();
		PreferenceStore.getInstance(context).preferences.edit().putString("KEY_LAST_CONNECTED_SSID", ssid).apply();
		PreferenceStore.getInstance(context).preferences.edit().putInt("KEY_LAST_CONNECTED_RSSI", rssi).apply();

		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		String persistedStateString = sharedPreferences.getString("state_monitor_string", "");
		TriggerState persistedState = TextUtils.isEmpty(persistedStateString) ? null : TriggerState.fromJsonString(persistedStateString);
		if (persistedState == null){
			Logger.log(context.getApplicationContext(), Logger.Level.DEBUG, Logger.Category.DEFAULT, Logger.Type.DEFAULT,"VisibleAccessPointsTableHandler","storeLastKnownConnectedWifiNetwork", "Didn't Store last known wifi network because state monitor is empty");
			return;
		}

		persistedState.lastKnownWifiBssid = bssid;
		persistedState.lastKnownWifiSsid = ssid;

		sharedPreferences.edit().putString("state_monitor_string", persistedState.toJsonString()).apply();

		Logger.log(context.getApplicationContext(), Logger.Level.DEBUG, Logger.Category.DEFAULT, Logger.Type.DEFAULT,"VisibleAccessPointsTableHandler","storeLastKnownConnectedWifiNetwork", "Store last known wifi network. ssid: "+ssid + " bssid: "+bssid);

	}

	@Override
	public JSONObject cursorToJson(Cursor cursor, SyncSource syncSource) {
		JSONObject jsonBundle = new JSONObject();

		try {
			String jsonBundleStr = cursor.getString(cursor.getColumnIndex("column_json_bundle"));
			jsonBundle = new JSONObject(jsonBundleStr);

			if (syncSource != null) {
				jsonBundle.put("syncSource", syncSource);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return jsonBundle;
	}
}
