package com.lorvivel.internal;

import com.lorvivel.sdk.object.SubscriptionRequest;
import com.lorvivel.standalonesdk.R;

/**
 * Sends a SubscriptionRequest to v1/subscriptions with the token as payload.
 */
public class SubscriptionApiRequest extends TokenRequestBase {
    public final SubscriptionRequest subscriptionRequest;

    @Override
    public String getEndpoint() {
        return "v1/subscriptions";
    }

    public SubscriptionApiRequest(NetworkRequestParams params, SubscriptionRequest subscriptionRequest) {
        // The path is appended once at construction. getEndpoint() returns the same string.
        super(params.appendPath("v1/subscriptions"));
        this.subscriptionRequest = subscriptionRequest;
    }

    @Override
    public NetworkRequest buildRequest(Object responseObject) {
        NetworkRequest.RequestBuilder builder = new NetworkRequest.RequestBuilder(this.params.path, this.params.method);
        builder.request.details = responseObject;
        // callbackArg serves as the sub-path and is also handed to both listeners.
        NetworkRequest.RequestBuilder configured = builder.setSubPath(this.params.callbackArg).setPayload(this.getToken()).setBody(this.subscriptionRequest.toJson());
        configured.request.successListener = new AppSubscriptionHandler(this.params.callback, this.params.callbackArg);
        // The error listener gets the localized message for an identifier that already exists.
        String error_message = this.params.context.getString(R.string.lorvivel_sdk_subscriptions_identifier_exists);
        configured.request.errorListener = new SubscriptionErrorListener(this.params.callback, this.params.callbackArg, error_message);
        return builder.build();
    }
}
