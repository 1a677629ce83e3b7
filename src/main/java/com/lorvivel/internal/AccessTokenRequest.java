/*
 * Builds the network request for the access token endpoint. The constructor passes the result of
 * params.appendPath("v1/access_tokens") to the base class and keeps an optional endpoint string.
 * buildRequest copies the stored path and method into a new builder, attaches the JSON body, the
 * payload, a sub-path from getToken() and the success and error listeners made from the stored
 * callback.
 */
package com.lorvivel.internal;

import org.json.JSONObject;

public class AccessTokenRequest extends TokenRequestBase {
  public String endpoint;

  public AccessTokenRequest(NetworkRequestParams params, String endpoint) {
    super(params.appendPath("v1/access_tokens"));
    this.endpoint = endpoint;
  }

  @Override
  public String getEndpoint() {
    return "v1/access_tokens";
  }

  @Override
  public NetworkRequest buildRequest(Object body) {
    NetworkRequest.RequestBuilder builder =
        new NetworkRequest.RequestBuilder(this.request.path, this.request.method);
    // Throws ClassCastException when body is not a JSONObject.
    builder.request.body = (JSONObject) body;
    NetworkRequest.RequestBuilder handlerBuilder = builder
        .setPayload(this.request.callbackArg)
        .setSubPath(getToken());
    handlerBuilder.request.successListener =
        new BaseResponseHandler(this.request.callback, this.request.callbackArg);
    handlerBuilder.request.errorListener =
        new ErrorResponseListener(this.request.callback, this.request.callbackArg);
    return builder.build();
  }

  @Override
  public String getToken() {
    // A null endpoint falls back to the base class token, so the sub-path is either the
    // constructor argument or that token.
    return this.endpoint != null ? this.endpoint : super.getToken();
  }
}
