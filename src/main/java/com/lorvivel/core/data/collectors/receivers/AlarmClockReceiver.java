package com.lorvivel.core.data.collectors.receivers;

import android.app.AlarmManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.annotation.RequiresApi;

import com.lorvivel.android.consts.Consts;
import com.lorvivel.android.utils.Logger;
import com.lorvivel.internal.CommandBuilder;
import com.lorvivel.internal.DataCollectionUtils;

import android.content.ContentValues;

/**
 * Reports the trigger time of the next system alarm clock each time the platform broadcasts that
 * it changed.
 */
public class AlarmClockReceiver extends BroadcastReceiver {

    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action != null && action.equals(AlarmManager.ACTION_NEXT_ALARM_CLOCK_CHANGED)) {
            AlarmManager alarmManager = (AlarmManager) context.getApplicationContext().getSystemService(Context.ALARM_SERVICE);
            if (alarmManager != null) {
                AlarmManager.AlarmClockInfo alarmClockInfo = alarmManager.getNextAlarmClock();
                // getNextAlarmClock returns null when no alarm clock is set, and then nothing is
                // recorded.
                if (alarmClockInfo != null) {
                    long nextAlarmMillis = alarmClockInfo.getTriggerTime();
                    // The trigger time is epoch milliseconds sent as a decimal string, so 1234
                    // becomes "1234".
                    ContentValues data = CommandBuilder.buildStateValues("nextAlarm", "" + nextAlarmMillis, Consts.Source.onChange.name());
                    DataCollectionUtils.logDeviceStateValues(context.getApplicationContext(), data);
                    Logger.getInstance(context.getApplicationContext()).log(Logger.Level.DEBUG, Logger.Category.RECEIVER, Logger.Type.DEFAULT, "AlarmClockReceiver", "onReceive()", "NEXT ALARM IS SET TO: " + nextAlarmMillis);
                }
            }
        }
    }
}
