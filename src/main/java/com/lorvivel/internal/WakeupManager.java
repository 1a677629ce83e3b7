/*
 * Singleton that turns device events into wakeup reports. Airplane mode, screen, steps, activity
 * transitions, charger changes and incoming ActivityRecords each pass their own filter, then
 * inSuspiciousSleepTime. A passing event calls onWakeUpDetected with a record labelled by the
 * event, either built by createWakeup or passed in. getInstance creates the shared instance on
 * first call.
 */
package com.lorvivel.internal;

import android.content.Context;

import com.lorvivel.android.object.wakeup.WakeupBase;
import com.lorvivel.android.utils.Logger;

/**
 * Each trigger reports a wakeup only while inSuspiciousSleepTime holds for the context.
 */
public class WakeupManager extends WakeupBase{

    public static WakeupManager instance;
    public String TAG = WakeupManager.class.getSimpleName();

    public static WakeupManager getInstance() {
        if(instance == null){
            instance = new WakeupManager();
        }
        return instance;
    }

    public void onAirplaneModeChanged(Context context) {
        if (inSuspiciousSleepTime(context)) {
            onWakeUpDetected(context, createWakeup(context, "out_of_airplane_mode"));
            Logger.log(context, Logger.Level.DEBUG, Logger.Category.DATA, Logger.Type.WAKEUP, TAG, "airplaneModeChanged()", "call to onWakeUpDetected");
        }
    }

    public void onScreenOn(Context context) {
        if (inSuspiciousSleepTime(context)) {
            onWakeUpDetected(context, createWakeup(context, "first_screen_on_of_the_day"));
            Logger.log(context, Logger.Level.DEBUG, Logger.Category.DATA, Logger.Type.WAKEUP, TAG, "screenOnEvent()", "call to onWakeUpDetected");
        }
    }

    public void onStepsChanged(Context context, int steps) {
        // Counts of 3 or more qualify. The debug line below is logged for any such count, even
        // when inSuspiciousSleepTime rejects the wakeup.
        if (steps >= 3) {
            if (inSuspiciousSleepTime(context)) {
                onWakeUpDetected(context, createWakeup(context, "first_10_steps_of_the_day"));
            }
            Logger.log(context, Logger.Level.DEBUG, Logger.Category.DATA, Logger.Type.WAKEUP, TAG, "checkWakeUp()", "call to onWakeUpDetected");
        }
    }

    public void onTapiEvent(Context context, ActivityTransitionInfo activityTransitionInfo) {
        boolean conditionMet = true;
        // The type match ignores case, but the state must be exactly "end". A "still" activity
        // counts only when it ends, and any other type counts on any transition.
        if (activityTransitionInfo.activityType.equalsIgnoreCase("still")) {
            conditionMet = activityTransitionInfo.transitionState.equals("end");
        }

        if (conditionMet && inSuspiciousSleepTime(context)) {
            onWakeUpDetected(context, createWakeup(context, "tapi_event"));
            Logger.log(context, Logger.Level.DEBUG, Logger.Category.DATA, Logger.Type.WAKEUP, TAG, "tapiEvent()", "call to onWakeUpDetected");
        }
    }

    public final ActivityRecord createWakeup(Context context, String reason) {
        // Every wakeup built here carries the same 5 and 100 arguments, and only the reason string
        // differs.
        return new ActivityRecord(context, 5, 100, reason);
    }

    public void onChargerStateChanged(Context context) {
        if (inSuspiciousSleepTime(context)) {
            ActivityRecord activityRecord = createWakeup(context, "detached_from_charger");
            onWakeUpDetected(context, activityRecord);
            Logger.log(context, Logger.Level.DEBUG, Logger.Category.DATA, Logger.Type.WAKEUP, TAG, "chargerStateEvent()", "call to onWakeUpDetected");
        }
    }
    public void handleWakeupEvent(Context context, ActivityRecord activityRecord){
        int type = activityRecord.activityType;

        // Only activity types 2, 4, 5 and 7 are considered, and any other record is ignored
        // silently.
        if ((type == 2 || type == 5 || type == 7 || type == 4)) {
            if (inSuspiciousSleepTime(context)) {
                onWakeUpDetected(context, activityRecord);
                Logger.log(context, Logger.Level.DEBUG, Logger.Category.DATA, Logger.Type.WAKEUP, TAG, "checkWakeUp()", "call to onWakeUpDetected");
            }
        }
    }
}
