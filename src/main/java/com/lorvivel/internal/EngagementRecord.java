/*
 * Abstract base for engagement records. It holds row id, status, label and engagement type, and
 * subclasses convert to and from a Cursor, ContentValues and JSON.
 */
package com.lorvivel.internal;

import android.content.ContentValues;
import android.database.Cursor;

import com.lorvivel.core.engagement.LorvivelEngagementType;

import org.json.JSONObject;

public abstract class EngagementRecord {

    public long rowId;
    public int status;
    public String label;
    public LorvivelEngagementType engagementType;

    public abstract void fromCursor(Cursor cursor);

    public abstract ContentValues toContentValues();

    public abstract JSONObject toJson();

    public abstract int getType();


}
