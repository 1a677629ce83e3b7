/*
 * Result callback for a subscription-create request; it keeps the app id and moves both outcomes
 * onto the executor's background runner, an error into CreateErrorRunnable and a response into
 * CreateSuccessRunnable.
 */
package com.lorvivel.internal;

import com.lorvivel.sdk.object.BaseResponseData;

public class CreateSubscriptionCallback implements ResultCallback2 {
    public final SubscriptionRequestExecutor outer;
    public final String appId;

    public CreateSubscriptionCallback(SubscriptionRequestExecutor executor, String appId) {
        this.outer = executor;
        this.appId = appId;
    }

    @Override
    public void onResultError(String message, Object arg) {
        outer.runInBackground("", new CreateErrorRunnable(this, message));
    }

    @Override
    public void onResultSuccess(BaseResponseData data, Object arg) {
        outer.runInBackground("createSubscription.onResultSuccess",
                new CreateSuccessRunnable(this, data));
    }
}
