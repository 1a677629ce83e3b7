/*
 * Reports the outcome of a Wi-Fi data collection to the log: a debug line on completion and an
 * error line on failure.
 */
package com.lorvivel.internal;

import android.content.Context;

import com.lorvivel.android.utils.Logger;
import com.lorvivel.core.data.collectors.receivers.TransAwarenessReceiver;

public class TransAwarenessWifiCallback implements ResultListener {

    public final Context context;

    public TransAwarenessWifiCallback(TransAwarenessReceiver transAwarenessCallback, Context context) {
        // Only the context is kept; both log calls use it.
        this.context = context;
    }

    @Override
    public void onCompleted() {
        Logger.getInstance(context).log(Logger.Level.DEBUG, Logger.Category.DATA, Logger.Type.TAPPI, "TransAwarenessReceiver", "triggerScanAndSyncIfNeeded", "Routers data was collected successfully.");
    }

    @Override
    public void onFailed(int code, String message) {
        // The failure code is dropped, and only the message reaches the log.
        Logger.log(context, Logger.Level.ERROR, Logger.Category.NETWORK, Logger.Type.CALLBACK, "Utils", "dataCollectionWithSync", message);
    }
}
