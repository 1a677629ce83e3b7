/*
 * Push-type engagement that adds an optional JSON trigger to the base engagement's cursor,
 * ContentValues and JSON forms; the trigger is kept as text in a trigger column and parsed back on
 * read.
 */
package com.lorvivel.internal;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.lorvivel.core.engagement.LorvivelEngagementType;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Push engagement with an optional JSON trigger.
 */
public class PlaceEngagement extends FeatureEngagement {
    public JSONObject trigger;

    public PlaceEngagement() {
        super();
        engagementType = LorvivelEngagementType.PUSH;
        label = "push";
        action = "push";
    }

    @Override
    public void fromCursor(Cursor cursor) {

        super.fromCursor(cursor);

        String triggerStr = cursor.getString(cursor.getColumnIndex("trigger"));

        // An empty or null column leaves trigger unchanged, while malformed JSON throws a
        // RuntimeException wrapping the JSONException.
        if (!TextUtils.isEmpty(triggerStr)) {
            try {
                trigger = new JSONObject(triggerStr);
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }
        }
    }

    @Override
    public ContentValues toContentValues() {
        ContentValues contentValues = super.toContentValues();

        if (trigger != null && !TextUtils.isEmpty(trigger.toString())) {
            contentValues.put("trigger", trigger.toString());
        }

        return contentValues;
    }

    @Override
    public JSONObject toJson() {
        JSONObject json = super.toJson();

        if (trigger != null && !TextUtils.isEmpty(trigger.toString())) {
            try {
                // Put as a nested object here, whereas toContentValues stores its string form.
                json.put("trigger", trigger);
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }
        }

        return json;
    }
}
