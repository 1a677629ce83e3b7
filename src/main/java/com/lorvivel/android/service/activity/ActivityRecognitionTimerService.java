/*
 * Reads an activity JSON record from the ACTIVITY_DATA extra and, once its required fields parse,
 * arms a one-shot ActivityTimerTask to run at the next full minute. The scheduled flag and the
 * single-thread scheduler are shared state: scheduleNextMinute sets the flag so later calls do
 * nothing while it is true, and within this class only onDestroy clears the flag and shuts the
 * scheduler down.
 */
package com.lorvivel.android.service.activity;

import android.content.Intent;
import android.os.IBinder;

import androidx.annotation.Nullable;

import com.lorvivel.android.service.BaseService;
import com.lorvivel.android.utils.Logger;
import com.lorvivel.internal.ActivityTimerTask;

import java.util.Calendar;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActivityRecognitionTimerService extends BaseService {
    public boolean scheduled = false;
    public ScheduledExecutorService scheduler;

    public ActivityRecognitionTimerService() {
    }

    /**
     * Does nothing while scheduled is true, so repeated intents within a minute arm at most one
     * pending task.
     */
    public final void scheduleNextMinute() {
        if (!this.scheduled) {
            long currentTimestamp = System.currentTimeMillis();
            // Delay until the start of the next full minute
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(currentTimestamp);
            // Calendar fields 13, 14 and 12 are SECOND, MILLISECOND and MINUTE. For example,
            // 10:15:42.300 is truncated to 10:15:00.000 and then moved to 10:16:00.000, giving a
            // delay of 17,700 ms. At exactly 10:15:00.000 the delay is a full 60,000 ms, never
            // zero.
            calendar.set(13, 0);
            calendar.set(14, 0);
            calendar.add(12, 1);
            long timeRemaining = calendar.getTimeInMillis() - currentTimestamp;
            // The flag is set before scheduling, so a call that arrives while the task is pending
            // is ignored.
            this.scheduled = true;
            if (this.scheduler == null) {
                // The executor is created once with one thread and reused for later schedules.
                this.scheduler = Executors.newScheduledThreadPool(1);
            }

            this.scheduler.schedule(new ActivityTimerTask(this), timeRemaining, TimeUnit.MILLISECONDS);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        this.scheduled = false;
        if (this.scheduler != null) {
            // shutdownNow drops any pending timer task, and nulling the field lets a later
            // schedule build a fresh executor.
            this.scheduler.shutdownNow();
            this.scheduler = null;
        }

    }

    @Override
    public void handleIntent(Intent intent) {
        // A null intent, or one without the extra, is ignored without logging.
        if (intent != null && intent.hasExtra("ACTIVITY_DATA")) {
            String data = intent.getStringExtra("ACTIVITY_DATA");

            try {
                this.getApplicationContext();
                JSONObject obj = new JSONObject(data);
                new JSONArray();
                new JSONArray();
                //Must have:
                obj.getString("name");
                obj.getInt("confidence");
                if (obj.has("activity_type")) {
                    obj.getInt("activity_type");
                }

                if (obj.has("start")) {
                    obj.getLong("start");
                }

                if (obj.has("sub_activities")) {
                    obj.getJSONArray("sub_activities");
                }

                if (obj.has("source")) {
                    obj.getString("source");
                }

                if (obj.has("probable_activities")) {
                    obj.getJSONArray("probable_activities");
                }

                // Reached only after every required and present optional field has been read
                // without error.
                this.scheduleNextMinute();
            } catch (Exception e) {
                // Any failure, including malformed JSON or a null string, is logged as a warning
                // instead of stopping the service.
                Logger.logException(
                        this.getApplicationContext(),
                        Logger.Level.WARNING,
                        Logger.Category.SERVICE,
                        ActivityRecognitionTimerService.class.getSimpleName(),
                        "onStartCommand()",
                        e
                );
            }
        }
    }

    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service is used only through started
        // intents.
        return null;
    }
}
