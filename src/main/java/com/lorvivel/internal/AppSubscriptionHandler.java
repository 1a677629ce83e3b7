package com.lorvivel.internal;

import com.lorvivel.sdk.object.AppSubscription;
import com.lorvivel.standalonesdk.util.SDKUtils;

import org.json.JSONObject;

/**
 * Parses a subscribe answer, {"data": {identifier, eventName, usageDescription, lorvivelId}}, into
 * an AppSubscription. Only 200, 201 and 204 count as success.
 */
public class AppSubscriptionHandler extends BaseResponseHandler {

    public AppSubscriptionHandler(ResultCallback2 callback, Object tag) {
        super(callback, tag);
    }

    @Override
    public void onResponse(Object response) {
        try {
            JSONObject json = new JSONObject(response.toString());
            AppSubscription subscription = toSubscription(json.getJSONObject("data"), response);
            if (isSuccessCode(subscription.getStatusCode())) {
                notifySuccess(subscription);
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        notifyError(SDKUtils.errorCodeToString(1));
    }

    public static AppSubscription toSubscription(JSONObject item, Object response) {
        AppSubscription subscription = new AppSubscription(response);
        subscription.identifier = item.optString("identifier");
        subscription.eventName = item.optString("eventName");
        subscription.usageDescription = item.optString("usageDescription");
        subscription.lorvivelId = item.optString("lorvivelId");
        return subscription;
    }
}
