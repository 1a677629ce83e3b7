/*
 * Turns one row of the high-priority geofencing table into a JSON object for sync. All columns are
 * read first. Each key is then put in its own try block, so a failed put is printed and the
 * remaining keys are still written.
 */
package com.lorvivel.internal;

import android.database.Cursor;

import com.lorvivel.android.database.BaseTableHandler;
import com.lorvivel.networkproxy.sync.SyncSource;

import org.json.JSONException;
import org.json.JSONObject;

public class GeofencingTable extends BaseTableHandler {

    /**
     * Holder-class idiom: the JVM creates INSTANCE the first time InstanceHolder is used, and
     * class initialization makes that creation happen exactly once.
     */
    public static class InstanceHolder {
        public static final GeofencingTable INSTANCE = new GeofencingTable();
    }

    @Override
    public String getTableName() {
        return "geofencing";
    }

    @Override
    public BaseTableHandler.Priority getPriority() {
        return BaseTableHandler.Priority.HIGH;
    }

    @Override
    public JSONObject cursorToJson(Cursor cursor, SyncSource syncSource) {
        // The cursor must carry all six columns read here; is_entrance is read as an int, so it is
        // sent as a number and not a boolean.
        String string = cursor.getString(cursor.getColumnIndex("related_node_id"));
        int i = cursor.getInt(cursor.getColumnIndex("is_entrance"));
        double d = cursor.getDouble(cursor.getColumnIndex("user_location_lat"));
        double d2 = cursor.getDouble(cursor.getColumnIndex("user_location_lon"));
        double d3 = cursor.getDouble(cursor.getColumnIndex("user_distance_from_center"));
        long j = cursor.getLong(cursor.getColumnIndex("timestamp"));
        JSONObject jSONObject = new JSONObject();
        try {
            jSONObject.put("related_node_id", string);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            jSONObject.put("user_location_lat", d);
        } catch (JSONException e2) {
            e2.printStackTrace();
        }
        try {
            jSONObject.put("user_location_lon", d2);
        } catch (JSONException e3) {
            e3.printStackTrace();
        }
        try {
            jSONObject.put("is_entrance", i);
        } catch (JSONException e4) {
            e4.printStackTrace();
        }
        try {
            jSONObject.put("user_distance_from_center", d3);
        } catch (JSONException e5) {
            e5.printStackTrace();
        }
        try {
            jSONObject.put("timestamp", j);
        } catch (JSONException e6) {
            e6.printStackTrace();
        }
        // syncSource is added only when one is given; put stores the enum itself, so its
        // serialized form comes from the enum's toString.
        if (syncSource != null) {
            try {
                jSONObject.put("syncSource", syncSource);
            } catch (JSONException e7) {
                e7.printStackTrace();
            }
        }
        return jSONObject;
    }
}
