package com.lorvivel.internal;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

/**
 * Holds the alarm manager, intent and pending intent of an alarm.
 */
public class AlarmState {

    public long lastScheduled;

    /* retries scheduled in this cycle */
    public long attempts;

    /* alarm manager */
    public AlarmManager alarmManager;

    /* pending intent */
    public PendingIntent pendingIntent;

    /* intent */
    public Intent retryIntent;


    /**
     * Only the alarm manager is looked up here. retryIntent and pendingIntent remain null and
     * lastScheduled is 0 until they are assigned.
     */
    public AlarmState(Context context) {
        this.alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        this.lastScheduled = 0;
    }
}
