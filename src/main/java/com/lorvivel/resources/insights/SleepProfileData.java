package com.lorvivel.resources.insights;

import com.lorvivel.sdk.object.BaseResponseData;
import com.lorvivel.internal.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * holds sleep profile data.
 */
public class SleepProfileData extends BaseResponseData {

    public static final String LENGTH = "length";
    public static final String BED_TIME = "bedTime";
    public static final String WAKE_UP_TIME = "wakeUpTime";
    public static final String DEEP_SLEEP = "deepSleep";
    public static final String LIGHT_SLEEP = "lightSleep";
    public static final String EFFICIENCY = "efficiency";

    public double length;
    public String bedTime;
    public String wakeUpTime;
    public double deepSleep;
    public double lightSleep;
    public double efficiency;

    public SleepProfileData(Object request) {
        super(request);
    }

    /**
     * If "data" is absent, the JSONException is caught and the doubles stay 0.0 while the strings
     * stay null. Once "data" exists, a missing or non-numeric numeric key reads as NaN through
     * optDouble, and a missing string reads as "".
     */
    public static SleepProfileData fromJson(JSONObject data) {
        SleepProfileData output = new SleepProfileData(data);
        try {
            JSONObject sleepProfileJson = data.getJSONObject("data");
            output.length = sleepProfileJson.optDouble(LENGTH);
            output.bedTime = sleepProfileJson.optString(BED_TIME);
            output.wakeUpTime = sleepProfileJson.optString(WAKE_UP_TIME);
            output.deepSleep = sleepProfileJson.optDouble(DEEP_SLEEP);
            output.lightSleep = sleepProfileJson.optDouble(LIGHT_SLEEP);
            output.efficiency = sleepProfileJson.optDouble(EFFICIENCY);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return output;
    }

    /**
     * the time the user arrived to bed. In ISO-8601 format. e.g 2015-05-14T05:38:14+04:30 local time hour and UTC offset.
     * @return String local time hour and UTC offset.
     */
    public String getBedTime(){
        return bedTime;
    }

    /**
     * Total time the user spent in deep sleep.
     * @return time in deep sleep.
     */
    public double getDeepSleep() {
        return deepSleep;
    }

    /**
     * an estimated measurement of the user's sleep efficiency.
     * @return double efficiency.
     */
    public double getEfficiency(){
        return efficiency;
    }

    /**
     * the amount of time the user slept.
     * @return double sleep length.
     */
    public double getLength(){
        return length;
    }

    /**
     * Total time the user spent in light sleep.
     * @return time in light sleep.
     */
    public double getLightSleep(){
        return lightSleep;
    }

    /**
     * the time the user woke up in the morning. In ISO-8601 format. e.g 2015-05-14T13:58:00+04:30 local time hour and UTC offset.
     * @return String wake up time on ISO-8601 format.
     */
    public String getWakeUpTime(){
        return wakeUpTime;
    }

    /**
     * Output is flat, without the "data" wrapper. org.json rejects NaN and infinite doubles, so
     * such a numeric field is left out and the remaining keys are still written.
     */
    public JSONObject toJson() {
        JSONObject output = new JSONObject();
        try {
            putFinite(output, LENGTH, length);
            output.put(BED_TIME, bedTime);
            output.put(WAKE_UP_TIME, wakeUpTime);
            putFinite(output, DEEP_SLEEP, deepSleep);
            putFinite(output, LIGHT_SLEEP, lightSleep);
            putFinite(output, EFFICIENCY, efficiency);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return output;
    }

    private static void putFinite(JSONObject output, String key, double value) throws JSONException {
        if (!Double.isNaN(value) && !Double.isInfinite(value)) {
            output.put(key, value);
        }
    }

    @Override
    public String toString() {
        StringBuilder returnVal = new StringBuilder();

        returnVal.append(LENGTH).append(StringUtils.newBuilder(" : ").append(getLength()).append("\n").toString());

        returnVal.append(BED_TIME).append(StringUtils.newBuilder(" : ").append(getBedTime()).append("\n").toString());

        returnVal.append(WAKE_UP_TIME).append(StringUtils.newBuilder(" : ").append(getWakeUpTime()).append("\n").toString());

        returnVal.append(DEEP_SLEEP).append(StringUtils.newBuilder(" : ").append(getDeepSleep()).append("\n").toString());

        returnVal.append(LIGHT_SLEEP).append(StringUtils.newBuilder(" : ").append(getLightSleep()).append("\n").toString());

        // This last line has no trailing newline. NaN values print as "NaN".
        returnVal.append(EFFICIENCY).append(StringUtils.newBuilder(" : ").append(getEfficiency()).toString());

        return returnVal.toString();
    }
}
