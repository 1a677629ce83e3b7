/*
 * Runs a queued command off the main thread. onStartJob hands the parameters to
 * BackgroundExecutor, which calls processCommand on a thread named CommandJobThread. It returns
 * true so the job stays open until processCommand calls jobFinished. processCommand parses the
 * EXTRA_COMMAND JSON string from the job extras into a SyncCommand and executes it.
 */
package com.lorvivel.android.service;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.os.Build;

import androidx.annotation.RequiresApi;

import com.lorvivel.android.utils.Logger;
import com.lorvivel.internal.DataCollectionUtils;
import com.lorvivel.internal.SyncCommand;
import com.lorvivel.internal.BackgroundExecutor;

import org.json.JSONObject;

@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class CommandJob extends JobService {

    public static void runJob(CommandJob commandJob, JobParameters jobParameters) {
       commandJob.processCommand(jobParameters);
    }

    @Override
    public boolean onStartJob(final JobParameters params) {
        BackgroundExecutor.getInstance().execute(getApplicationContext(), "CommandJobThread", new Runnable() {
            @Override
            public void run() {
                CommandJob.runJob(CommandJob.this, params);
            }
        });

        // True keeps the job active after this returns; the background run ends it.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // False means a job stopped by the system is not rescheduled.
        return false;
    }

    public final void processCommand(JobParameters jobParameters) {
        try {
            String commandString = jobParameters.getExtras().getString("EXTRA_COMMAND");
            // A malformed command string throws JSONException here, and the catch below logs it.
            JSONObject jsonObject = new JSONObject(commandString);
            final SyncCommand syncCommand = DataCollectionUtils.createCommandFromJson(getApplicationContext(), jsonObject);
            DataCollectionUtils.executeCommand(getApplicationContext(), syncCommand);
        } catch (Exception exception) {
            Logger.getInstance(getApplicationContext()).logException(Logger.Level.ERROR, Logger.Category.SERVICE, "CommandJob",
                    "onHandleWork()", exception);
        } finally {
            // The finally block always calls jobFinished without reschedule, so a failing command
            // is logged and dropped.
            jobFinished(jobParameters, false);
        }
    }
}
