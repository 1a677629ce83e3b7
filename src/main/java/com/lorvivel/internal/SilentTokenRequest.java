/*
 * Sends a token request body to api/v2/users/silent/tokens. Success goes to a BaseResponseHandler
 * and errors go to an AuthFailureRequest, both bound to the task's callback and argument.
 */
package com.lorvivel.internal;

import com.android.volley.DefaultRetryPolicy;

import org.json.JSONObject;

public class SilentTokenRequest extends ServerRequestTask<ErrorCodeResult> {
    public ErrorCodeResult tokenRequestData;

    public SilentTokenRequest(NetworkRequestParams networkRequestParams, ErrorCodeResult errorCodeResult) {
        super(networkRequestParams.appendPath("api/v2/users/silent/tokens"));
        this.tokenRequestData = errorCodeResult;
    }

    @Override
    public NetworkRequest buildRequest(Object obj) {
        NetworkRequest.RequestBuilder requestBuilder = new NetworkRequest.RequestBuilder(this.request.path, this.request.method);
        requestBuilder.request.tag = obj;
        // The callback argument is cast to String and used as the sub-path, so it must be a
        // String.
        NetworkRequest.RequestBuilder configured = requestBuilder.setSubPath((String) this.request.callbackArg);
        JSONObject body = this.tokenRequestData.toJson();
        configured.request.body = body;
        configured.request.successListener = new BaseResponseHandler(this.request.callback, this.request.callbackArg);
        configured.request.errorListener = new AuthFailureRequest(this.request.callback, this.request.callbackArg);
        // Arguments follow Volley's DefaultRetryPolicy order: initial timeout 0 ms, max retries
        // -1, backoff multiplier 1.0.
        configured.request.retryPolicy = new DefaultRetryPolicy(0, -1, 1.0f);
        return requestBuilder.build();
    }

    @Override
    public String getEndpoint() {
        return "api/v2/users/silent/tokens";
    }
}
