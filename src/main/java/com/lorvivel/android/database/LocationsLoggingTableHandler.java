package com.lorvivel.android.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.location.Location;

import com.lorvivel.networkproxy.sync.SyncSource;
import com.lorvivel.internal.DataCollectionUtils;
import com.lorvivel.internal.Marker;
import com.lorvivel.internal.PreferenceStore;

import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stores each location fix as a JSON string along with its millisecond timestamp.
 */
public class LocationsLoggingTableHandler extends BaseTableHandler implements Marker {

	public static enum LocationSource {
		continuous,
		onDemand,
		otherApps,
		none
	}

	/**
	 * Lazily created on first getInstance() call.
	 */
	public static LocationsLoggingTableHandler instance;
	
	public static LocationsLoggingTableHandler getInstance() {
		if (instance == null)
			instance = new LocationsLoggingTableHandler();
		
		return instance;
	}

	@Override
	public Priority getPriority() {
		return Priority.HIGH;
	}

	@Override
	public String getTableName() {
		return "location_loging";
	}
	
	public int logLocation(Context context, Location location, LocationSource locationSource) {
        ContentValues cv = null;
        try {
            JSONObject locationJson = new JSONObject();

            locationJson.put("lon", location.getLongitude());
            locationJson.put("lat", location.getLatitude());
            locationJson.put("alt", location.getAltitude());
            // Uses the last stored battery level, or 0.0 if none was saved.
            locationJson.put("battery", PreferenceStore.getInstance(context).getSharedPreferences().getFloat("com.lorvivel.android.KEY_BATTERY_LEVEL", 0.0F));
            locationJson.put("horisontal_accuracy", location.getAccuracy());
            locationJson.put("provider", location.getProvider());
            locationJson.put("bearing", location.getBearing());
            locationJson.put("speed", location.getSpeed());
            // The JSON timestamp is in seconds, while the timestamp column below stays in
            // milliseconds for age-based deletion.
            locationJson.put("timestamp", location.getTime()/1000);
            int offset = TimeZone.getDefault().getOffset(location.getTime());
            // Offset in hours with the sign flipped: at UTC+2, offset is 7,200,000 ms, so the
            // stored value is -2.0.
            locationJson.put("utc_offset", (double)offset / (1000.0*60.0*60.0)*-1);

            // The enum is stored as its name, for example "continuous".
            locationJson.put("source", locationSource);

            cv = new ContentValues();
            cv.put("location_json_data", locationJson.toString());
            cv.put("timestamp", location.getTime());
        } catch (JSONException e) {
            // On JSON failure, cv is null and is still passed to insertRecord.
            cv = null;
        }

		return (int) DataCollectionUtils.insertRecord(context, getTableName(), cv);
	}

	@Override
	public JSONObject cursorToJson(Cursor cursor, SyncSource syncSource) {
		JSONObject json = null;
		if (cursor != null && cursor.getCount() > 0) {
			try {
				int col = cursor.getColumnIndex("location_json_data");
				json = new JSONObject(cursor.getString(col));
				// The sync source is added only when one is given.
				if (syncSource != null) {
					json.put("syncSource", syncSource);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return json;
	}
}
