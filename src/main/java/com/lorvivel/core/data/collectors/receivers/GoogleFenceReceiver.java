package com.lorvivel.core.data.collectors.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Target of fence PendingIntents. No code in the SDK registers a fence with it, so it
 * only exists to be enabled and disabled with the other receivers by SdkController.
 */
public class GoogleFenceReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
