/*
 * Result callback for a subscription-delete request that keeps the app id and runs each outcome on
 * the executor's background runner. Errors go to DeleteErrorRunnable for retry and responses go to
 * DeleteSuccessRunnable; the response data itself is not used.
 */
package com.lorvivel.internal;

import com.lorvivel.sdk.object.BaseResponseData;

public class DeleteSubscriptionCallback implements ResultCallback2 {
    public final SubscriptionRequestExecutor outer;
    public final String appId;

    public DeleteSubscriptionCallback(SubscriptionRequestExecutor executor, String appId) {
        this.outer = executor;
        this.appId = appId;
    }

    @Override
    public void onResultError(String message, Object arg) {
        outer.runInBackground("deleteSubscription", new DeleteErrorRunnable(this, message));
    }

    @Override
    public void onResultSuccess(BaseResponseData data, Object arg) {
        outer.runInBackground("DeleteSubscriptionSDKRequest.onResultSuccess",
                new DeleteSuccessRunnable(this));
    }
}
