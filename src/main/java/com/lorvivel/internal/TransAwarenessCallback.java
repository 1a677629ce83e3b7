/*
 * Result listener that only logs: a debug line on completion, and an error line with the message
 * on failure. The receiver argument is not stored, and the fault_reason code is not written to the
 * log.
 */
package com.lorvivel.internal;

import android.content.Context;

import com.lorvivel.android.utils.Logger;
import com.lorvivel.core.data.collectors.receivers.TransAwarenessReceiver;

public class TransAwarenessCallback implements ResultListener{

    public final Context context;

    public TransAwarenessCallback(TransAwarenessReceiver receiver, Context context){
        this.context = context;
    }

    @Override
    public void onCompleted() {
        Logger.getInstance(context).log(Logger.Level.DEBUG, Logger.Category.DATA, Logger.Type.TAPPI, "TransAwarenessReceiver", "triggerScanAndSyncIfNeeded", "Bluetooth data was collected successfully.");
    }

    @Override
    public void onFailed(int fault_reason, String message) {
        Logger.log(context, Logger.Level.ERROR, Logger.Category.NETWORK, Logger.Type.CALLBACK, "Utils", "dataCollectionWithSync", message);
    }
}
