package com.lorvivel.core.data.collectors.receivers;

import android.content.Context;
import android.content.Intent;

import com.lorvivel.internal.DataCollectionUtils;

/**
 * Stores the wired headset state as a device state each time a headset is plugged or unplugged.
 */
public class AudioHeadsetBroadcastReceiver extends BaseBroadcastReceiver {

    @Override
    public String[] getActions() {
        return new String[]{
                Intent.ACTION_HEADSET_PLUG
        };
    }

    @Override
    public void handleBroadcast(Context context, Intent intent) {
        DataCollectionUtils.getEarphonesStateValues(context.getApplicationContext(), true);
        super.handleBroadcast(context, intent);
    }
}
