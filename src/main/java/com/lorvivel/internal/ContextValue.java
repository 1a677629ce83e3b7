/*
 * Holds one value entry with display and image fields and serialises it to a JSONObject, which
 * toString also uses. Two entries count as the same one when their lorvivelId strings match, so
 * sets and maps collapse entries that share an id.
 */
package com.lorvivel.internal;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ContextValue {

    public String value;
    public String displayName;
    public int priority;
    public String lorvivelId;
    public String type;
    public String imageUrl;
    public String imageThumbUrl;

    /**
     * Builds a new object on each call. A null field is left out, because Android's JSONObject.put
     * removes the key for a null value. The catch only logs, so a partly filled object can still
     * be returned.
     */
    public JSONObject toJson() {
        JSONObject jObject = new JSONObject();
        try {
            jObject.put("value", value);
            jObject.put("displayName", displayName);
            jObject.put("priority", priority);
            jObject.put("lorvivelId", lorvivelId);
            jObject.put("type", type);
            jObject.put("imageUrl", imageUrl);
            jObject.put("imageThumbUrl",imageThumbUrl);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jObject;
    }


    @Override
    public boolean equals(Object object){
        // Only lorvivelId is compared and every other field is ignored, so two entries with null
        // ids are equal. An object that is not a ContextValue falls back to identity equality.
        if(object!=null && object instanceof ContextValue){
            ContextValue cv=(ContextValue)object;
            return TextUtils.equals(this.lorvivelId, cv.lorvivelId);
        }else {
            return super.equals(object);
        }
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Hashes only lorvivelId so that it stays consistent with equals. A null id gives 31 * 1 +
        // 0 = 31.
        result = prime * result + ((lorvivelId == null) ? 0 : lorvivelId.hashCode());
        return result;
    }

    @Override
    public String toString() {
        try {
            return toJson().toString();
        } catch (Exception e){
            return super.toString();
        }
    }

    /**
     * Returns "" when the key is absent or holds JSON null. Otherwise optString turns whatever
     * value is stored into its string form.
     */
    public static String getStringOrEmpty(JSONObject jsonObject, String key) {
        if (!jsonObject.has(key) || jsonObject.isNull(key)) {
            return "";
        } else {
            return jsonObject.optString(key, "");
        }

    }
}
