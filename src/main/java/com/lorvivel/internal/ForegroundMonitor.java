/*
 * Tracks whether the app has any resumed activity by listening to activity lifecycle callbacks on
 * the Application. A resume that follows a background period starts foreground work on the
 * background executor and notifies listeners. A pause only posts a 500 ms check on the main
 * thread, and the app counts as backgrounded only if no resume cancels that check first. The
 * single instance is created lazily and registers itself once.
 */
package com.lorvivel.internal;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.lorvivel.android.utils.Logger;
import com.lorvivel.networkproxy.sync.SyncSource;
import com.lorvivel.networkproxy.sync.SyncType;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ForegroundMonitor implements Application.ActivityLifecycleCallbacks {

    public interface ForegroundListener {
        void onForeground();
        void onBackground();
    }

    public static ForegroundMonitor instance;

    /**
     * foreground is the reported state, while paused tracks the latest callback, so the delayed
     * check can tell whether a resume came in between.
     */
    public boolean foreground = false;
    public boolean paused = true;

    public Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * A copy-on-write list lets listeners be added or removed while the callbacks are iterating
     * over it.
     */
    public List<ForegroundListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Holds the last delayed background check so that a later resume or pause can cancel it.
     */
    public Runnable pendingCheck;


    /**
     * Needs a context whose application context is the Application. Otherwise it throws instead of
     * creating an instance.
     */
    public synchronized static ForegroundMonitor getInstance(Context context) throws IllegalStateException {
        if (instance == null) {
            Context appContext = context.getApplicationContext();
            if (appContext instanceof Application) {
                Application application = (Application) appContext;
                if (instance == null) {
                    instance = new ForegroundMonitor();
                    application.registerActivityLifecycleCallbacks(instance);
                }
            } else {
                throw new IllegalStateException("Foreground is not initialised and cannot obtain the Application object");
            }
        }
        return instance;
    }


    @Override
    public void onActivityResumed(final Activity activity) {
        paused = false;
        boolean wasBackground = !foreground;
        foreground = true;

        // Cancelling the pending check keeps an activity switch in the foreground. If A pauses at
        // 0 ms and B resumes at 120 ms, the check is removed before it would fire at 500 ms, so
        // wasBackground stays false and listeners hear nothing.
        if (pendingCheck != null) {
            mainHandler.removeCallbacks(pendingCheck);
        }

        if (wasBackground) {
            final Context context = activity.getApplicationContext();
            // When data collection is disabled the sync work is skipped, but listeners are still
            // notified.
            if (DataCollectionUtils.isDataCollectionEnabled(context)){
                BackgroundExecutor.getInstance().execute(context, "onActivityResumed", new Runnable() {
                    @Override
                    public void run() {
                        // Reads foreground when the runnable runs, not when it was queued.
                        LorvivelUtils.tagEngagementSession(context, foreground);
                        // The first call passes true for channels, engagements and user
                        // attributes; general commands are synced separately with false.
                        SyncManager.getInstance().syncTypes(context, true, SyncSource.AppGoesToTheForeground, new SyncType[]{SyncType.CHANNELS, SyncType.ENGAGEMENTS, SyncType.LORVIVEL_USER_ATTRS});
                        SyncManager.getInstance().syncTypes(context, false, SyncSource.AppGoesToTheForeground, new SyncType[]{SyncType.GENERAL_COMMANDS});
                        LorvivelUtils.collectWithSync(context, SyncSource.AppGoesToTheForeground);

                    }
                });
            }
            for (ForegroundListener l : listeners) {
                try {
                    // A listener that throws is logged, and the loop moves on to the next one.
                    l.onForeground();
                } catch (Exception e) {
                    Logger.logException(activity.getApplicationContext(), Logger.Level.ERROR, Logger.Category.DEFAULT, "ForegroundWatchdog", "onActivityResumed()", e);
                }
            }
        }
    }

    @Override
    public void onActivityPaused(final Activity activity) {
        paused = true;

        if (pendingCheck != null) {
            mainHandler.removeCallbacks(pendingCheck);
        }

        // The runnable is stored before it is posted, so the next callback can remove it.
        mainHandler.postDelayed(pendingCheck = new Runnable() {
            @Override
            public void run() {
                // Both flags must hold: paused rules out a resume that arrived in the meantime,
                // and foreground prevents a second report when the app is already in the
                // background.
                if (foreground && paused) {
                    foreground = false;
                    LorvivelUtils.tagEngagementSession(activity.getApplicationContext(), foreground);
                    for (ForegroundListener l : listeners) {
                        try {
                            l.onBackground();
                        } catch (Exception e) {
                            Logger.logException(activity.getApplicationContext(), Logger.Level.ERROR, Logger.Category.DEFAULT, "ForegroundWatchdog", "onActivityPaused()", e);
                        }
                    }
                }

            }
        }, 500);
    }

    @Override public void onActivityStopped(Activity activity) {}

    @Override public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}

    @Override public void onActivityStarted(Activity activity) {}

    @Override public void onActivityDestroyed(Activity activity) {}

    @Override public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}
}
