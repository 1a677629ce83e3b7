package com.lorvivel.internal;

/**
 * Base of the collectors: start/stop drive the collection, and onCompleted/onFailed clear
 * running and pass the result on to listener, when one is set.
 */
public abstract class SyncStateBase implements ResultListener {

    public ResultListener listener;
    public boolean running;

    public abstract boolean start();

    public abstract void stop();

    @Override
    public void onCompleted() {
        running = false;
        if (listener != null) {
            listener.onCompleted();
        }
    }

    @Override
    public void onFailed(int errorCode, String errorMessage) {
        running = false;
        if (listener != null) {
            listener.onFailed(errorCode, errorMessage);
        }
    }
}
