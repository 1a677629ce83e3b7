/*
 * Builds the network request that creates a subscription: the constructor extends the base path
 * with "v1/subscriptions", and buildRequest adds the token sub-path, the subscription body and
 * listeners that report back to the caller's callback.
 */
package com.lorvivel.internal;

import com.lorvivel.sdk.object.SubscriptionRequest;
import com.lorvivel.standalonesdk.R;

public class SubscriptionApiRequest extends TokenRequestBase {
    public final SubscriptionRequest subscriptionRequest;

    @Override
    public String getEndpoint() {
        return "v1/subscriptions";
    }

    public SubscriptionApiRequest(NetworkRequestParams params, SubscriptionRequest subscriptionRequest) {
        super(params.appendPath("v1/subscriptions"));
        this.subscriptionRequest = subscriptionRequest;
    }

    @Override
    public NetworkRequest buildRequest(Object responseObject) {
        // The request is tagged with the response object passed to buildRequest.
        NetworkRequest.RequestBuilder builder = new NetworkRequest.RequestBuilder(this.request.path, this.request.method);
        builder.request.tag = responseObject;
        // The token becomes the sub-path. callbackArg is sent as the payload and handed to both
        // listeners.
        NetworkRequest.RequestBuilder configured = builder.setPayload(this.request.callbackArg).setSubPath(this.getToken()).setBody(this.subscriptionRequest.toJson());
        configured.request.successListener = new AppSubscriptionHandler(this.request.callback, this.request.callbackArg);
        // The error listener gets a localized "identifier exists" message, resolved from the
        // request's context when the request is built.
        String error_message = this.request.context.getString(R.string.lorvivel_sdk_subscriptions_identifier_exists);
        configured.request.errorListener = new SubscriptionErrorListener(this.request.callback, this.request.callbackArg, error_message);
        return builder.build();
    }
}
