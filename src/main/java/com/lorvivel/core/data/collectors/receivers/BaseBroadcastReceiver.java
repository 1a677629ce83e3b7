package com.lorvivel.core.data.collectors.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lorvivel.android.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base for receivers that copy each non-empty intent extra into extrasJson under the extra's key.
 * Subclasses list the actions they accept and may override handleExtra to treat some keys
 * differently.
 */
public abstract class BaseBroadcastReceiver extends BroadcastReceiver {

    public String action;
    public JSONObject extrasJson;

    public abstract String[] getActions();

    public void handleBroadcast(Context context, Intent intent) {

        long eventTime = System.currentTimeMillis() / 1000;
        action = intent.getAction();

        Bundle bundle = intent.getExtras();

        // A JSON failure on one extra is logged, and the loop carries on with the remaining keys.
        if (null != bundle && bundle.size() > 0) {
            for (String key : bundle.keySet()) {
                Object value = bundle.get(key);
                try {
                    handleExtra(context, key, value);
                } catch (JSONException e) {
                    Logger.log(context, Logger.Level.ERROR, Logger.Category.RECEIVER, Logger.Type.EXCEPTION, "BaseBroadcastReceiver", "handleBroadcast()", e.getMessage());
                }
            }
        }

    }

    public String getShortAction() {
        // Keeps the text after the last dot, so "android.bluetooth.device.action.ACL_CONNECTED"
        // gives "ACL_CONNECTED". An action with no dot is returned whole. Needs action, which
        // handleBroadcast sets.
        return action.substring(action.lastIndexOf('.') + 1);
    }

    public void handleExtra(Context context, String key, Object value) throws JSONException {
        // Null values, and values whose string form is empty, are dropped.
        if (null != value && !"".equals(value.toString())) {
            putValue(key, value);
        }
    }

    public void putValue(String key, Object value) throws JSONException {
        // extrasJson stays null until the first kept value. Nothing here clears it, so keys from
        // earlier broadcasts on the same instance remain.
        if (null == extrasJson) {
            extrasJson = new JSONObject();
        }
        extrasJson.put(key, value);
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        // Actions match case-insensitively. A null intent or an unlisted action is ignored.
        boolean filter = false;
        if (null != intent) {
            for (String action : getActions()) {
                if (action.equalsIgnoreCase(intent.getAction())) {
                    filter = true;
                    break;
                }
            }
        }
        if (!filter) {
            return;
        }
        handleBroadcast(context, intent);
    }
}
