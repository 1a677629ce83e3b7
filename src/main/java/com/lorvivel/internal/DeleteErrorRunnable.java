/*
 * Handles a failed subscription-delete call by passing the error to retrySubscription with code 2.
 * That call retries the unregister while attempts remain and otherwise posts error 2; no
 * authentication check is made here first.
 */
package com.lorvivel.internal;

public class DeleteErrorRunnable implements Runnable {
    public final DeleteSubscriptionCallback outer;
    public final String message;

    public DeleteErrorRunnable(DeleteSubscriptionCallback outer, String message) {
        this.outer = outer;
        this.message = message;
    }

    @Override
    public void run() {
        SubscriptionRequestExecutor executor = outer.outer;
        SubscriptionRequestExecutor executor2 = outer.outer;
        executor.retrySubscription(executor2, outer.appId, message,
                2);
    }
}
