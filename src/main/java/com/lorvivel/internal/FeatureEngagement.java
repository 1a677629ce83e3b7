/*
 * A feature engagement is an EngagementEvent with an extra "action" string. The cursor,
 * ContentValues and JSON conversions each add "action" after the parent's fields, so a row written
 * through toContentValues carries the action back through fromCursor.
 */
package com.lorvivel.internal;

import android.content.ContentValues;
import android.database.Cursor;

import com.lorvivel.core.engagement.LorvivelEngagementType;

import org.json.JSONException;
import org.json.JSONObject;

public class FeatureEngagement extends EngagementEvent {

  public String action;

  public FeatureEngagement() {
    this.engagementType = LorvivelEngagementType.FEATURE;
  }

  @Override
  public void fromCursor(Cursor cursor) {
    super.fromCursor(cursor);
    this.action = cursor.getString(cursor.getColumnIndex("action"));
  }

  @Override
  public ContentValues toContentValues() {
    ContentValues contentValues = super.toContentValues();
    contentValues.put("action", this.action);
    return contentValues;
  }

  @Override
  public JSONObject toJson() {
    JSONObject jsonObject = super.toJson();
    try {
      jsonObject.put("action", action);
    } catch (JSONException e) {
      // When the put fails, the parent's JSON is still returned without "action".
      e.printStackTrace();
    }
    return jsonObject;
  }
}
