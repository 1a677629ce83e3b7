/*
 * Runnable that hands a stored error message and the request's callback argument to the request's
 * callback onResultError when it runs.
 */
package com.lorvivel.internal;

public final class ErrorCallbackTask implements Runnable {
    public final NetworkRequestParams holder;
    public final String errorMessage;

    public ErrorCallbackTask(NetworkRequestParams holder, String errorMessage) {
        this.holder = holder;
        this.errorMessage = errorMessage;
    }

    @Override
    public void run() {
        holder.callback.onResultError(errorMessage, holder.callbackArg);
    }
}
