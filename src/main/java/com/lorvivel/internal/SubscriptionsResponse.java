package com.lorvivel.internal;

import com.lorvivel.sdk.object.AppSubscription;
import com.lorvivel.sdk.object.BaseResponseData;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The subscriptions list answer, {"data": [{identifier, eventName, usageDescription, lorvivelId},
 * ...]}, each item read as AppSubscriptionHandler reads a single subscription.
 */
public class SubscriptionsResponse extends BaseResponseData {

    public List<AppSubscription> subscriptions = new ArrayList<>();

    public SubscriptionsResponse(Object response) {
        super(response);
        try {
            JSONArray data = new JSONObject(response.toString()).optJSONArray("data");
            if (data != null) {
                for (int i = 0; i < data.length(); i++) {
                    subscriptions.add(AppSubscriptionHandler.toSubscription(data.getJSONObject(i), response));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
