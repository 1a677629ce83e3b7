/*
 * Request for the current user's attributes endpoint. The constructor fixes the path in the params
 * and keeps the attributes JSON. buildRequest then turns these into a NetworkRequest whose success
 * and error listeners both report to the caller's callback and argument.
 */
package com.lorvivel.internal;

import org.json.JSONObject;

public class UserAttributesRequest extends TokenRequestBase {

    public JSONObject attributes;

    public UserAttributesRequest(NetworkRequestParams params, JSONObject attributes) {
        // The path is appended before the params reach the base class. getEndpoint returns the
        // same path, and the two must stay in sync.
        super(params.appendPath("v1/users/current/attributes"));
        this.attributes = attributes;
    }

    @Override
    public NetworkRequest buildRequest(Object accessToken) {
        NetworkRequestParams reqParams = this.request;
        // Path and method come from the params prepared in the constructor, so the path already
        // ends with the attributes endpoint.
        NetworkRequest.RequestBuilder requestBuilder = new NetworkRequest.RequestBuilder(reqParams.path, reqParams.method);
        requestBuilder.request.successListener = new BaseResponseHandler(this.request.callback, this.request.callbackArg);
        requestBuilder.request.errorListener = new ErrorResponseListener(this.request.callback, this.request.callbackArg);
        // The token from the base class becomes the payload. enabled and the body are set on the
        // builder that setPayload returns, while build is called on the first builder.
        NetworkRequest.RequestBuilder builder = requestBuilder.setPayload(getToken());
        builder.request.enabled = false;
        builder.setBody(this.attributes);


        return requestBuilder.build();
    }

    @Override
    public String getEndpoint() {
        return "v1/users/current/attributes";
    }

}
