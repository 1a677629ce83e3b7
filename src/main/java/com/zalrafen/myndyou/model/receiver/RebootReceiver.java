/*
 * Logs every broadcast, and when the intent has any non-null action it passes the context to
 * Utils.reboot without checking which action that is.
 */
package com.zalrafen.myndyou.model.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.zalrafen.myndyou.util.Utils;

public class RebootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("RebootReceiver", "onReceive: Receive boot");
        if (intent.getAction() != null) {
            Utils.reboot(context);
        }
    }
}
