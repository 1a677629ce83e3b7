/*
 * Builds the authenticated request that fetches subscriptions, with AppSubscriptionsCallback as
 * the success listener and ErrorResponseListener as the error listener.
 */
package com.lorvivel.internal;

import androidx.annotation.NonNull;

public class SubscriptionsRequest extends TokenRequestBase {

    public SubscriptionsRequest(@NonNull NetworkRequestParams params, String deviceId) {
        // The query string becomes part of the path and asks for pages of up to 100 entries, while
        // getEndpoint returns the bare "v1/subscriptions".
        super(params.appendPath("v1/subscriptions?pageSize=100"));
    }

    @NonNull
    @Override
    public NetworkRequest buildRequest(Object tag) {

        NetworkRequestParams params = this.request;
        NetworkRequest.RequestBuilder builder = new NetworkRequest.RequestBuilder(params.path, params.method);
        builder.request.tag = tag;
        // The token from getToken is set as the sub path, and callbackArg serves as the payload
        // and as the argument passed to both listeners.
        NetworkRequest.RequestBuilder configured = builder.setPayload(params.callbackArg)
                .setSubPath(getToken());
        configured.request.successListener = new AppSubscriptionsCallback(params.callback, params.callbackArg, params.syncSource);
        configured.request.errorListener = new ErrorResponseListener(params.callback, params.callbackArg);

        return builder.build();
    }

    @Override
    public String getEndpoint() {

        return "v1/subscriptions";
    }
}
