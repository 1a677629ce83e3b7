package com.lorvivel.resources.situation;

import com.lorvivel.sdk.object.BaseResponseData;

import org.json.JSONObject;

/**
 * Answer of GET v1/users/@bearer/situations. getData() holds only the "data" payload, or null
 * when the response has none.
 */
public class ProgressiveSituationData extends BaseResponseData {
    public ProgressiveSituationData data;

    public ProgressiveSituationData(Object response) {
        super(response);
    }

    public static ProgressiveSituationData fromJson(Object response) {
        ProgressiveSituationData situationData = new ProgressiveSituationData(response);
        try {
            JSONObject json = response instanceof JSONObject ? (JSONObject) response : new JSONObject(String.valueOf(response));
            JSONObject dataJson = json.optJSONObject("data");
            if (dataJson != null) {
                situationData.data = new ProgressiveSituationData(dataJson);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return situationData;
    }

    public ProgressiveSituationData getData() {
        return data;
    }
}
