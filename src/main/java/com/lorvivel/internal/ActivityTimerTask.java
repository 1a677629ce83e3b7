/*
 * Ends an activity-recognition timer: it clears the timer service's scheduled flag, then starts
 * the intent service with an extra saying the timer is done.
 */
package com.lorvivel.internal;

import android.content.Intent;

import com.lorvivel.android.service.activity.ActivityRecognitionIntentService;
import com.lorvivel.android.service.activity.ActivityRecognitionTimerService;

public class ActivityTimerTask implements Runnable {
    public final ActivityRecognitionTimerService service;

    public ActivityTimerTask(ActivityRecognitionTimerService timerService) {
        this.service = timerService;
    }

    @Override
    public void run() {
        // Cleared before the intent goes out, so the timer service already counts as unscheduled
        // when the done intent is sent.
        this.service.scheduled = false;
        Intent intent = new Intent(this.service.getApplicationContext(), ActivityRecognitionIntentService.class);
        intent.putExtra("ACTIVITY_TIMER_DONE", true);
        this.service.startService(intent);
    }
}
