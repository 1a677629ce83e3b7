package com.lorvivel.internal;

/**
 * Anonymous login (LorvivelApiClient.authenticate): posts the DeviceRegistrationBody and reads the
 * auth code from the answer (AuthCodeResponseHandler); the code is then exchanged for tokens at
 * "api/v2/users/silent/tokens" (SilentTokenRequest). No token exists yet, so none is sent.
 */
public class SilentLoginRequest extends ServerRequestTask<DeviceRegistrationBody> {
    public DeviceRegistrationBody registrationBody;

    public SilentLoginRequest(NetworkRequestParams networkRequestParams, DeviceRegistrationBody registrationBody) {
        super(networkRequestParams.appendPath("api/v2/users/silent"));
        this.registrationBody = registrationBody;
    }

    @Override
    public NetworkRequest buildRequest(Object obj) {
        NetworkRequest.RequestBuilder requestBuilder = new NetworkRequest.RequestBuilder(this.request.path, this.request.method);
        requestBuilder.request.tag = obj;
        requestBuilder.setBody(this.registrationBody.toJson());
        requestBuilder.request.successListener = new AuthCodeResponseHandler(this.request.callback, this.request.callbackArg);
        requestBuilder.request.errorListener = new AuthErrorHandler(this.request.callback, this.request.callbackArg);
        return requestBuilder.build();
    }

    @Override
    public String getEndpoint() {
        // Must match the path appended in the constructor.
        return "api/v2/users/silent";
    }
}
