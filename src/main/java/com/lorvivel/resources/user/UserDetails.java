package com.lorvivel.resources.user;

import com.lorvivel.sdk.object.BaseResponseData;

import org.json.JSONObject;

/**
 * Answer of GET v1/users/@bearer. getData() is null when the response has no "data" object.
 */
public class UserDetails extends BaseResponseData {
    public Data data;

    public UserDetails(Object response) {
        super(response);
    }

    public static UserDetails fromJson(Object response) {
        UserDetails userDetails = new UserDetails(response);
        try {
            JSONObject json = response instanceof JSONObject ? (JSONObject) response : new JSONObject(String.valueOf(response));
            JSONObject dataJson = json.optJSONObject("data");
            if (dataJson != null) {
                userDetails.data = new Data();
                userDetails.data.lorvivelId = dataJson.optString("lorvivelId", null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return userDetails;
    }

    public Data getData() {
        return data;
    }

    public static class Data {
        public String lorvivelId;

        public String getLorvivelId() {
            return lorvivelId;
        }
    }
}
