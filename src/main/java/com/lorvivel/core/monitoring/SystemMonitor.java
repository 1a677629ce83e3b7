/*
 * Builds one monitoring record for an action and writes it to the monitoring table. A caller runs
 * begin() to set the action, the type and the trigger time, may add notes for each type with
 * addExtInfo(), and then ends with succeed(), failAndRecord() or failWithInfo(). These set the
 * result, fold the Info values into extInfo and call insertRecord(). insertRecord() writes the row
 * built by toContentValues() only when the stored force-log preference is on and "systemMonitor"
 * is not blacklisted by the remote config.
 */
package com.lorvivel.core.monitoring;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;

import com.lorvivel.android.utils.Logger;
import com.lorvivel.internal.DataCollectionUtils;
import com.lorvivel.internal.MonitoringTableHandler;
import com.lorvivel.internal.PreferenceStore;
import com.lorvivel.internal.RemoteConfig;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class SystemMonitor {
	public enum ActionResult {
		SUCCEEDED,
		FAILED
	}

	public enum ActionType {

		LOCATION,
		BLUETOOTH,
		WIFI,
		CHANNELS,
		GOOGLE_API_CLIENT,
		CH_AR,
		CH_AP,
		CH_SENSORS,
		CH_FENCES,
		CH_IDLES,
		CH_LOCATION,
		CH_BLUETOOTH,
		LOCATION_ONGOING,
		LOCATION_IMMEDIATE,
		LOCATION_OTHER_APPS,
		FENCE,
		AR,
		AWARENESS,
		CH_TRANSIT,
		CH_AWARENESS,
		CH_CHARGER_STATE,
		CH_SCREEN_STATE,
		CH_AIRPLANE_STATE,
		CH_BTS_CONNECTED,
		CH_BTS_SCAN
	}

	public enum Info {
		NONE,
		EXIST_DATA,
		NO_DATA,
		CHUNK,
		COMPLETE,
		NO_LOCATION_PERMISSION,
		NO_INTERNET,
		NETWORK_ERROR,
		BT_DISABLED,
		NO_BT,
		WIFI_DISABLED,
		AIRPLANE_MODE_ON,
		DC_INTERVAL,
		DS_INTERVAL,
		NOT_LOGGED_IN,
		IN_PROCESS,
		UNREGISTER,
		CONNECT,
		ONGOING_LOCATION,
		NO_AR_PERMISSION,
		DC_SYNC_REMOTELY_DISABLED
	}

	public ActionType actionType;
	public MonitorAction monitorAction;
	public long triggeredAt;
	public String trigger;
	public JSONObject extInfo = new JSONObject();
	public ActionResult actionResult;
	/**
	 * Random per instance, so every record written from one instance shares this id.
	 */
	public UUID actionId = UUID.randomUUID();
	/**
	 * Collects Info names across calls; each outcome method writes the whole joined text into
	 * extInfo's "info" key, replacing the earlier value.
	 */
	public StringBuffer infoBuffer = new StringBuffer();

	public void begin(MonitorAction monitorAction, ActionType actionType) {
		this.monitorAction = monitorAction;
		this.actionType = actionType;
		triggeredAt = System.currentTimeMillis();
	}

	public void addExtInfo(Context context, ActionType type, Info info) {
		try {
			// Nests the note under the type's name, e.g. WIFI and WIFI_DISABLED give
			// {"WIFI":{"info":"WIFI_DISABLED"}}; a second call for the same type replaces the
			// first.
			JSONObject extInfo = new JSONObject();
			extInfo.putOpt("info", info.name());
			this.extInfo.put(type.name(), extInfo);
		} catch (JSONException e) {
			Logger.logException(context, Logger.Level.ERROR, Logger.Category.SYSTEM,
					"SystemMonitor", "addExtInfo", e);
		}
	}

	public void succeed(final Context context, final Info info) {
		actionResult = ActionResult.SUCCEEDED;
		appendInfos(info);
		try {
			// The stored text includes Info values added by earlier calls, not only this one.
			extInfo.putOpt("info", infoBuffer.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		insertRecord(context);
	}

	public void failAndRecord(final Context context, final String errorCode, final int errorCodeInt, Info... infos) {
		setFailed(errorCode, errorCodeInt, infos);
		// Without a context the failure stays in memory only and is not written.
		if (context != null) {
			insertRecord(context);
		}
	}

	public void failWithInfo(final Context context, Info... infos) {
		// No error string is added and the numeric code is fixed at 1000.
		setFailed(null, 1000, infos);
		if (context != null) {
			insertRecord(context);
		}
	}

	public void setFailed(String errorCode, int errorCodeInt, Info... infos) {
		actionResult = ActionResult.FAILED;

		// A null or empty code leaves any existing "error" entry as it is.
		if (!TextUtils.isEmpty(errorCode)) {
			try {
				extInfo.putOpt("error", errorCode);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		try {
			extInfo.putOpt("error_code", errorCodeInt);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		if (infos != null && infos.length != 0) {
			try {
				appendInfos(infos);
				extInfo.putOpt("info", infoBuffer.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	public final void appendInfos(Info... infos) {
		if (infos == null || infos.length == 0) {
			return;
		}
		// Example: with an empty buffer, NO_INTERNET and NETWORK_ERROR give "NO_INTERNET,
		// NETWORK_ERROR"; a later BT_DISABLED makes it "NO_INTERNET, NETWORK_ERROR, BT_DISABLED".
		boolean first = (infoBuffer.length() == 0);
		for (Info info : infos) {
			if (!first) {
				infoBuffer.append(", ");
			} else {
				first = false;
			}
			infoBuffer.append(info.name());
		}
	}

	public ContentValues toContentValues() {

		ContentValues values = new ContentValues();
		values.put("action_id", actionId.toString());
		// monitorAction, actionType and actionResult must already be set by begin() and by an
		// outcome method, or these name() calls throw NullPointerException.
		values.put("action", monitorAction.name());
		values.put("type", actionType.name());
		values.put("triggered_at", triggeredAt);
		values.put("trigger", trigger);
		values.put("ext_info", extInfo.toString());
		values.put("result", actionResult.name());

		return values;
	}

	public boolean insertRecord(Context context) {
		boolean flag = false;
		boolean shouldSendBackgroundLogForce = PreferenceStore.getInstance(context).shouldSendBackgroundLogForce();
		// When this preference is off, nothing is written and false is returned.
		if (shouldSendBackgroundLogForce) {
			long id = 0;
			MonitoringTableHandler mTableHandler = new MonitoringTableHandler();
			if (new RemoteConfig(PreferenceStore.getInstance(context).getRemoteConfiguration(), context).isNotInCollectorsBlackList("systemMonitor")) {
				id = DataCollectionUtils.insertRecord(context, "monitoring", toContentValues());
			} else {
				Logger.log(context.getApplicationContext(), Logger.Level.DEBUG, Logger.Category.DATA, Logger.Type.DEFAULT, mTableHandler.tag, "insert()", "Doesn't write data to " + "monitoring" + " table exist in collector black list");
			}

			// Success is judged from the id the insert returns, where -1 counts as failure.
			flag = id > -1;

		}
		return flag;
	}

}
