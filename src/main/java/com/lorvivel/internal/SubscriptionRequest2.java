/*
 * Builds the network request for one subscription. The constructor appends v1/subscriptions/ plus
 * the id to the base parameters. buildRequest attaches the body, payload, token sub-path and
 * response listeners that report to the request's callback.
 */
package com.lorvivel.internal;

import org.json.JSONObject;

public class SubscriptionRequest2 extends TokenRequestBase {

    public SubscriptionRequest2(NetworkRequestParams request, String subscriptionId, String storeNamespace) {
        super(request.appendPath("v1/subscriptions/" + subscriptionId));
    }

    @Override
    public NetworkRequest buildRequest(Object body) {
        NetworkRequest.RequestBuilder builder = new NetworkRequest.RequestBuilder(request.path, request.method);
        // body must be a JSONObject or null; anything else fails the cast.
        builder.request.body = (JSONObject) body;
        NetworkRequest.RequestBuilder chained = builder.setPayload(request.callbackArg)
                .setSubPath(getToken());
        chained.request.successListener = new AppSubscriptionHandler(request.callback, request.callbackArg);
        chained.request.errorListener = new ErrorResponseListener(request.callback, request.callbackArg);

        return builder.build();
    }


    @Override
    public String getEndpoint() {
        // Returns the base path without the subscription id.
        return "v1/subscriptions";
    }
}
