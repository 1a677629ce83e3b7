/*
 * Bundles a context and content values into a Runnable so the device-state logging call can be
 * deferred or handed to another thread.
 */
package com.lorvivel.internal;

import android.content.ContentValues;
import android.content.Context;

public final class InsertRunnable implements Runnable {

    public final Context context;
    public final ContentValues values;
    public InsertRunnable(Context context, ContentValues values) {
        this.context = context;
        this.values = values;
    }

    @Override
    public void run() {
        // Nothing is logged until run is called; the constructor only stores both references.
        DataCollectionUtils.logDeviceStateValues(context, values);
    }
}
