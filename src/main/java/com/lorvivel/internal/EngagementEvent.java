/*
 * Models one engagement record that moves between a SQLite row (ContentValues and Cursor) and a
 * JSON object. A new event defaults to type ATTEMPT, with rowId set to the current epoch seconds.
 * fromCursor overwrites every field, status included, from a stored row.
 */
package com.lorvivel.internal;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.lorvivel.core.engagement.LorvivelEngagementType;

import org.json.JSONException;
import org.json.JSONObject;

public class EngagementEvent extends EngagementRecord {

    public EngagementEvent() {
        // rowId holds the creation time in seconds and is written as the "timestamp" column and
        // JSON field.
        this.rowId = TimeUtils.currentEpochSeconds();
        engagementType = LorvivelEngagementType.ATTEMPT;
        // -1 marks an event not yet loaded from the database; fromCursor replaces it with the
        // row's _id.
        this.status = -1;
    }

    public String value;
    public String sdkVersion;
    public String appVersion;
    public String instanceId;

    @Override
    public int getType() {
        // Returns status, so this is -1 for new events and the row _id for loaded ones.
        return status;
    }

    public void setFeatureName(String featureName){
        this.label = featureName;
    }

    public void setValue(String value){
        this.value = value;

    }

    public void setInstanceId(String value){
        this.instanceId = value;

    }

    @Override
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put("timestamp", rowId);
        // Stored as an ordinal, and fromCursor indexes values() with it. Reordering
        // LorvivelEngagementType changes the meaning of existing rows.
        values.put("type", engagementType.ordinal());
        values.put("sdk_version",this.sdkVersion);
        values.put("app_version",this.appVersion);

        // Empty strings for value, label and instanceId are left out of the row rather than
        // stored.
        if (!TextUtils.isEmpty(value)){
            values.put("value",this.value);
        }

        if (!TextUtils.isEmpty(label)){
            values.put("feature_name",this.label);
        }

        if (!TextUtils.isEmpty(instanceId)){
            values.put("instance_id",this.instanceId);
        }

        return values;
    }

    @Override
    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("timestamp", rowId);
            // The enum name is lowercased, so ATTEMPT is sent as "attempt".
            jsonObject.put("type", engagementType.name().toLowerCase());
            jsonObject.put("sdkVersion", this.sdkVersion);
            jsonObject.put("appVersion", this.appVersion);

        } catch (JSONException e){
            throw new RuntimeException(e);
        }

        try {
            if (!TextUtils.isEmpty(label))
                jsonObject.put("featureName", label);

            if (!TextUtils.isEmpty(instanceId))
                jsonObject.put("instanceId", instanceId);
 
            // Unlike featureName and instanceId, value is put unconditionally; a null value still
            // leaves the key out, since JSONObject.put with null removes it.
            jsonObject.put("value", this.value);


        } catch (JSONException e) {
            throw new RuntimeException(e);
        }


        return jsonObject;
    }

    @Override
    public void fromCursor(Cursor c) {
        this.status = c.getInt(c.getColumnIndex("_id"));
        int type = c.getInt(c.getColumnIndex("type"));
        // A stored ordinal outside the enum's range throws ArrayIndexOutOfBoundsException.
        this.engagementType = LorvivelEngagementType.values()[type];
        this.rowId = c.getLong(c.getColumnIndex("timestamp"));
        this.sdkVersion = c.getString(c.getColumnIndex("sdk_version"));
        this.appVersion = c.getString(c.getColumnIndex("app_version"));
        this.value = c.getString(c.getColumnIndex("value"));
        this.label = c.getString(c.getColumnIndex("feature_name"));
        this.instanceId = c.getString(c.getColumnIndex("instance_id"));
    }
}
