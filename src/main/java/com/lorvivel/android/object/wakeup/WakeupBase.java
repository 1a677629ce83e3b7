/*
 * Handles wake-up events and decides whether the current morning still lacks a recorded wake-up. A
 * detected wake-up stores its activity record and triggers a server sync, each gated separately by
 * the remote-config blacklists for "minutes". inSuspiciousSleepTime reads and writes the last
 * wake-up time in PreferenceStore, which is the state shared between calls. logState tags every
 * debug entry with the runtime class name.
 */
package com.lorvivel.android.object.wakeup;

import android.content.Context;

import com.lorvivel.android.utils.Logger;
import com.lorvivel.internal.ActivityRecord;
import com.lorvivel.internal.DataCollectionUtils;
import com.lorvivel.internal.PreferenceStore;
import com.lorvivel.internal.RecognitionTable;
import com.lorvivel.internal.RemoteConfig;
import com.lorvivel.internal.TimeUtils;
import com.lorvivel.networkproxy.sync.SyncSource;

import java.util.Calendar;

public class WakeupBase {

    /**
     * Handles wake up state event
     */
    public void onWakeUpDetected(Context context, ActivityRecord activityRecord) {
        logState(context, Logger.Category.DEFAULT, StateValues.generateWakeup, "onWakeUpDetected()");

        // A fresh RemoteConfig is built from the stored configuration for each check, and
        // collection and sync are decided independently, so a record can be stored without being
        // synced or the other way round.
        if (new RemoteConfig(PreferenceStore.getInstance(context).getRemoteConfiguration(), context).isNotInCollectorsBlackList("minutes")) {
            RecognitionTable.getInstance().insertActivity(context, activityRecord);
            Logger.log(context, Logger.Level.DEBUG, Logger.Category.DATA, Logger.Type.SYNC, "WakeupBase", "onWakeUpDetected()", "Collect minutes");
        } else {
            Logger.log(context, Logger.Level.DEBUG, Logger.Category.DATA, Logger.Type.WAKEUP, "WakeupBase", "onWakeUpDetected()", "Do not collect according to collect black list");
        }

        if (new RemoteConfig(PreferenceStore.getInstance(context).getRemoteConfiguration(), context).isNotInSyncBlackList("minutes")) {
            DataCollectionUtils.syncWithServerIfNecessary(context, true, SyncSource.WakeUp, null);
            Logger.log(context, Logger.Level.DEBUG, Logger.Category.DATA, Logger.Type.SYNC, "WakeupBase", "onWakeUpDetected()", "Sync minutes");
        } else {
            Logger.log(context, Logger.Level.DEBUG, Logger.Category.DATA, Logger.Type.SYNC, "WakeupBase", "onWakeUpDetected()", "Do not sync according to sync black list");
        }
    }

    /**
     * Returns true only between 05:00 and 11:59 local time when no wake-up is recorded for today,
     * and in that case it records the current time. For example, at 07:30 with yesterday's wake-up
     * stored it returns true and stores now, so a second call at 08:00 returns false.
     */
    public boolean inSuspiciousSleepTime(Context context) {
        long lastWokeupTime = -1;
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        int hourOfDay = calendar.get(Calendar.HOUR_OF_DAY);
        // Hours 0–4 and 12–23 return at once, without logging or touching preferences.
        if (hourOfDay < 5 || hourOfDay >= 12) {
            return false;
        }

        logState(context, Logger.Category.DEFAULT, StateValues.inSuspiciousSleepTime_Between4am12pm, "inSuspiciousSleepTime()");

        boolean result;
        // -1 means no wake-up time was ever stored, so the login time stands in for it, but only
        // when the login happened today.
        if (PreferenceStore.getInstance(context).getLastWokeUpTime() == -1) {
            long lastLoginTimeMillis = PreferenceStore.getInstance(context).preferences.getLong("KEY_SET_LOGIN_TIME", -1L);
            if (lastLoginTimeMillis != -1) {
                // A login from today becomes the wake-up time, so the result is false; with an
                // older login the stored value stays -1 and the result is true.
                if (TimeUtils.isToday(lastLoginTimeMillis)) {
                    logState(context, Logger.Category.DEFAULT, StateValues.initWakeUpTimeToLoginTime, "getLastTimeWokeUpRecorded()");
                    PreferenceStore.getInstance(context).setLastWokeUpTime(lastLoginTimeMillis);
                }
                lastWokeupTime = PreferenceStore.getInstance(context).getLastWokeUpTime();
            }
        } else {
            lastWokeupTime = PreferenceStore.getInstance(context).getLastWokeUpTime();
        }
        // Any non-positive value, including the -1 default, counts as no wake-up and gives true.
        if (lastWokeupTime > 0) {
            result = !TimeUtils.isToday(lastWokeupTime);
        } else {
            result = true;
        }
        logState(context, Logger.Category.DEFAULT,
                result ? StateValues.notReceivedWakeupToday : StateValues.receivedWakeupAlready, "inSuspiciousSleepTime()");
        if (result) {
            PreferenceStore.getInstance(context).setLastWokeUpTime(System.currentTimeMillis());
        }
        return result;
    }

    /**
     * Writes "wakeup : <state>" at DEBUG level, tagged with getClass().getSimpleName(), so a
     * subclass is logged under its own name.
     */
    public void logState(Context context, Logger.Category category, StateValues stateValue, String method) {
        StringBuilder message = new StringBuilder(StateValues.wakeup.name())
                .append(" : ").append(stateValue);
        Logger.log(context.getApplicationContext(), Logger.Level.DEBUG, category, Logger.Type.WAKEUP, getClass().getSimpleName(), method, message.toString());
    }


    /**
     * The constant names are written into log messages through logState; wakeup is the prefix of
     * every message.
     */
    public enum StateValues {
        wakeup,
        notReceivedWakeupToday,
        receivedWakeupAlready,

        generateWakeup,
        screenWasTurnedOn,
        inSuspiciousSleepTime_NoARForLast1Hour,
        inSuspiciousSleepTime_Between4am12pm,
        startHighAlertMode,
        finishHighAlertMode,
        initWakeUpTimeToLoginTime,
    }

}
