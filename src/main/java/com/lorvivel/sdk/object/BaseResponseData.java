package com.lorvivel.sdk.object;

import org.json.JSONObject;

/**
 * Base of every parsed server answer. Holds the raw response; the HTTP status is the
 * "status_code" field that LorvivelJsonRequest adds to each JSON body.
 */
public class BaseResponseData {
    public Object response;

    public BaseResponseData(Object response) {
        this.response = response;
    }

    public Object getResponse() {
        return response;
    }

    /**
     * Returns -1 when the response is not JSON or carries no status_code.
     */
    public int getStatusCode() {
        if (response == null) {
            return -1;
        }
        try {
            JSONObject json = response instanceof JSONObject ? (JSONObject) response : new JSONObject(response.toString());
            return json.optInt("status_code", -1);
        } catch (Exception e) {
            return -1;
        }
    }
}
