/*
 * After a successful delete, logs it, removes the local subscription row and posts success to the
 * caller.
 */
package com.lorvivel.internal;

import com.lorvivel.android.utils.Logger;

public class DeleteSuccessRunnable implements Runnable {
    public final DeleteSubscriptionCallback outer;

    public DeleteSuccessRunnable(DeleteSubscriptionCallback outer) {
        this.outer = outer;
    }

    @Override
    public void run() {
        Logger.log(outer.outer.context, Logger.Level.INFO, Logger.Category.EXECUTOR, Logger.Type.CALLBACK,
                "SubscriptionRequestExecutor", "deleteSubscription()", "SUCCESS");
        // The identifier is read from the executor's request when this runs, so it includes one
        // that unregisterEvent filled in from the local table.
        EventSubscriberTable.getInstance().removeSubscription(outer.outer.context, outer
                .outer.request.getIdentifier());
        outer.outer.notifySuccess("v1/subscriptions");
    }
}
