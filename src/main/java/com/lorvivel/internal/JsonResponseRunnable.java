/*
 * Runnable that wraps a response JSONObject in JsonResponseData and passes it, together with the
 * request's callback argument, to the request's success callback on whichever thread runs it.
 */
package com.lorvivel.internal;

import com.lorvivel.sdk.object.JsonResponseData;

import org.json.JSONObject;

public final class JsonResponseRunnable implements Runnable {
    
    public final JSONObject responseJson;
    public final NetworkRequestParams request;

    public JsonResponseRunnable(JSONObject responseJson, NetworkRequestParams request) {
        this.responseJson = responseJson;
        this.request = request;
    }

    @Override
    public void run() {
        JsonResponseData responseData = new JsonResponseData(responseJson);
        request.callback.onResultSuccess(responseData, request.callbackArg);
    }
}
