package com.lorvivel.internal;

import com.lorvivel.standalonesdk.util.SDKUtils;

/**
 * Passes the subscriptions list answer on as a SubscriptionsResponse. Only 200, 201 and 204 count
 * as success.
 */
public class AppSubscriptionsCallback extends BaseResponseHandler {

    public AppSubscriptionsCallback(ResultCallback2 callback, Object tag, String syncSource) {
        super(callback, tag);
    }

    @Override
    public void onResponse(Object response) {
        try {
            SubscriptionsResponse subscriptions = new SubscriptionsResponse(response);
            if (isSuccessCode(subscriptions.getStatusCode())) {
                notifySuccess(subscriptions);
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        notifyError(SDKUtils.errorCodeToString(1));
    }
}
