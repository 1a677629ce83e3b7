/*
 * Decides what a failed subscription-create call means, running on the executor's background
 * runner. An identifier-exists message counts as success, other errors are retried, and the rest
 * are reported as errors.
 */
package com.lorvivel.internal;

import com.lorvivel.android.utils.Logger;
import com.lorvivel.sdk.util.LorvivelUtil;
import com.lorvivel.standalonesdk.R;

public class CreateErrorRunnable implements Runnable {
    public final CreateSubscriptionCallback outer;
    public final String message;

    public CreateErrorRunnable(CreateSubscriptionCallback outer, String message) {
        this.outer = outer;
        this.message = message;
    }

    @Override
    public void run() {
        // an already existing subscription counts as success
        if (message.contains(outer.outer.context.getString(R.string.lorvivel_sdk_subscriptions_identifier_exists))) {
            Logger.log(outer.outer.context, Logger.Level.ERROR, Logger.Category.EXECUTOR, Logger.Type.CALLBACK,
                    "SubscriptionRequestExecutor", "createSubscription()", "FAILED: " + message);
            outer.outer.notifySuccess("v1/subscriptions");
        } else if (outer.outer.retryCount < 3 && !outer.outer.isAuthFailure(message)) {
            outer.outer.retrySubscription(outer.outer, outer.appId, message,
                    1);
        } else {
            Logger.log(outer.outer.context, Logger.Level.INFO, Logger.Category.EXECUTOR, Logger.Type.CALLBACK,
                    "SubscriptionRequestExecutor", "createSubscription()", "FAILED: " + message);
            outer.outer.notifyError(LorvivelUtil.StringCodeToErrorCode(message), "v1/subscriptions");
        }
    }
}
