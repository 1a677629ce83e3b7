/*
 * Reacts to power broadcasts. A device idle mode change is recorded in DeviceIdleTable with the
 * current time, and leaving idle also triggers a server sync with source ExitDeviceIdle. Any other
 * action logs the battery saver state as "on" or "off".
 */
package com.lorvivel.internal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.PowerManager;

import com.lorvivel.android.consts.Consts;
import com.lorvivel.android.service.DeviceIdleService;
import com.lorvivel.networkproxy.sync.SyncSource;

/**
 * Handle power state changes
 */
public class PowerStateReceiver extends BroadcastReceiver  {

    public PowerStateReceiver(DeviceIdleService service) {

    }
    
    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        final Context appContext = context.getApplicationContext();
        final PowerManager powerManager = (PowerManager) appContext.getSystemService(Context.POWER_SERVICE);

        if(PowerManager.ACTION_DEVICE_IDLE_MODE_CHANGED.equals(action)) {
            // The idle branch acts only on API 23 and above, where isDeviceIdleMode exists.
            if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                DeviceIdleTable.getInstance().insertIdleState(appContext, System.currentTimeMillis(), powerManager.isDeviceIdleMode());

                if (!powerManager.isDeviceIdleMode()){
                    DataCollectionUtils.syncWithServerIfNecessary(appContext, true, SyncSource.ExitDeviceIdle, null);
                }
            }
        } else if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            // Any action other than the idle change ends up here, so the receiver's registration
            // decides which broadcasts produce a batterySaver entry; isPowerSaveMode needs API 21.
            DataCollectionUtils.logDeviceStateValues(appContext, CommandBuilder.buildStateValues("batterySaver",
                    powerManager.isPowerSaveMode() ? "on" : "off", Consts.Source.onChange.name()));
        }
    }
    
}
