package com.lorvivel.standalonesdk.events;

import android.content.Intent;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads Lorvivel events from the intent extras "pushType" and "pushData".
 */
public class LorvivelGCMCommandFactory {
    public static LorvivelGCMCommandFactory sInstance;

    /**
     * The shared instance is created lazily on the first call.
     */
    public static LorvivelGCMCommandFactory getInstance() {
        if (sInstance == null) {
            sInstance = new LorvivelGCMCommandFactory();
        }
        return sInstance;
    }

    /**
     * Builds the Lorvivel event carried in the "pushData" extra of the intent.
     *
     * @param intent - contain the message that was detected
     * @return the event that was detected, or null if the intent has no push data
     */
    public LorvivelEvent getEvent(Intent intent) {
        String jsonExtra = intent.getStringExtra("pushData");
        // A missing or empty "pushData" extra yields null. Otherwise the parsed JSON is handed to
        // LorvivelEvent.
        if (TextUtils.isEmpty(jsonExtra)) {
            return null;
        }
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(jsonExtra);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new LorvivelEvent(jsonObject);
    }

    public boolean isLorvivelEvent(Intent intent) {
        String type = intent.getStringExtra("pushType");
        if (TextUtils.isEmpty(type)) {
            return false;
        }
        // The comparison ignores case, so "LORVIVEL_EVENT" also matches.
        return ("lorvivel_event").equalsIgnoreCase(type);
    }
}
