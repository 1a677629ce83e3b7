/*
 * Abstract sync command that passes either an Intent or a JSON snapshot straight to the
 * SyncCommand constructors.
 */
package com.lorvivel.internal;

import android.content.Context;
import android.content.Intent;

import org.json.JSONObject;

public abstract class SyncTaskBase extends SyncCommand {
    public SyncTaskBase(Context context, Intent intent) {
        super(context, intent);
    }

    public SyncTaskBase(Context context, JSONObject jSONObject) {
        super(context, jSONObject);
    }
}
