package com.lorvivel.android.bt;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lorvivel.internal.DataCollectionUtils;

/**
 * Stores the Bluetooth adapter state as a device state when it changes.
 */
public class BluetoothStateReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null && BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())) {
            DataCollectionUtils.getBluetoothStateValues(context.getApplicationContext(), true);
        }
    }
}
