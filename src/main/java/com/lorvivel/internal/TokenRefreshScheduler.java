/*
 * Schedules periodic token refreshes with repeating inexact alarms that start the RefreshTokenIS
 * service, and starts token upgrades through UpgradeTokenIS. schedule takes an absolute time in
 * seconds and turns it into a delay from now. That delay is both the first trigger and the repeat
 * interval, and it is saved so onBootCompleted can restore the alarm when data collection is
 * enabled. isScheduled and clear find the alarm by rebuilding the same PendingIntent. Each method
 * reads the application context through a SoftReference and does nothing once it has been cleared.
 */
package com.lorvivel.internal;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.lorvivel.android.utils.Logger;
import com.lorvivel.core.credential.executors.is.RefreshTokenIS;
import com.lorvivel.core.credential.executors.is.UpgradeTokenIS;

import java.lang.ref.SoftReference;

public class TokenRefreshScheduler extends RefreshScheduleBase {

    /**
     * Once the reference is cleared, every method does nothing and isScheduled returns false.
     */
    public SoftReference<Context> contextRef;

    public TokenRefreshScheduler(Context context){
        contextRef = new SoftReference<>(context.getApplicationContext());
    }

    @Override
    public void schedule(long time){
        Context context = contextRef.get();
        if (context != null) {
            // Example: time = now in seconds + 3600 gives inactiveTime of about 3,600,000 ms, used
            // as both the first delay and the repeat period.
            long inactiveTime = time * 1000 - System.currentTimeMillis();
            scheduleAlarm(context, inactiveTime);
            // The delay is saved so onBootCompleted can re-create the alarm after it is
            // lost.
            PreferenceStore.getInstance(context).preferences.edit().
                    putLong("KEY_PERIODIC_INTERVAL", inactiveTime).apply();
        }
    }

    @Override
    public boolean isScheduled(){
        Context context = contextRef.get();
        return context != null && createRefreshPendingIntent(context, PendingIntent.FLAG_NO_CREATE) != null;
    }

    @Override
    public boolean isUpgradeScheduled() {
        // Reports the upgrade service's static flag, not whether an alarm exists.
        return UpgradeTokenIS.inProgress;
    }

    @Override
    public void onBootCompleted(){
        Context context = contextRef.get();
        if (context != null && DataCollectionUtils.isDataCollectionEnabled(context)) {
            long periodicInterval = PreferenceStore.getInstance(context).preferences
                    .getLong("KEY_PERIODIC_INTERVAL", 0);
            // 0 is the default and means schedule has never saved a delay.
            if (periodicInterval != 0) {
                scheduleAlarm(context, periodicInterval);
            }
        }
    }

    @Override
    public void scheduleUpgrade() {
        Context context = contextRef.get();
        if (context != null)
            if (!LorvivelUtils.isTargetSdk26(context)) {
                context.startService(new Intent(context, UpgradeTokenIS.class));
            } else {
                Logger.log(context, Logger.Level.ERROR, Logger.Category.CREDENTIALS, Logger.Type.DEFAULT, "IntentTokenService", "upgradeToken()", "Cannot be used on Android 8 - please use JobTokenService");
            }
    }

    @Override
    public void onTokenUpgradeFailed() {
        Context context = contextRef.get();
        if (context != null) {
            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            if(am != null) {
                // The intent targets a different service than the refresh alarm, so this alarm
                // does not replace it; FLAG_UPDATE_CURRENT keeps a single pending retry.
                PendingIntent pendingIntent = PendingIntent.getService(context, 0, new Intent(context, UpgradeTokenIS.class), PendingIntent.FLAG_UPDATE_CURRENT);
                // RTC is wall-clock time and does not wake the device; the retry fires 15 minutes
                // (900,000 ms) later, or on the next wake if the device is asleep then.
                am.set(AlarmManager.RTC, System.currentTimeMillis() + 15 * 60 * 1000, pendingIntent);
            }
        }
    }

    @Override
    public void clear(){
        Context context = contextRef.get();
        if (context != null) {
            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            if(am != null) {
                PendingIntent pendingIntent = createRefreshPendingIntent(context, PendingIntent.FLAG_NO_CREATE);
                if (pendingIntent != null) {
                    am.cancel(pendingIntent);
                    // Cancelling the PendingIntent as well makes later FLAG_NO_CREATE lookups
                    // return null, so isScheduled reports false.
                    pendingIntent.cancel();
                }
            }
        }
    }

    public final void scheduleAlarm(Context context, long inactiveTime){
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if(am != null) {
            // Setting an alarm with an equal PendingIntent replaces the earlier one, so repeated
            // schedule calls leave only one alarm. ELAPSED_REALTIME_WAKEUP counts from boot and
            // wakes the device.
            am.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                    SystemClock.elapsedRealtime() + inactiveTime,
                    inactiveTime, createRefreshPendingIntent(context, PendingIntent.FLAG_UPDATE_CURRENT)
            );
        }
    }

    public final PendingIntent createRefreshPendingIntent(Context context, int flag){
        // Create, lookup and cancel must all use this same request code and intent; changing
        // either leaves existing alarms unreachable by isScheduled and clear.
        return PendingIntent.getService(context, 18223,
                new Intent(context, RefreshTokenIS.class),
                flag
        );
    }
}
