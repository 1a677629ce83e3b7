/*
 * Holds one location fix and serializes it to JSON, leaving out any NaN coordinate or accuracy.
 */
package com.lorvivel.internal;

import org.json.JSONException;
import org.json.JSONObject;

public class LocationFix {
    public double latitude = 0.0;
    public double longitude = 0.0;
    public double accuracy = 0.0;

    public long timestamp = 0;
    public long fixTimeMillis;

    public Double getLatitude() {
        return latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public JSONObject toJson() {
        JSONObject object = new JSONObject();
        try {
            if (!Double.isNaN(latitude)) {
                object.put("lat", latitude);
            }
            if (!Double.isNaN(longitude)) {
                object.put("lon", longitude);
            }
            if (!Double.isNaN(accuracy)) {
                object.put("accuracy", accuracy);
            }
            // Prefers fixTimeMillis when it is nonzero, else timestamp, and divides by 1000 to get
            // seconds. For example, fixTimeMillis 0 and timestamp 2500 give 2.
            object.put("timestamp", (this.fixTimeMillis != 0 ? this.fixTimeMillis : timestamp) / 1000);
        } catch (JSONException e) {
            // A put failure is printed, and the partly filled object is still returned.
            e.printStackTrace();
        }
        return object;
    }
}
