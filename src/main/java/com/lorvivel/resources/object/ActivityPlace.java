package com.lorvivel.resources.object;

import com.lorvivel.internal.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * holds activity place info
 */
public class ActivityPlace {
    /**
     * fromJson and toJson share these keys and the same flat layout, so toJson output parses back
     * with fromJson.
     */
    private static final String NAME = "name";
    private static final String LABEL = "label";
    private static final String STEPS = "steps";
    private static final String CALORIES = "calories";
    private static final String HEART_RATE = "heartRate";
    private static final String TIME_SPENT_AT_PLACE = "timeSpentAtPlace";
    private static final String NUM_OF_VISITS = "numOfVisits";
    private static final String ACTIVE_TIME = "activeTime";
    private static final String NUM_OF_WALKING = "numOfWalking";
    private static final String TOTAL_WALKING_TIME = "totalWalkingTime";
    private static final String NUM_OF_WORKOUTS = "numOfWorkouts";
    private static final String TOTAL_WORKOUT_TIME = "totalWorkoutTime";
    private static final String NUM_OF_RUNNING = "numOfRunning";
    private static final String TOTAL_RUNNING_TIME = "totalRunningTime";


    public String name;
    public String label;
    public int steps;
    public double calories;
    public int heartRate;
    public int timeSpentAtPlace;
    public int numOfVisits;
    public int activeTime;
    public int numOfWalking;
    public int totalWalkingTime;
    public int numOfWorkouts;
    public int totalWorkoutTime;
    public int numOfRunning;
    public int totalRunningTime;

    /**
     * A null argument gives an empty object rather than null: strings null, ints 0, calories 0.0.
     */
    public static ActivityPlace fromJson(JSONObject activityPlaceData) {
        ActivityPlace output = new ActivityPlace();
        if (activityPlaceData == null) {
            return output;
        }

        // For a non-null object, missing strings read as "" and missing or non-numeric ints as 0.
        // optInt truncates fractions, so 42.8 visits becomes 42.
        output.name = activityPlaceData.optString(NAME);
        output.label = activityPlaceData.optString(LABEL);
        output.steps = activityPlaceData.optInt(STEPS);
        // Only calories is read with optDouble, so a missing or non-numeric value becomes NaN, not
        // 0.
        output.calories = activityPlaceData.optDouble(CALORIES);
        output.heartRate = activityPlaceData.optInt(HEART_RATE);
        output.timeSpentAtPlace = activityPlaceData.optInt(TIME_SPENT_AT_PLACE);
        output.numOfVisits = activityPlaceData.optInt(NUM_OF_VISITS);
        output.activeTime = activityPlaceData.optInt(ACTIVE_TIME);
        output.numOfWalking = activityPlaceData.optInt(NUM_OF_WALKING);
        output.totalWalkingTime = activityPlaceData.optInt(TOTAL_WALKING_TIME);
        output.numOfWorkouts = activityPlaceData.optInt(NUM_OF_WORKOUTS);
        output.totalWorkoutTime = activityPlaceData.optInt(TOTAL_WORKOUT_TIME);
        output.numOfRunning = activityPlaceData.optInt(NUM_OF_RUNNING);
        output.totalRunningTime = activityPlaceData.optInt(TOTAL_RUNNING_TIME);

        return output;
    }

    /**
     * active time at this place.
     * @return active time.
     */
    public int getActiveTime() {
        return activeTime;
    }

    /**
     * calories burnt for this place.
     * @return the amount of calories burnt.
     */
    public double getCalories() {
        return calories;
    }

    /**
     * heart rate measured while at this place.
     * @return the heart rate.
     */
    public int getHeartRate() {
        return heartRate;
    }

    /**
     * a system label for this place.
     * @return the place label.
     */
    public String getLabel() {
        return label;
    }

    /**
     * place name.
     * @return place name.
     */
    public String getName() {
        return name;
    }

    /**
     * number of times the user was running in this place.
     * @return number of times the user was running in this place.
     */
    public int getNumOfRunning() {
        return numOfRunning;
    }

    /**
     * how many times the user was at this place.
     * @return number of times the user was at this place.
     */
    public int getNumOfVisits() {
        return numOfVisits;
    }

    /**
     * number of times the user was walking in this place.
     * @return number of times the user was walking in this place.
     */
    public int getNumOfWalking() {
        return numOfWalking;
    }

    /**
     * number of times the user was working out in this place.
     * @return number of times the user was working out in this place.
     */
    public int getNumOfWorkouts() {
        return numOfWorkouts;
    }

    /**
     * number of steps the user walked at this place.
     * @return number of steps.
     */
    public int getSteps() {
        return steps;
    }

    /**
     * time the user spent at this place.
     * @return time spent at this place.
     */
    public int getTimeSpentAtPlace() {
        return timeSpentAtPlace;
    }

    /**
     * time the user spent running at this place.
     * @return total running time.
     */
    public int getTotalRunningTime() {
        return totalRunningTime;
    }

    /**
     * time the user spent walking at this place.
     * @return total walking time.
     */
    public int getTotalWalkingTime() {
        return totalWalkingTime;
    }

    /**
     * time the user spent working out at this place.
     * @return total workout time.
     */
    public int getTotalWorkoutsTime() {
        return totalWorkoutTime;
    }

    /**
     * Keys are put in this order, and the first JSONException ends the method. A NaN calories
     * is left out, as fromJson reads a missing calories back as NaN. A null name or label is left out
     * because put drops null values.
     */
    public JSONObject toJson(){
        JSONObject output = new JSONObject();
        try {
            output.put(NAME, name);
            output.put(LABEL, label);
            output.put(STEPS, steps);
            if (!Double.isNaN(calories)) {
                output.put(CALORIES, calories);
            }
            output.put(HEART_RATE, heartRate);
            output.put(TIME_SPENT_AT_PLACE, timeSpentAtPlace);
            output.put(NUM_OF_VISITS, numOfVisits);
            output.put(ACTIVE_TIME, activeTime);
            output.put(NUM_OF_WALKING, numOfWalking);
            output.put(TOTAL_WALKING_TIME, totalWalkingTime);
            output.put(NUM_OF_WORKOUTS, numOfWorkouts);
            output.put(TOTAL_WORKOUT_TIME, totalWorkoutTime);
            output.put(NUM_OF_RUNNING, numOfRunning);
            output.put(TOTAL_RUNNING_TIME, totalRunningTime);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return output;
    }

    @Override
    public String toString() {
        // Every line is indented four spaces and ends with a newline. DailySummaryData.toString
        // prints places through toJson, so this format does not appear there.
        StringBuilder returnVal = new StringBuilder();

        returnVal.append("    ").append(NAME).append(StringUtils.newBuilder(" : ").append(getName()).append("\n").toString());

        returnVal.append("    ").append(LABEL).append(StringUtils.newBuilder(" : ").append(getLabel()).append("\n").toString());

        returnVal.append("    ").append(STEPS).append(StringUtils.newBuilder(" : ").append(getSteps()).append("\n").toString());

        returnVal.append("    ").append(CALORIES).append(StringUtils.newBuilder(" : ").append(getCalories()).append("\n").toString());

        returnVal.append("    ").append(HEART_RATE).append(StringUtils.newBuilder(" : ").append(getHeartRate()).append("\n").toString());

        returnVal.append("    ").append(TIME_SPENT_AT_PLACE).append(StringUtils.newBuilder(" : ").append(getTimeSpentAtPlace()).append("\n").toString());

        returnVal.append("    ").append(NUM_OF_VISITS).append(StringUtils.newBuilder(" : ").append(getNumOfVisits()).append("\n").toString());

        returnVal.append("    ").append(ACTIVE_TIME).append(StringUtils.newBuilder(" : ").append(getActiveTime()).append("\n").toString());

        returnVal.append("    ").append(NUM_OF_WALKING).append(StringUtils.newBuilder(" : ").append(getNumOfWalking()).append("\n").toString());
        returnVal.append("    ").append(TOTAL_WALKING_TIME).append(StringUtils.newBuilder(" : ").append(getTotalWalkingTime()).append("\n").toString());
        returnVal.append("    ").append(NUM_OF_WORKOUTS).append(StringUtils.newBuilder(" : ").append(getNumOfWorkouts()).append("\n").toString());
        returnVal.append("    ").append(TOTAL_WORKOUT_TIME).append(StringUtils.newBuilder(" : ").append(getTotalWorkoutsTime()).append("\n").toString());
        returnVal.append("    ").append(NUM_OF_RUNNING).append(StringUtils.newBuilder(" : ").append(getNumOfRunning()).append("\n").toString());
        returnVal.append("    ").append(TOTAL_RUNNING_TIME).append(StringUtils.newBuilder(" : ").append(getTotalRunningTime()).append("\n").toString());


        return returnVal.toString();
    }
}
