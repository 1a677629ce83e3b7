/*
 * After a successful create call, stores the new subscription locally and then posts success, or
 * posts error 2 when the response carried no data.
 */
package com.lorvivel.internal;

import android.content.ContentValues;

import com.lorvivel.android.utils.Logger;
import com.lorvivel.sdk.object.AppSubscription;
import com.lorvivel.sdk.object.BaseResponseData;

public class CreateSuccessRunnable implements Runnable {
    public final CreateSubscriptionCallback outer;
    public final BaseResponseData data;

    public CreateSuccessRunnable(CreateSubscriptionCallback outer, BaseResponseData data) {
        this.outer = outer;
        this.data = data;
    }

    @Override
    public void run() {
        if (data != null) {
            Logger.log(outer.outer.context, Logger.Level.INFO, Logger.Category.EXECUTOR, Logger.Type.CALLBACK,
                    "SubscriptionRequestExecutor", "createSubscription()", "SUCCESS");
            // The response is cast without a check, so a successful create must carry an
            // AppSubscription.
            AppSubscription eventSubscription = (AppSubscription) data;
            // Any stored row with the same identifier is removed first, so the insert below does
            // not leave an older copy beside the new one.
            EventSubscriberTable.getInstance().removeSubscription(outer.outer.context, eventSubscription.identifier);
            ContentValues values = new ContentValues();
            values.put("event_id", eventSubscription.eventName);
            values.put("app_id", outer.appId);
            values.put("subscription_identifier", eventSubscription.identifier);
            values.put("column_description", eventSubscription.usageDescription);
            values.put("lorvivel_id", eventSubscription.lorvivelId);
            DataCollectionUtils.insertRecord(outer.outer.context, "event_subsribers", values);
            outer.outer.notifySuccess("v1/subscriptions");
        } else {
            outer.outer.notifyError(2, "v1/subscriptions");
        }
    }
}
