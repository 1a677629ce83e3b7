package com.lorvivel.resources.object;

import com.lorvivel.internal.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sleep values nested in a daily summary. Unlike SleepProfileData, the length, deepSleep and
 * lightSleep values are ints here.
 */
public class SleepData {

    private static final String LENGTH = "length";
    private static final String DEEP_SLEEP = "deepSleep";
    private static final String LIGHT_SLEEP = "lightSleep";
    private static final String EFFICIENCY = "efficiency";
    private static final String BED_TIME = "bedTime";
    private static final String WAKE_UP_TIME = "wakeUpTime";

    public int length;
    public int deepSleep;
    public int lightSleep;
    public double efficiency;
    public String bedTime;
    public String wakeUpTime;

    public SleepData() {
    }

    /**
     * Returns null, not an empty object, for a null argument. Missing durations read as 0, and
     * optInt truncates fractions, so a length of 7.9 becomes 7. Missing strings read as "".
     */
    public static SleepData fromJson(JSONObject sleepJson) {
        SleepData output = null;
        if (sleepJson == null) {
            return output;
        }

        output = new SleepData();
        output.length = sleepJson.optInt(LENGTH);
        output.deepSleep = sleepJson.optInt(DEEP_SLEEP);
        output.lightSleep = sleepJson.optInt(LIGHT_SLEEP);
        // A missing or non-numeric efficiency reads as NaN.
        output.efficiency = sleepJson.optDouble(EFFICIENCY);
        output.bedTime = sleepJson.optString(BED_TIME);
        output.wakeUpTime = sleepJson.optString(WAKE_UP_TIME);

        return output;
    }

    /**
     * get bed time in ISO-8601 format. e.g 2015-05-14T05:38:14+04:30
     *
     * @return bed time in local time hour and UTC offset.
     */
    public String getBedTime() {
        return bedTime;
    }

    /**
     * @return length of the user's deep sleep
     */
    public int getDeepSleep() {
        return deepSleep;
    }

    /**
     * an estimated measurement of the user's sleep efficiency.
     *
     * @return sleep efficiency.
     */
    public double getEfficiency() {
        return efficiency;
    }

    /**
     * get length of sleep time.
     *
     * @return sleep length.
     */
    public int getLength() {
        return length;
    }

    /**
     * @return length of the user's light sleep
     */
    public int getLightSleep() {
        return lightSleep;
    }

    /**
     * get wake up time in ISO-8601 format. e.g 2015-05-14T13:58:00+04:30
     *
     * @return wake up time in local time hour and UTC offset.
     */
    public String getWakeUpTime() {
        return wakeUpTime;
    }

    /**
     * org.json rejects NaN with a JSONException, so a NaN efficiency is left out of the output.
     * Null strings are also left out.
     */
    public JSONObject toJson() {
        JSONObject output = new JSONObject();
        try {
            output.put(LENGTH, length);
            output.put(DEEP_SLEEP, deepSleep);
            output.put(LIGHT_SLEEP, lightSleep);
            if (!Double.isNaN(efficiency)) {
                output.put(EFFICIENCY, efficiency);
            }
            output.put(BED_TIME, bedTime);
            output.put(WAKE_UP_TIME, wakeUpTime);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return output;
    }

    @Override
    public String toString() {
        StringBuilder returnVal = new StringBuilder();

        // Each line is indented four spaces and ends with a newline.
        returnVal.append("    ").append(LENGTH).append(StringUtils.newBuilder(" : ").append(getLength()).append("\n").toString());

        returnVal.append("    ").append(DEEP_SLEEP).append(StringUtils.newBuilder(" : ").append(getDeepSleep()).append("\n").toString());

        returnVal.append("    ").append(LIGHT_SLEEP).append(StringUtils.newBuilder(" : ").append(getLightSleep()).append("\n").toString());

        returnVal.append("    ").append(EFFICIENCY).append(StringUtils.newBuilder(" : ").append(getEfficiency()).append("\n").toString());

        returnVal.append("    ").append(BED_TIME).append(StringUtils.newBuilder(" : ").append(getBedTime()).append("\n").toString());

        returnVal.append("    ").append(WAKE_UP_TIME).append(StringUtils.newBuilder(" : ").append(getWakeUpTime()).append("\n").toString());

        return returnVal.toString();
    }
}
