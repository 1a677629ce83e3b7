/*
 * Sends a phone authentication request to api/v1/authentications. It builds a NetworkRequest whose
 * body is the request's JSON; success goes to a response handler and errors go to an auth error
 * handler, both bound to the task's callback and argument.
 */
package com.lorvivel.internal;

public class AuthenticationRequest extends ServerRequestTask<PhoneAuthRequest> {
    public PhoneAuthRequest authRequest;

    public AuthenticationRequest(NetworkRequestParams networkRequestParams, PhoneAuthRequest phoneAuthRequest) {
        super(networkRequestParams.appendPath("api/v1/authentications"));
        this.authRequest = phoneAuthRequest;
    }

    @Override
    public NetworkRequest buildRequest(Object obj) {
        NetworkRequest.RequestBuilder requestBuilder = new NetworkRequest.RequestBuilder(this.request.path, this.request.method);
        requestBuilder.request.tag = obj;
        // The callback argument also serves as the sub-path, so it must be a String or this cast
        // throws ClassCastException.
        NetworkRequest.RequestBuilder configured = requestBuilder.setSubPath((String) this.request.callbackArg).setBody(this.authRequest.toJson());
        configured.request.successListener = new BaseResponseHandler(this.request.callback, this.request.callbackArg);
        configured.request.errorListener = new AuthErrorHandler(this.request.callback, this.request.callbackArg);
        return requestBuilder.build();
    }

    @Override
    public String getEndpoint() {
        return "api/v1/authentications";
    }
}
