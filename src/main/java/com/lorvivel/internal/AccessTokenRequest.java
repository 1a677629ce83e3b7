package com.lorvivel.internal;

public class AccessTokenRequest extends TokenRequestBase {
  public String endpoint;

  public AccessTokenRequest(NetworkRequestParams params, String endpoint) {
    // The path is extended here, and getEndpoint() returns the same segment.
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
        new NetworkRequest.RequestBuilder(this.params.path, this.params.method);
    builder.request.body = body;
    NetworkRequest.RequestBuilder handlerBuilder = builder
        .setPayload(this.params.callbackArg)
        .setSubPath(getToken());
    handlerBuilder.request.responseListener =
        new BaseResponseHandler(this.params.callback, this.params.callbackArg);
    handlerBuilder.request.errorListener =
        new ErrorResponseListener(this.params.callback, this.params.callbackArg);
    return builder.build();
  }

  @Override
  public String getToken() {
    // A non-null endpoint passed to the constructor replaces the inherited token.
    return this.endpoint != null ? this.endpoint : super.getToken();
  }
}
