package com.lorvivel.core.data.collectors.receivers;

import android.content.Context;
import android.content.Intent;

import com.lorvivel.android.consts.Consts;
import com.lorvivel.networkproxy.sync.SyncSource;
import com.lorvivel.internal.ChargingStateTracker;
import com.lorvivel.internal.DataCollectionUtils;
import com.lorvivel.internal.WakeupManager;

/**
 * Handles charger plug and unplug. Only a connect starts a server sync with source PowerConnected.
 * Any other action is stored as not charging.
 */
public class PowerBroadcastReceiver extends BaseBroadcastReceiver{


    @Override
    public String[] getActions() {
        return new String[]{
                Intent.ACTION_POWER_CONNECTED,
                Intent.ACTION_POWER_DISCONNECTED
        };
    }

    @Override
    public void handleBroadcast(Context context, Intent intent) {
        boolean charging = false;
        if (Intent.ACTION_POWER_CONNECTED.equalsIgnoreCase(intent.getAction())) {
            charging = true;
            DataCollectionUtils.syncWithServerIfNecessary(
                    context.getApplicationContext(), false, SyncSource.PowerConnected, null);
        }
        WakeupManager.getInstance().onChargerStateChanged(context);
        ChargingStateTracker.getInstance().insertState(context.getApplicationContext(), charging, Consts.Source.onChange);
        // Base handling runs last, after the charging state has been stored.
        super.handleBroadcast(context, intent);
    }
}
