/*
 * Starts a one-off collector chosen by the broadcast action: a Bluetooth sync task for the BLE
 * action, or a WiFi collector for the VAP action. Each new collector is built on the application
 * context, registered with the DataProviderManager singleton and then enabled. Any other non-empty
 * action is only logged.
 */
package com.lorvivel.android.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.RequiresApi;

import com.lorvivel.android.utils.Logger;
import com.lorvivel.core.data.providers.DataProvider;
import com.lorvivel.internal.StringUtils;
import com.lorvivel.internal.BluetoothSyncTask;
import com.lorvivel.internal.DataProviderManager;
import com.lorvivel.internal.WifiCollector;

@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
public class ScanRequestReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // A null or empty action skips both the log and the switch. A switch on a null String
        // would throw.
        if (!TextUtils.isEmpty(action)) {
            Logger.log(context, Logger.Level.DEBUG, Logger.Category.RECEIVER, Logger.Type.SCAN, "ScanRequestReceiver",
                    "onReceive()", StringUtils.newBuilder("Action: ").append(intent.getAction()).toString());

            switch (action) {
                case "com.lorvivel.android.ACTION_SCAN_BLE":
                    // Every BLE broadcast builds and registers a fresh task; nothing here reuses
                    // an earlier one.
                    BluetoothSyncTask bluetoothSyncTask = new BluetoothSyncTask(context.getApplicationContext(), DataProvider.DataType.BLUETOOTH);
                    DataProviderManager.getInstance().register(bluetoothSyncTask);
                    DataProviderManager.enable(bluetoothSyncTask);
                    break;
                case "com.lorvivel.android.ACTION_SCAN_VAP":
                    WifiCollector wifiCollector = new WifiCollector(context.getApplicationContext(), DataProvider.DataType.WIFI);
                    DataProviderManager.getInstance().register(wifiCollector);
                    DataProviderManager.enable(wifiCollector);
                default:
                    break;
            }
        }
    }
}
