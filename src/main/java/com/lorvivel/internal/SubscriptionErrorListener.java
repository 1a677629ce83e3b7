/*
 * Error listener that passes the callback and argument to its base class and keeps a subscriptions
 * string. An error message containing that string is handled as an already-set subscription.
 */
package com.lorvivel.internal;

public class SubscriptionErrorListener extends AuthErrorHandler {

    public String subscriptions;

    public SubscriptionErrorListener(ResultCallback2 argException, Object arg, String subscriptions) {
        super(argException, arg);
        this.subscriptions = subscriptions;
    }

    @Override
    public void logErrorMessage(String message) {
        // This is a substring test, so both message and subscriptions must be non-null. A match
        // returns early.
        if (message.contains(this.subscriptions)) {
            StringUtils.newBuilder("Warning - Subscriptions already set : ").append(this.subscriptions).toString();
            return;
        }
        String errorMessage = StringUtils.newBuilder("onErrorResponse ").append(message).toString();
    }

}
