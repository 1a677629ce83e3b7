package com.lorvivel.core.data.collectors.receivers;

import android.content.Context;
import android.content.Intent;

import com.lorvivel.android.consts.Consts;
import com.lorvivel.internal.ScreenStateTableHandler;
import com.lorvivel.internal.WakeupManager;

public class ScreenBroadcastReceiver extends BaseBroadcastReceiver {

    @Override
    public void handleBroadcast(Context context, Intent intent) {
        Context applicationContext = context.getApplicationContext();
        // Any action other than ACTION_SCREEN_ON, including SCREEN_OFF, is stored as screen off.
        // Only screen-on notifies the WakeupManager.
        boolean isScreenOn = Intent.ACTION_SCREEN_ON.equals(intent.getAction());
        if (isScreenOn){
            WakeupManager.getInstance().onScreenOn(context);
        }
        ScreenStateTableHandler.getInstance().insertState(applicationContext, isScreenOn, Consts.Source.onChange);
        super.handleBroadcast(context, intent);
    }

    @Override
    public String[] getActions() {
        return new String[]{
                Intent.ACTION_SCREEN_OFF,
                Intent.ACTION_SCREEN_ON};
    }
}
