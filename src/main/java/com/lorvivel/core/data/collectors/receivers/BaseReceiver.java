package com.lorvivel.core.data.collectors.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Passes only intents whose action is in getActions, compared case-insensitively, to handleIntent.
 * lastAction is set before the call.
 */
public abstract class BaseReceiver extends BroadcastReceiver {

    public String lastAction;

    public abstract String[] getActions();

    public boolean matchesAction(Intent intent) {
        // A null intent gives false. A null action never matches, because equalsIgnoreCase(null)
        // is false.
        boolean filter = false;
        if (null != intent) {
            for (String action : getActions()) {
                if (action.equalsIgnoreCase(intent.getAction())) {
                    filter = true;
                    break;
                }
            }
        }
        return filter;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!matchesAction(intent)) {
            return;
        }

        lastAction = intent.getAction();

        handleIntent(context, intent);
    }

    public abstract void handleIntent(Context context, Intent intent);
}
