/*
 * Runs the register-token flow as a JobScheduler job on BackgroundExecutor, logs success or a
 * VolleyError, and then ends the job without asking for a reschedule. Before Android N, a job that
 * starts less than 60000 ms after its "schedule_timestamp" extra is declined. onStartJob returns
 * true only when work was handed off, which keeps the job open until jobFinished.
 */
package com.lorvivel.core.credential.executors.js;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.os.Build;

import androidx.annotation.RequiresApi;

import com.android.volley.VolleyError;
import com.lorvivel.android.utils.Logger;
import com.lorvivel.internal.AccessTokenData;
import com.lorvivel.internal.LorvivelUtils;
import com.lorvivel.internal.PushTokenManager;
import com.lorvivel.internal.BackgroundExecutor;

@RequiresApi(21)
public class RefreshTokenJS extends JobService {
    @Override
    public boolean onStartJob(final JobParameters params) {

        boolean useExecutor = true;

        // Before N, skip jobs that fire less than a minute after being scheduled.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            // A missing extra gives 0, which makes the elapsed time very large, so the job runs.
            long scheduleTime = params.getExtras().getLong("schedule_timestamp", 0);
            // For example, a job scheduled at 1000 and started at 30000 has waited 29000 ms, which
            // is under 60000, so it is skipped.
            useExecutor = (System.currentTimeMillis() - scheduleTime) >= 60000;
        }

        if (useExecutor) {
            BackgroundExecutor.getInstance().execute(getApplicationContext(), "RefreshTokenJS", new Runnable() {
                @Override
                public void run() {

                    PushTokenManager pushTokenManager = LorvivelUtils.createWifiScanner();

                    try {
                        AccessTokenData tokenData = pushTokenManager.requestRegistrationToken(getApplicationContext());
                        if (tokenData != null) {
                            pushTokenManager.registerToken(getApplicationContext(), tokenData);
                            Logger.log(getApplicationContext(), Logger.Level.DEBUG, Logger.Category.CREDENTIALS, Logger.Type.DEFAULT, "RefreshTokenJS", "onStartJob()", "Token has been refreshed successfully");

                        }
                    } catch (VolleyError volleyError) {
                        Logger.log(getApplicationContext(), Logger.Level.ERROR, Logger.Category.CREDENTIALS, Logger.Type.DEFAULT, "RefreshTokenJS", "onStartJob()", volleyError.getMessage());

                    }

                    // Runs after both success and failure, so the job is always closed once the
                    // task ends; false means no reschedule.
                    jobFinished(params, false);
                }
            });


            // Tells JobScheduler that work continues on another thread until jobFinished is
            // called.
            return true;
        }

        // Returning false ends the skipped job at once.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // A job stopped by the system is not rescheduled.
        return false;
    }
}
