package com.lorvivel.sdk.object;

import org.json.JSONObject;

public class JsonResponseData extends BaseResponseData {
    public JsonResponseData(JSONObject response) {
        super(response);
    }
}
