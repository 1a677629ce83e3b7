/*
 * Builds the user-details request: "v1/users/@bearer" is appended to the path, the token becomes
 * the sub-path, and replies go to UserDetailsResponseHandler or ErrorResponseListener.
 */
package com.lorvivel.internal;

public class UserDetailsRequest extends TokenRequestBase {

    public UserDetailsRequest(NetworkRequestParams params) {
        super(params.appendPath("v1/users/@bearer"));
    }

    @Override
    public NetworkRequest buildRequest(Object tag) {
        NetworkRequest.RequestBuilder builder = new NetworkRequest.RequestBuilder(request.path, request.method);
        builder.request.tag = tag;
        // The callback argument serves as the payload and is also passed to both listeners with
        // the callback.
        NetworkRequest.RequestBuilder configured = builder.setPayload(request.callbackArg)
                .setSubPath(getToken());

        configured.request.successListener = new UserDetailsResponseHandler(request.callback, request.callbackArg);

        configured.request.errorListener = new ErrorResponseListener(request.callback, request.callbackArg);

        return builder.build();
    }

    @Override
    public String getEndpoint() {
        return "v1/users/@bearer";
    }
}
