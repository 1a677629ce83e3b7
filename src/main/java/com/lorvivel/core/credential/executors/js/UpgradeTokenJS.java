/*
 * Runs the unregister-token flow as a JobScheduler job on BackgroundExecutor with no timing check.
 * If no deletion token comes back or a VolleyError is thrown, it reports the failure to the token
 * manager reached through createSensorSource. In every case that reaches the end of the task, it
 * calls jobFinished without asking for a reschedule.
 */
package com.lorvivel.core.credential.executors.js;

import android.app.job.JobParameters;
import android.app.job.JobService;

import androidx.annotation.RequiresApi;

import com.android.volley.VolleyError;
import com.lorvivel.android.utils.Logger;
import com.lorvivel.internal.AccessTokenData;
import com.lorvivel.internal.LorvivelUtils;
import com.lorvivel.internal.PushTokenManager;
import com.lorvivel.internal.BackgroundExecutor;

@RequiresApi(21)
public class UpgradeTokenJS extends JobService {
    @Override
    public boolean onStartJob(final JobParameters params) {

        BackgroundExecutor.getInstance().execute(getApplicationContext(), "UpgradeTokenJS", new Runnable() {
            @Override
            public void run() {

                PushTokenManager pushTokenManager = LorvivelUtils.createWifiScanner();
                // Set only after unregisterToken returns; a null token and a VolleyError both
                // leave it false.
                boolean success = false;

                try {
                    AccessTokenData tokenData = pushTokenManager.requestDeletionToken(getApplicationContext());
                    if (tokenData != null) {
                        pushTokenManager.unregisterToken(getApplicationContext(), tokenData);
                        success = true;
                        // The success message is logged at DEBUG, so the default WARNING threshold
                        // filters it out.
                        Logger.log(getApplicationContext(), Logger.Level.DEBUG, Logger.Category.CREDENTIALS, Logger.Type.DEFAULT, "UpgradeTokenJS", "onStartJob()", "Token has been Upgraded successfully");
                    }
                } catch (VolleyError volleyError) {
                    Logger.log(getApplicationContext(), Logger.Level.ERROR, Logger.Category.CREDENTIALS, Logger.Type.DEFAULT, "UpgradeTokenJS", "onStartJob", volleyError.getMessage());
                }
                if (!success) {
                    LorvivelUtils.createSensorSource(getApplicationContext()).tokenManager.onTokenUpgradeFailed();

                }


                // Closes the job after success and after failure; false asks JobScheduler not to
                // run it again.
                jobFinished(params, false);
            }
        });

        // Keeps the job open until the background task calls jobFinished.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // A stopped job is not rescheduled.
        return false;
    }
}
