package com.lorvivel.internal;

import android.content.Context;
import android.database.Cursor;

import androidx.annotation.NonNull;

import com.android.volley.Request;
import com.lorvivel.android.database.BaseTableHandler;
import com.lorvivel.android.database.LocationsLoggingTableHandler;
import com.lorvivel.android.utils.Logger;
import com.lorvivel.core.monitoring.MonitorAction;
import com.lorvivel.core.monitoring.SystemMonitor;
import com.lorvivel.networkproxy.sync.SyncSource;
import com.lorvivel.networkproxy.sync.SyncType;
import com.lorvivel.sdk.object.BaseResponseData;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChannelsSyncTask extends SyncTask {
	public JSONObject channelData;
	/**
	 * One slot per channel, indexed by timeframe number. Slots 0 to 12 map to the tables in
	 * getTableHandler. Slot 13 holds Wi-Fi data read from the discovered networks and devices
	 * tables. A slot stays null when its channel is blacklisted or has no batch.
	 */
	public final SyncBatch[] channelResults = new SyncBatch[14];

	public SystemMonitor monitor;

	/**
	 * Monitoring starts here, at construction, not in execute(). The trigger is only set when a
	 * source is given.
	 */
	public ChannelsSyncTask(Context context, boolean force, SyncSource source, SyncCallback callback) {
		super(context, force, source, callback);
		this.logTag = "ChannelsSync";
		if (source != null) {
			SystemMonitor sourceMonitor = new SystemMonitor();
			sourceMonitor.trigger = source.name();
			monitor = sourceMonitor;
		} else {
			monitor = new SystemMonitor();
		}
		monitor.begin(MonitorAction.DATA_SYNC, SystemMonitor.ActionType.CHANNELS);
	}

	@Override
	public void onSyncResult(SyncType type, boolean success) {
		// The callback runs first and inProgress is cleared after it. The monitor is marked
		// complete whether success is true or false.
		callback.onSyncResult(type, success);
		running = false;
		monitor.succeed(context, SystemMonitor.Info.COMPLETE);
	}

	@Override
	public long getSyncInterval() {
		// Only NightSyncJob uses the night interval. Every other source, including null, uses the
		// day interval.
		return (source == SyncSource.NightSyncJob) ? getNightSyncInterval() : getDaySyncInterval();
	}

	@Override
	public SyncType getSyncType() {
		return SyncType.CHANNELS;
	}

	@Override
	public void onChunkSyncCompleted() {
		monitor.addExtInfo(context, SystemMonitor.ActionType.CHANNELS, SystemMonitor.Info.CHUNK);
		super.onChunkSyncCompleted();
	}

	@Override
	public boolean canSync() {
		// A refusal is recorded with a reason. NOT_LOGGED_IN is used when data collection is off.
		// Otherwise the reason is a remote sync disable or the interval not having passed.
		final boolean canSync = super.canSync();
		if (!canSync) {
			if (DataCollectionUtils.isDataCollectionEnabled(context)) {
				final PreferenceStore pref = PreferenceStore.getInstance(context);
				final RemoteConfig redirectConfig = new RemoteConfig(pref.getRemoteConfiguration(), context);
				if (!redirectConfig.isSyncEnabled()) {
					monitor.failWithInfo(context, SystemMonitor.Info.DC_SYNC_REMOTELY_DISABLED);
				} else {
					monitor.failWithInfo(context, SystemMonitor.Info.DC_INTERVAL);
				}
			} else {
				monitor.failWithInfo(context, SystemMonitor.Info.NOT_LOGGED_IN);
			}
		}
		return canSync;
	}

	@Override
	public void execute() {
		if (!isConfigAllowed()) {
			logger.log(Logger.Level.WARNING, Logger.Category.SYNC_MANAGER, Logger.Type.SYNC, logTag,
					"sync", getTaskName() + " is restricted on remote configuration");
			// A remotely restricted task sends nothing and reports isForce as its result.
			onSyncResult(getSyncType(), isForce);
			return;
		}
		payload = new JSONObject();
		channelData = new JSONObject();
		// The index passed in, not the order of the calls, ties each batch to its table. That is
		// why 9 can be collected before 8.
		channelResults[0] = collectChannelData(0, "minutes", SystemMonitor.ActionType.CH_AR);
		channelResults[1] = collectChannelData(1, "idles", SystemMonitor.ActionType.CH_IDLES);
		channelResults[2] = collectChannelData(2, "geofencing", SystemMonitor.ActionType.CH_FENCES);
		channelResults[3] = collectChannelData(3, "routers", SystemMonitor.ActionType.CH_AP);
		channelResults[4] = collectChannelData(4, "geolocations", SystemMonitor.ActionType.CH_LOCATION);
		channelResults[5] = collectChannelData(5, "taapi_steps", SystemMonitor.ActionType.CH_SENSORS);
		channelResults[6] = collectChannelData(6, "transit", SystemMonitor.ActionType.CH_TRANSIT);
		channelResults[7] = collectChannelData(7, "awareness", SystemMonitor.ActionType.CH_AWARENESS);
		channelResults[9] = collectChannelData(9, "device_charging", SystemMonitor.ActionType.CH_CHARGER_STATE);
		channelResults[8] = collectChannelData(8, "device_screen", SystemMonitor.ActionType.CH_SCREEN_STATE);
		channelResults[10] = collectChannelData(10, "device_airplane_mode", SystemMonitor.ActionType.CH_AIRPLANE_STATE);
		channelResults[11] = collectChannelData(11, "bts_connected", SystemMonitor.ActionType.CH_BTS_CONNECTED);
		channelResults[12] = collectChannelData(12, "bts_scan", SystemMonitor.ActionType.CH_BTS_SCAN);
		channelResults[13] = collectChannelData(13, "wifi_devices", SystemMonitor.ActionType.WIFI);

		// If every channel came back empty or blacklisted, no request is made and isForce is
		// reported as the result.
		boolean haveDataToSync = channelData.length() > 0;

		if (haveDataToSync) {
			try {
				payload.put("channel", channelData);
				String logMsg = this.toString() + "Sync data: " + payload.toString();
				logger.log(Logger.Level.DEBUG, Logger.Category.SYNC_MANAGER, Logger.Type.SYNC, logTag, "sync", logMsg);
				//Asynch take place here
				String fullUrl = accountId + getTaskName();
				NetworkRequestParams mc = new NetworkRequestParams(context, fullUrl, Request.Method.POST, this);
				NetworkRequestWrapper.executeAsync(mc, payload, "1", source);
			} catch (JSONException | IllegalStateException e) {
				logger.logException(Logger.Level.ERROR, Logger.Category.SYNC_MANAGER, logTag, "sync", e);
			}
		} else {
			logger.log(Logger.Level.WARNING, Logger.Category.SYNC_MANAGER, Logger.Type.SYNC, logTag, "sync",
					"Type: " + getSyncType().name() + " isForceSync: " + isForce + " No Data to Sync");
			onSyncResult(getSyncType(), isForce);
		}
	}

	@Override
	public void onResultSuccess(final BaseResponseData response, Object object) {

		// After the server accepts the payload, only the id range each batch covered is deleted.
		// Rows written later stay for the next sync.
		for (int timeframeCounter = 0; timeframeCounter < channelResults.length; timeframeCounter++) {
			final SyncBatch channelResult = channelResults[timeframeCounter];
			if (channelResult != null && channelResult.devices != null) {
				// getTableHandler has no table for 13, so Wi-Fi rows are deleted from both
				// discovered tables. Only this batch holds an inclusive timestamp range; the table
				// batches hold their first and last row ids.
				if (timeframeCounter == 13) {
					DataCollectionUtils.deleteRecords(context, "lorvivel_discovered_networks",
							"timestamp BETWEEN ? AND  ? ",
							new String[]{String.valueOf(channelResult.startTime), String.valueOf(channelResult.endTime)});
					DataCollectionUtils.deleteRecords(context, "lorvivel_discovered_devices",
							"timestamp BETWEEN ? AND  ? ",
							new String[]{String.valueOf(channelResult.startTime), String.valueOf(channelResult.endTime)});
				} else {
					final BaseTableHandler baseTableHandler = getTableHandler(timeframeCounter);
					final Context appContext = context;
					baseTableHandler.deleteByIdRange(appContext, channelResult.startTime,channelResult.endTime);
				}
			}
		}

		super.onResultSuccess(response, object);
	}

	// devices is the mutual JSONArray in the SyncBatch object
	@SuppressWarnings("ConstantConditions")
	public final SyncBatch collectChannelData(int timeframeNo, String channelName, SystemMonitor.ActionType actionType) {
		SyncBatch tfResults = null;
		// Collect and save the Channel's data in tfResults

		final RemoteConfig redirectConfig = new RemoteConfig(PreferenceStore.getInstance(context).getRemoteConfiguration(), context);
		// A blacklisted channel leaves tfResults null. It is then recorded as NO_DATA and gets no
		// slot data.
		if (redirectConfig.isNotInSyncBlackList(channelName)) {
			//noinspection IfCanBeSwitch
			if (timeframeNo == 13) {
				// Wi-Fi data is read from the discovered networks and their devices
				List<DiscoveredNetwork> networks = new ArrayList<>(15);
				TableQuery.TableQueryBuilder networksQuery = new TableQuery.TableQueryBuilder("lorvivel_discovered_networks");
				// At most 15 networks are sent per sync, lowest id first. Older rows are deleted
				// on success, so later rows go out in following syncs.
				networksQuery.limit = String.valueOf(15);
				networksQuery.orderBy = "id";
				Cursor cursor = DataCollectionUtils.queryRecords(context, networksQuery.build());
				if (cursor != null) {
					while (cursor.moveToNext()) {
						DiscoveredNetwork network = new DiscoveredNetwork();
						network.connectionType = cursor.getString(cursor.getColumnIndex("nuid"));
						network.timestamp = cursor.getLong(cursor.getColumnIndex("timestamp"));
						network.remoteIp = cursor.getString(cursor.getColumnIndex("gateway_ip"));
						network.localIp = network.remoteIp;
						network.macAddress = cursor.getString(cursor.getColumnIndex("gateway_mac"));
						network.gatewayIp = cursor.getString(cursor.getColumnIndex("dns_ip"));
						networks.add(network);
					}
					cursor.close();
				}
				List<NetworkScanResult> networkBatches = new ArrayList<>(15);
				TableQuery.TableQueryBuilder devicesQuery = new TableQuery.TableQueryBuilder("lorvivel_discovered_devices");
				devicesQuery.orderBy = "id";
				// Devices belong to a network when both nuid and timestamp match that network's
				// row.
				devicesQuery.selection = "nuid=? AND timestamp=?";
				for (DiscoveredNetwork network : networks) {
					devicesQuery.selectionArgs = new String[]{network.connectionType, String.valueOf(network.timestamp)};
					Cursor devicesCursor = DataCollectionUtils.queryRecords(context, devicesQuery.build());
					if (devicesCursor == null) {
						continue;
					}
					List<ConnectionInfo> devices = new ArrayList<>(devicesCursor.getCount());
					while (devicesCursor.moveToNext()) {
						ConnectionInfo device = new ConnectionInfo();
						device.name = devicesCursor.getString(devicesCursor.getColumnIndex("nuid"));
						device.timestamp = devicesCursor.getLong(devicesCursor.getColumnIndex("timestamp"));
						device.gateway = devicesCursor.getString(devicesCursor.getColumnIndex("gateway_mac"));
						device.ipAddress = devicesCursor.getString(devicesCursor.getColumnIndex("gateway_ip"));
						device.macAddress = devicesCursor.getString(devicesCursor.getColumnIndex("dns_ip"));
						devices.add(device);
					}
					devicesCursor.close();
					networkBatches.add(new NetworkScanResult(network, devices));
				}
				if (!networkBatches.isEmpty()) {
					// The range spans the first and last networks in id order. For example,
					// timestamps 100, 180 and 250 give a range of 100 to 250.
					long startTime = networkBatches.get(0).origin.timestamp;
					long endTime = networkBatches.get(networkBatches.size() - 1).origin.timestamp;
					JSONArray array = new JSONArray();
					for (NetworkScanResult networkBatch : networkBatches) {
						try {
							array.put(LorvivelUtils.toJson(networkBatch));
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					tfResults = new SyncBatch(startTime, endTime, array);
				}
			} else {
				BaseTableHandler baseTableHandler = getTableHandler(timeframeNo);
				tfResults = baseTableHandler.getSyncBatch(context, null);
			}
		} else {
			Logger.log(context.getApplicationContext(), Logger.Level.DEBUG, Logger.Category.DATA, Logger.Type.DEFAULT, logTag, "collectMonitoredData()", "Doesn't sync " + channelName + " according to sync black list");
		}

		SystemMonitor.Info info;
		// A batch with an empty device array counts as EXIST_DATA but adds no key to channelData.
		if (tfResults != null) {
			//noinspection ConstantConditions
			if (tfResults.devices != null && tfResults.devices.length() != 0) {
				try {
					channelData.put(channelName, tfResults.devices);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			info = SystemMonitor.Info.EXIST_DATA;
		} else {
			info = SystemMonitor.Info.NO_DATA;
		}
		monitor.addExtInfo(context, actionType, info);
		return tfResults;
	}

	/**
	 * Returns null for 13 and for any number outside 0 to 12. Slot 13 must be handled by the
	 * caller.
	 */
	public final BaseTableHandler getTableHandler(int timeframeNo) {
		BaseTableHandler baseTableHandler = null;
		switch (timeframeNo) {
			case 0:
				baseTableHandler = RecognitionTable.getInstance();
				break;
			case 1:
				baseTableHandler = DeviceIdleTable.getInstance();
				break;
			case 2:
				baseTableHandler = GeofencingTable.InstanceHolder.INSTANCE;
				break;
			case 3:
				baseTableHandler = VisibleAccessPointsHandler.getInstance();
				break;
			case 4:
				baseTableHandler = LocationsLoggingTableHandler.getInstance();
				break;
			case 5:
				baseTableHandler = StepsLoggingHandler.getInstance();
				break;
			case 6:
				baseTableHandler = TransitTableHandler.getInstance();
				break;
			case 7:
				baseTableHandler = AwarenessTable.getInstance();
				break;
			case 8:
				baseTableHandler = ScreenStateTableHandler.getInstance();
				break;
			case 9:
				baseTableHandler = ChargingStateTracker.getInstance();
				break;
			case 10:
				baseTableHandler = AirplaneModeState.getInstance();
				break;
			case 11:
				baseTableHandler = BluetoothConnectedTable.getInstance();
				break;
			case 12:
				baseTableHandler = BluetoothDetectedDevicesTableHandler.getInstance();
				break;
		}
		return baseTableHandler;
	}

	@Override
	public void onSyncResultDetailed(SyncType type, boolean success, String extInfo, int responseStatus, boolean responseReceived) {
		super.onSyncResultDetailed(type, success, extInfo, responseStatus, responseReceived);

		// With a connection, the server's extInfo is kept and the failure is NETWORK_ERROR.
		// Without one, only the Wi-Fi and data flags are recorded as NO_INTERNET.
		boolean isNetworkConnected = LorvivelUtils.isNetworkAvailable(context);
		String connectionStatus = "IS_WIFI_ON: " + LorvivelUtils.isWifiEnabled(context) + " IS_DATA_ON:" + LorvivelUtils.isMobileDataEnabled(context);
		if (isNetworkConnected) {
			monitor.failAndRecord(context, extInfo + " " + connectionStatus, responseStatus, SystemMonitor.Info.NETWORK_ERROR);
		} else {
			monitor.failAndRecord(context, connectionStatus, responseStatus, SystemMonitor.Info.NO_INTERNET);
		}
	}

	@NonNull
	@Override
	public String getTaskName() {
		return "api/channels";
	}
}
