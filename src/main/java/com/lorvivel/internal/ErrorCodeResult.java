/*
 * Wraps a single error code string as a JSON payload with one code field.
 */
package com.lorvivel.internal;

import org.json.JSONException;
import org.json.JSONObject;

public class ErrorCodeResult extends JsonPayload {

    public String code;

    public ErrorCodeResult(String code) {
        this.code = code;
    }

    @Override
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        // A failing put is printed, and the same object, possibly empty, is still returned, so
        // toJson never returns null.
        try {
            json.put("code", code);
            return json;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
