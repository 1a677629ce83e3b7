/*
 * Holds one activity-recognition reading and turns it into JSON for upload. A record gets a type
 * code, a confidence and a source, and the full constructor stamps it with the current time.
 * Alternatives from the recognition API and sub-activity records can then be attached. toJson
 * writes everything out, with each type code turned into a lowercase name by activityTypeName.
 * Both attached lists are kept as JSON arrays already, so toJson only nests them.
 */
package com.lorvivel.internal;

import android.content.Context;

import com.google.android.gms.location.DetectedActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityRecord {

    /**
     * Wall-clock milliseconds, set by the full constructor; the single-argument constructor leaves
     * it at 0.
     */
    public long startTime;
    public String activityName;
    public int activityType;
    public int confidence;
    /**
     * setSubActivities replaces this array as a whole; it starts empty, so toJson always has an
     * array to write.
     */
    public JSONArray subActivities = new JSONArray();
    /**
     * Only grows: addProbableActivities appends to it and never clears it.
     */
    public JSONArray probableActivities = new JSONArray();
    public String source = "activity_recognition";

    /**
     * The context is not read; type, confidence and start stay at 0, and the name stays null.
     */
    public ActivityRecord(Context context) {
        this.source = "activity_recognition";
    }

    /**
     * activityName is derived once here, but toJson recomputes the name from activityType, so
     * changing activityType later also changes the written name.
     */
    public ActivityRecord(Context context, int activityTypeCode, int confidence, String source) {
        this.source = source;
        this.activityName = activityTypeName(activityTypeCode);
        this.activityType = activityTypeCode;
        this.confidence = confidence;
        this.startTime = System.currentTimeMillis();
    }

    public JSONObject toJson()  throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("name", activityTypeName(this.activityType));
        obj.put("activity_type", activityType);
        // Written in whole seconds by integer division; for example, 1500000001999 ms becomes
        // 1500000001.
        obj.put("start", startTime / 1000);
        obj.put("confidence", confidence);
        obj.put("source", source);
        obj.put("sub_activities", subActivities);
        // This key is left out when there are no probable activities, whereas sub_activities is
        // always written, even as an empty array.
        if(probableActivities != null && probableActivities.length() > 0){
            obj.put("probable_activities", probableActivities);
        }
        return obj;
    }

    /**
     * Parse probable activities as JSONArray, and add them to {@link ActivityRecord#probableActivities}
     *
     * @param parsedActivity returned from the GMS activityRecognition API
     */
    public void addProbableActivities(final List<DetectedActivity> parsedActivity) {
        // Null or empty input leaves the existing array untouched.
        if (parsedActivity == null || parsedActivity.isEmpty()) {
            return;
        }
        for (final DetectedActivity detectedActivity : parsedActivity) {
            int activityType = detectedActivity.getType();
            int confidence = detectedActivity.getConfidence();
            JSONObject jsonObject = new JSONObject();
            // If a put fails, the exception is printed and the partly filled object is still
            // appended, so the array gets one entry for each detected activity.
            try {
                jsonObject.put("name", activityTypeName(activityType));
                jsonObject.put("activity_type", activityType);
                jsonObject.put("confidence", confidence);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            this.probableActivities.put(jsonObject);
        }
    }

    public static ActivityRecord create(Context context, int activityTypeCode, int confidence) {
        return new ActivityRecord(context, activityTypeCode, confidence, "activity_recognition");
    }

    public void setSubActivities(ArrayList<ActivityRecord> newSubActivities) {
        // Starts a fresh array, so each call discards the earlier sub-activities; a null list
        // throws NullPointerException when the loop begins.
        this.subActivities = new JSONArray();
        for (ActivityRecord subActivity : newSubActivities) {
            JSONObject obj = new JSONObject();
            try {
                obj.put("name", activityTypeName(subActivity.activityType));
                obj.put("activity_type", subActivity.activityType);
                obj.put("confidence", subActivity.confidence);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            this.subActivities.put(obj);
        }
    }

    /**
     * Any code not matched here, UNKNOWN included, yields "unknown".
     */
    public String activityTypeName(int activityTypeCode) {
        switch (activityTypeCode) {
            case DetectedActivity.TILTING:
                return "tilting";
            case DetectedActivity.IN_VEHICLE:
                return "in_vehicle";
            case DetectedActivity.ON_BICYCLE:
                return "on_bicycle";
            case DetectedActivity.ON_FOOT:
                return "on_foot";
            case DetectedActivity.RUNNING:
                return "running";
            case DetectedActivity.STILL:
                return "still";
            case DetectedActivity.WALKING:
                return "walking";
            case DetectedActivity.UNKNOWN:
            default:
                return "unknown";
        }
    }
}
