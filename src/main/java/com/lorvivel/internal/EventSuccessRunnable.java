/*
 * Reports a successful subscription to the executor's callback with the event name, an empty
 * Bundle and the request's identifier. Nothing happens when no callback is set, and a
 * RemoteException is only printed.
 */
package com.lorvivel.internal;

import android.os.Bundle;
import android.os.RemoteException;

public class EventSuccessRunnable implements Runnable {
    public final SubscriptionRequestExecutor request;

    public EventSuccessRunnable(SubscriptionRequestExecutor request) {
        this.request = request;
    }

    @Override
    public void run() {
        try {
            if (request.callback != null)
                request.callback.onSuccess(request.request.getEventName(), new Bundle(), request.request.getIdentifier());
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
}
