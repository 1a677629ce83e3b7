/*
 * Maps a daily summary response to typed fields and back. fromJson reads the object nested under
 * "data", fills scalar fields with org.json's lenient opt getters, and hands nested sleep and
 * place objects to SleepData.fromJson and ActivityPlace.fromJson. toJson writes the same keys flat
 * and nests the delegates' own toJson output, while toString builds a line-per-field text dump.
 * The key constants are the shared contract of all three paths, so renaming one changes parsing
 * and output together. Getters return the public fields themselves, so a returned list is the same
 * one toJson later serializes.
 */
package com.lorvivel.resources.insights;

import com.lorvivel.resources.object.ActivityPlace;
import com.lorvivel.resources.object.SleepData;
import com.lorvivel.sdk.object.BaseResponseData;
import com.lorvivel.internal.StringUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * holds daily summary data.
 */
public class DailySummaryData extends BaseResponseData {

    /**
     * Key names used for reading in fromJson and for writing in toJson and toString, so a change
     * here affects both directions at once.
     */
    public static final String DATE = "date";
    public static final String CREATED_AT = "createdAt";
    public static final String MINUTES_WALK = "minutesWalk";
    public static final String CALORIES = "calories";
    public static final String STEPS = "steps";
    public static final String HEART_RATE = "heartRate";
    public static final String WEIGHT = "weight";
    public static final String TOTAL_DRIVING_TIME = "totalDrivingTime";
    public static final String TOTAL_ACTIVE_TIME = "totalActiveTime";
    public static final String TOTAL_WALKING_TIME = "totalWalkingTime";
    public static final String TOTAL_RUNNING_TIME = "totalRunningTime";
    public static final String BUSYNESS_LEVEL = "busynessLevel";
    public static final String SLEEP_DATA = "sleepData";
    public static final String ACTIVITY_PLACES = "activityPlaces";
    public static final String VISITED_PLACES = "visitedPlaces";

    /**
     * Set with optString, so an absent key gives an empty string; these stay null only when
     * fromJson failed before reaching them.
     */
    public String date;
    public String createdAt;
    /**
     * Set with optInt, which yields 0 for a missing or non-numeric value, so 0 cannot be told
     * apart from an absent key; a fractional number such as 7.9 is truncated to 7.
     */
    public int minutesWalk;
    public int calories;
    public int steps;
    public int heartRate;
    public int weight;
    public int totalDrivingTime;
    public int totalActiveTime;
    public int totalWalkingTime;
    public int totalRunningTime;
    public int busynessLevel;
    /**
     * Null when the key is missing or holds a non-object; the two lists are null when their key is
     * missing or not an array, and empty when the array is empty.
     */
    public SleepData sleepData;
    public ArrayList<ActivityPlace> activityPlaces;
    public ArrayList<ActivityPlace> visitedPlaces;

    /**
     * fromJson passes the whole response, wrapper included, not just the inner "data" object.
     */
    public DailySummaryData(Object request) {
        super(request);
    }

    public static DailySummaryData fromJson(JSONObject data) {
        // Created before the try so a partially or wholly unfilled object is still returned when
        // parsing throws.
        DailySummaryData output = new DailySummaryData(data);

        try {
            // getJSONObject throws when "data" is missing or not an object, which skips every
            // field below and leaves all defaults in place.
            JSONObject dailySummary = data.getJSONObject("data");
            output.date = dailySummary.optString(DATE);
            output.createdAt = dailySummary.optString(CREATED_AT);
            output.minutesWalk = dailySummary.optInt(MINUTES_WALK);
            output.calories = dailySummary.optInt(CALORIES);
            output.steps = dailySummary.optInt(STEPS);
            output.heartRate = dailySummary.optInt(HEART_RATE);
            output.weight = dailySummary.optInt(WEIGHT);
            output.totalDrivingTime = dailySummary.optInt(TOTAL_DRIVING_TIME);
            output.totalActiveTime = dailySummary.optInt(TOTAL_ACTIVE_TIME);
            output.totalWalkingTime = dailySummary.optInt(TOTAL_WALKING_TIME);
            output.totalRunningTime = dailySummary.optInt(TOTAL_RUNNING_TIME);
            output.busynessLevel = dailySummary.optInt(BUSYNESS_LEVEL);

            if (dailySummary.has(SLEEP_DATA)) {
                // optJSONObject gives null for a non-object value, and SleepData.fromJson returns
                // null for null input, so sleepData then stays null.
                JSONObject json = dailySummary.optJSONObject(SLEEP_DATA);
                output.sleepData =  SleepData.fromJson(json);
            }

            if (dailySummary.has(ACTIVITY_PLACES)) {
                JSONArray jsonArray = dailySummary.optJSONArray(ACTIVITY_PLACES);
                if (jsonArray != null) {
                    // Allocated only once an array is confirmed, which keeps the null-versus-empty
                    // distinction described on the fields.
                    output.activityPlaces = new ArrayList<>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        // Throws when an element is not an object; control jumps to the catch, so
                        // this list keeps only the places before that element and visitedPlaces is
                        // never read.
                        JSONObject json = jsonArray.getJSONObject(i);
                        output.activityPlaces.add(ActivityPlace.fromJson(json));
                    }
                }
            }

            if (dailySummary.has(VISITED_PLACES)) {
                JSONArray jsonArray = dailySummary.optJSONArray(VISITED_PLACES);
                if (jsonArray != null) {
                    output.visitedPlaces = new ArrayList<>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject json = jsonArray.getJSONObject(i);
                        output.visitedPlaces.add(ActivityPlace.fromJson(json));
                    }
                }
            }
        } catch (JSONException e) {
            // The failure is only printed; callers receive the object with whatever fields were
            // filled before the throw.
            e.printStackTrace();
        }
        return output;
    }

    /**
     * the list of places the user visited with meaningful activity.
     * @return list of ActivityPlace objects.
     */
    public ArrayList<ActivityPlace> getActivityPlaces() {
        // Returns the field itself, not a copy.
        return activityPlaces;
    }

    /**
     * how busy was the day.
     * @return busyness level.
     */
    public int getBusynessLevel() {
        return busynessLevel;
    }

    /**
     * total number of calories burnt during the day.
     * @return total number of calories.
     */
    public int getCalories() {
        return calories;
    }

    /**
     * when the object was created. for example: '2015-05-20T15:26:26+03:00'.
     * @return ISO-8601 string.
     */
    public String getCreatedAt() {
        return createdAt;
    }

    /**
     * daily summary date. for example: '2015-05-20T15:26:26+03:00'.
     * @return date in ISO-8601 format.
     */
    public String getDate() {
        return date;
    }

    /**
     * daily average heart rate
     * @return heart rate
     */
    public int getHeartRate() {
        return heartRate;
    }

    /**
     * total number of minutes the user was walking.
     * @return number of minutes.
     */
    public int getMinutesWalk() {
        return minutesWalk;
    }

    /**
     * sleep data for the night before the daily summary day.
     * @return SleepData object.
     */
    public SleepData getSleepData() {
        return sleepData;
    }

    /**
     * total number of steps the user walked in the day.
     * @return number of steps.
     */
    public int getSteps() {
        return steps;
    }

    /**
     * Total time the user was active.
     * @return total active time.
     */
    public int getTotalActiveTime() {
        return totalActiveTime;
    }

    /**
     * Total time the user spent driving.
     * @return total driving time.
     */
    public int getTotalDrivingTime() {
        return totalDrivingTime;
    }

    /**
     * Total time the user spent running.
     * @return total running time.
     */
    public int getTotalRunningTime() {
        return totalRunningTime;
    }

    /**
     * Total time the user spent walking.
     * @return total walking time.
     */
    public int getTotalWalkingTime() {
        return totalWalkingTime;
    }

    /**
     * the list of places the user visited during the daily summary day.
     * @return list of ActivityPlace objects.
     */
    public ArrayList<ActivityPlace> getVisitedPlaces() {
        return visitedPlaces;
    }

    /**
     * the user's weight.
     * @return weight.
     */
    public int getWeight() {
        return weight;
    }

    /**
     * represent the daily summary in JSONObject format
     * @return JSONObject represent the daily summary.
     */
    public JSONObject toJson() {
        // Output is flat, without the "data" wrapper, so it must be wrapped under "data" before
        // fromJson can read it back.
        JSONObject output = new JSONObject();
        try {
            // put with a null value drops the key, so a null date or createdAt is simply absent
            // from the output.
            output.put(DATE, date);
            output.put(CREATED_AT, createdAt);
            output.put(MINUTES_WALK, minutesWalk);
            output.put(CALORIES, calories);
            output.put(STEPS, steps);
            output.put(HEART_RATE, heartRate);
            output.put(WEIGHT, weight);
            output.put(TOTAL_DRIVING_TIME, totalDrivingTime);
            output.put(TOTAL_ACTIVE_TIME, totalActiveTime);
            output.put(TOTAL_WALKING_TIME, totalWalkingTime);
            output.put(TOTAL_RUNNING_TIME, totalRunningTime);
            output.put(BUSYNESS_LEVEL, busynessLevel);
            if (sleepData != null) {
                output.put(SLEEP_DATA, sleepData.toJson());
            }

            // An empty array is written whether the list is null or empty, so after a round trip
            // through fromJson an absent list comes back as an empty list, not null.
            JSONArray activityPlacesArray = new JSONArray();
            if (activityPlaces != null && !activityPlaces.isEmpty()) {
                for (ActivityPlace activityPlace : activityPlaces) {
                    activityPlacesArray.put(activityPlace.toJson());
                }
            }
            output.put(ACTIVITY_PLACES, activityPlacesArray);

            JSONArray visitedPlacesArray = new JSONArray();
            if (visitedPlaces != null && !visitedPlaces.isEmpty()) {
                for (ActivityPlace visitedPlace : visitedPlaces) {
                    visitedPlacesArray.put(visitedPlace.toJson());
                }
            }
            output.put(VISITED_PLACES, visitedPlacesArray);

        } catch (JSONException e) {
            // Any put that throws skips the rest, so the returned object holds only the keys
            // written before the failure.
            e.printStackTrace();
        }

        return output;
    }

    @Override
    public String toString() {
        StringBuilder returnVal = new StringBuilder();
        // Each scalar line is the key, " : ", the value and a newline, for example "calories : 0"
        // when the key was missing.
        returnVal.append(DATE).append(StringUtils.newBuilder(" : ").append(getDate()).append("\n").toString());

        returnVal.append(CREATED_AT).append(StringUtils.newBuilder(" : ").append(getCreatedAt()).append("\n").toString());

        returnVal.append(MINUTES_WALK).append(StringUtils.newBuilder(" : ").append(getMinutesWalk()).append("\n").toString());

        returnVal.append(CALORIES).append(StringUtils.newBuilder(" : ").append(getCalories()).append("\n").toString());

        returnVal.append(HEART_RATE).append(StringUtils.newBuilder(" : ").append(getHeartRate()).append("\n").toString());

        returnVal.append(WEIGHT).append(StringUtils.newBuilder(" : ").append(getWeight()).append("\n").toString());

        returnVal.append(TOTAL_DRIVING_TIME).append(StringUtils.newBuilder(" : ").append(getTotalDrivingTime()).append("\n").toString());

        returnVal.append(TOTAL_ACTIVE_TIME).append(StringUtils.newBuilder(" : ").append(getTotalActiveTime()).append("\n").toString());

        returnVal.append(TOTAL_WALKING_TIME).append(StringUtils.newBuilder(" : ").append(getTotalWalkingTime()).append("\n").toString());

        returnVal.append(TOTAL_RUNNING_TIME).append(StringUtils.newBuilder(" : ").append(getTotalRunningTime()).append("\n").toString());

        returnVal.append(BUSYNESS_LEVEL).append(StringUtils.newBuilder(" : ").append(getBusynessLevel()).append("\n").toString());

        if(sleepData != null){
            // Sleep data is printed as its JSON on the line after the key rather than as "key :
            // value".
            returnVal.append(SLEEP_DATA).append(StringUtils.newBuilder("\n").append(getSleepData().toJson()).append("\n").toString());
        }

        if(activityPlaces != null){
            returnVal.append(ACTIVITY_PLACES).append("\n");
            for (int i = 0; i < activityPlaces.size(); i++) {
                returnVal.append(activityPlaces.get(i).toJson()).append("\n");
            }
        }

        if(visitedPlaces != null){
            returnVal.append(VISITED_PLACES).append("\n");
            for (int i = 0; i < visitedPlaces.size(); i++) {
                // The last visited place gets no trailing newline, so with two places the text
                // ends with the second place's JSON; with an empty list it ends with
                // "visitedPlaces" and a newline.
                returnVal.append(visitedPlaces.get(i).toJson()).append(i < visitedPlaces.size() - 1 ? "\n" : "");
            }
        }
        return returnVal.toString();
    }
}
