/*
 * Base for services that handle start intents one at a time on a single background HandlerThread.
 * Both onStartCommand and enqueueIntent post each intent as a Message to IntentHandler, which
 * calls handleIntent; subclasses override that empty method. When the platform supports
 * JobScheduler, job_parameters from the start intent are kept so finishJob can report to the SDK
 * scheduler. onDestroy finishes a job still open without reschedule. onCreate must run before
 * either posting path, because it creates the handler.
 */
package com.lorvivel.android.service;

import android.app.Service;
import android.app.job.JobParameters;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;

import androidx.annotation.Nullable;

import com.lorvivel.android.utils.Logger;
import com.lorvivel.internal.SdkController;

public class BaseService extends Service {
    public Logger logger;
    public Looper looper;
    public IntentHandler handler;

    public JobParameters jobParameters = null;
    /**
     * This is evaluated once per instance. Below API 21, jobParameters is never read from intents
     * and stays null.
     */
    public boolean jobSchedulerSupported = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;

    public void finishJob(boolean wantsReschedule) {
        SdkController.getInstance().scheduler.finishJob(jobParameters, wantsReschedule);
        // Clearing the field after reporting stops onDestroy from finishing the same job a second
        // time.
        jobParameters = null;
    }

    public void enqueueIntent(Intent intent) {
        // Null intents are dropped here, whereas onStartCommand still posts them.
        if (intent != null) {
            Message msg = handler.obtainMessage();
            msg.obj = intent;
            handler.sendMessage(msg);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        logger = Logger.getInstance(getApplicationContext());
        logger.log(Logger.Level.DEBUG, Logger.Category.SERVICE, Logger.Type.DEFAULT, getClass().getSimpleName(), "onCreate()",
                null);

        // Background priority keeps this thread below the UI. All handleIntent calls run serially
        // on it, in the order they were posted.
        HandlerThread thread = new HandlerThread("BaseService", Process.THREAD_PRIORITY_BACKGROUND);
        thread.start();
        looper = thread.getLooper();
        handler = new IntentHandler(looper);
    }

    @Override
    public void onDestroy() {
        logger.log(Logger.Level.DEBUG, Logger.Category.SERVICE, Logger.Type.DEFAULT, getClass().getSimpleName(), "onDestroy()",
                null);
        if (jobParameters != null) {
            finishJob(false);
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        // The redelivery bit is read before anything else so it can go into the log line.
        final boolean isRedelivery = (flags & START_FLAG_REDELIVERY) == START_FLAG_REDELIVERY;
        super.onStartCommand(intent, flags, startId);
        logger.log(Logger.Level.DEBUG, Logger.Category.SERVICE, Logger.Type.DEFAULT, getClass().getSimpleName(), "onStartCommand()",
                new StringBuilder().append("intent = ").append(intent).append(" Redelivery Flag: ").append(isRedelivery).toString());

        if (jobSchedulerSupported && intent != null) {
            // Each non-null start overwrites the stored parameters. A start without the extra sets
            // them to null, so only the latest job can be finished.
            jobParameters = (JobParameters) intent.getParcelableExtra("job_parameters");
        }

        Message msg = handler.obtainMessage();
        msg.arg1 = startId;
        // A null intent, as delivered on a sticky restart, is still posted, so handleIntent
        // overrides must accept null.
        msg.obj = intent;
        handler.sendMessage(msg);

        // START_STICKY makes the system recreate a killed service and call onStartCommand again,
        // with a null intent if nothing is pending.
        return START_STICKY;
    }

    public void handleIntent(Intent intent) {
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public final class IntentHandler extends Handler {
        public IntentHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            handleIntent((Intent) msg.obj);
        }
    }
}
