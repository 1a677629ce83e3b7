package com.lorvivel.android.service;

import android.app.IntentService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;

import com.lorvivel.android.utils.Logger;
import com.lorvivel.internal.NetworkDiscover;

import java.util.concurrent.CountDownLatch;

/**
 * Runs one network discovery on the IntentService worker thread, only while the active network is
 * Wi-Fi and the device is charging, and blocks until the completion broadcast arrives.
 */
public class NetworkDiscoverIntentService extends IntentService {
    /**
     * A count of one means a single countDown releases the waiting thread. A CountDownLatch cannot
     * be reset, so each discovery gets a new one.
     */
    public CountDownLatch latch = new CountDownLatch(1);
    public NetworkDiscover networkDiscoverer = new NetworkDiscover();
    public IntentFilter completedFilter = new IntentFilter("lorvivel_network_discover_completed");
    public IntentFilter batteryFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
    public boolean charging;

    public BroadcastReceiver completedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The action is compared case-insensitively, and the filter already limits delivery to
            // this one action.
            if ("lorvivel_network_discover_completed".equalsIgnoreCase(intent.getAction())) {
                try {
                    // The receiver unregisters itself so it reacts only once. An
                    // IllegalArgumentException means it was already removed, for example by the
                    // interrupt path below, and is ignored.
                    unregisterReceiver(this);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }

                if (latch != null) {
                    latch.countDown();
                }
            }
        }
    };

    public BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent==null || intent.getAction()==null || !Intent.ACTION_BATTERY_CHANGED.equalsIgnoreCase(intent.getAction())) {
                return;
            }

            int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
            // FULL counts as charging, so a plugged-in device at 100% still qualifies. A missing
            // status extra reads as -1, which counts as not charging.
            charging = status == BatteryManager.BATTERY_STATUS_CHARGING ||
                    status == BatteryManager.BATTERY_STATUS_FULL;

            try {
                // Only the first battery broadcast is used; after that the receiver removes
                // itself.
                unregisterReceiver(this);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
    };


    public NetworkDiscoverIntentService() {
        super("NetworkDiscoverIntentService");
    }

    @Override
    public void onHandleIntent(Intent intent) {
        try {
            // This is registered before the Wi-Fi and charging checks. Its receiver is the only
            // place that sets charging; it is handed the sticky battery intent here, so charging
            // is known before the check below.
            batteryReceiver.onReceive(this, registerReceiver(batteryReceiver, batteryFilter));

            boolean isWifi = false;
            ConnectivityManager connManager = (ConnectivityManager) getApplicationContext()
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mWifi = connManager.getActiveNetworkInfo();
            if (mWifi.getType() == ConnectivityManager.TYPE_WIFI) {
                isWifi = true;
            }

            if (!isWifi) {
                Logger.log(getApplicationContext(), Logger.Level.DEBUG, Logger.Category.SERVICE, Logger.Type.NETWORK,
                        "NetworkDiscoverIntentService", "onHandleIntent", "Active network isn't wifi");
                return;
            }

            if (!charging) {
                Logger.log(getApplicationContext(), Logger.Level.DEBUG, Logger.Category.SERVICE, Logger.Type.NETWORK,
                        "NetworkDiscoverIntentService", "onHandleIntent", "Device not charging now");
                return;
            }

            // The completion receiver is registered before discovery starts, so a completion
            // broadcast sent straight away is still caught.
            latch = new CountDownLatch(1);
            registerReceiver(completedReceiver, completedFilter);
            networkDiscoverer.startDiscover(getApplicationContext());

            try {
                // This blocks the worker thread, so later intents to this service wait until this
                // discovery completes.
                latch.await();
            } catch (InterruptedException e) {
                Logger.logException(getApplicationContext(), Logger.Level.ERROR, Logger.Category.SERVICE,
                        "NetworkDiscoverIntentService",
                        "onHandleIntent", e);

                // When interrupted, the running discovery is stopped and the completion receiver
                // removed, so neither outlives this run.
                if (networkDiscoverer.discovering) {
                    networkDiscoverer.stopDiscover();
                }

                if (completedReceiver != null) {
                    try {
                        unregisterReceiver(completedReceiver);
                    } catch (IllegalArgumentException e1) {
                        e1.printStackTrace();
                    }
                }
            }
        } catch (NullPointerException e) {
            Context context = getApplicationContext();
            if (context != null)
                Logger.logException(getApplicationContext(), Logger.Level.ERROR, Logger.Category.SERVICE,
                        "NetworkDiscoverIntentService",
                        "onHandleIntent()", e);
        }
    }
}
