/*
 * Delivers a failed subscription event to the executor's callback. Token-expiry codes trigger a
 * retry instead of a report; any other code goes to onFailure with an empty Bundle.
 */
package com.lorvivel.internal;

import android.os.Bundle;
import android.os.RemoteException;

public class EventFailureRunnable implements Runnable {
    public final SubscriptionRequestExecutor request;
    public final int errorCode;

    public EventFailureRunnable(SubscriptionRequestExecutor request, int errorCode) {
        this.request = request;
        this.errorCode = errorCode;
    }

    @Override
    public void run() {
        try {
            // retry runs even when no callback is set. Every other branch needs a callback, so
            // with none set the error is dropped.
            if (request.isTokenExpiredCode(errorCode)) {
                request.retry();
            } else if (request.callback != null) {
                // Error 39: remember the event as black-listed and report error 11 to the caller
                if (this.errorCode == 39) {
                    PreferenceStore sessionManager = request.sessionManager;
                    // The flag is written only when a callback is set and is keyed by the event
                    // name; apply() stores it asynchronously.
                    sessionManager.preferences.edit().putBoolean("KEY_SUBSCRIPTION_BLACK_LIST_" + request.request.getEventName(), true).apply();
                    request.callback.onFailure(request.request.getEventName(), new Bundle(), 11);
                } else {
                    request.callback.onFailure(request.request.getEventName(), new Bundle(), this.errorCode);
                }
            }
        } catch (RemoteException e) {
            // A RemoteException from the callback calls is only printed.
            e.printStackTrace();
        }
    }
}
