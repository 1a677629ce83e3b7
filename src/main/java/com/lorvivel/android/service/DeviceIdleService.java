/*
 * Keeps a PowerStateReceiver registered for device-idle, power-save and boot broadcasts for as
 * long as the service lives. The receiver is held in a static field: a repeated onCreate first
 * unregisters any earlier one, and onDestroy unregisters and clears it. Its callbacks run on the
 * handler thread created by BaseService.onCreate, so super.onCreate must come first.
 */
package com.lorvivel.android.service;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.os.PowerManager;

import com.lorvivel.android.utils.Logger;
import com.lorvivel.internal.PowerStateReceiver;

public class DeviceIdleService extends BaseService {
    /**
     * Being static, this field is shared by every instance, so at most one receiver is registered
     * through it at a time.
     */
    public static BroadcastReceiver idleReceiver;

    @Override
    public void onCreate() {
        super.onCreate();
        IntentFilter filter = new IntentFilter();
        filter.addAction(PowerManager.ACTION_DEVICE_IDLE_MODE_CHANGED);
        filter.addAction(PowerManager.ACTION_POWER_SAVE_MODE_CHANGED);

        filter.addAction(Intent.ACTION_BOOT_COMPLETED);
        filter.addAction(Intent.ACTION_LOCKED_BOOT_COMPLETED);

        // unregisterReceiver throws IllegalArgumentException when the receiver is not registered
        // with this context. That case is logged, and the field is cleared either way.
        if (idleReceiver != null) {
            try {
                unregisterReceiver(idleReceiver);
            } catch (IllegalArgumentException e) {
                Logger.logException(getApplicationContext(), Logger.Level.ERROR, Logger.Category.SERVICE, "DeviceIdleService",
                        "onCreate", e);
            } finally {
                idleReceiver = null;
            }
        }
        idleReceiver = new PowerStateReceiver(this);
        // A null permission lets any sender deliver. The handler moves onReceive off the main
        // thread onto BaseService's looper.
        registerReceiver(idleReceiver, filter, null, this.handler);
    }

    @Override
    public void onDestroy() {
        if (idleReceiver != null) {
            try {
                unregisterReceiver(idleReceiver);
            } catch (IllegalArgumentException e) {
                Logger.logException(getApplicationContext(), Logger.Level.ERROR, Logger.Category.SERVICE, "DeviceIdleService",
                        "onDestroy", e);
            } finally {
                idleReceiver = null;
            }
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // Super already posts the intent to the handler and returns START_STICKY; this repeats the
        // same value.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
