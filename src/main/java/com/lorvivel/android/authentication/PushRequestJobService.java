package com.lorvivel.android.authentication;

import android.annotation.TargetApi;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.os.Build;

import com.lorvivel.android.utils.Logger;
import com.lorvivel.sdk.object.BaseResponseData;
import com.lorvivel.internal.AuthenticationManager;
import com.lorvivel.internal.ResultCallback2;
import com.lorvivel.internal.StringUtils;
import com.lorvivel.internal.VolleyHelper;

/**
 * Retries a push request until authentication succeeds, fails or expires.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class PushRequestJobService extends JobService {

    @Override
    public boolean onStartJob(final JobParameters params) {

        Logger.log(getApplicationContext(), Logger.Level.DEBUG, Logger.Category.JOB_SERVICE, Logger.Type.DEFAULT,
                PushRequestJobService.class.getSimpleName(), "onStartJob()", null);

        // REQUEST_CODE must be a String extra, because it is cast directly.
        String reqCode = (String) params.getExtras().get("REQUEST_CODE");

        // The job completes asynchronously. Both callbacks call jobFinished with the same
        // reschedule decision whether the request succeeded or failed.
        AuthenticationManager.getInstance(getApplicationContext()).sendPushRequest(getApplicationContext(), reqCode, new ResultCallback2() {

            @Override
            public void onResultSuccess(BaseResponseData obj, Object error) {

                jobFinished(params, shouldReschedule(PushRequestJobService.this));

                Logger.log(getApplicationContext(), Logger.Level.INFO, Logger.Category.JOB_SERVICE, Logger.Type.CALLBACK,
                        getClass().getSimpleName(), "sendPushRequest()", "Success");

            }

            @Override
            public void onResultError(String message, Object error) {

                jobFinished(params, shouldReschedule(PushRequestJobService.this));

                Logger.log(getApplicationContext(), Logger.Level.ERROR, Logger.Category.JOB_SERVICE, Logger.Type.CALLBACK,
                        getClass().getSimpleName(), "sendPushRequest()", StringUtils.concat("Failed: ", message));

            }

        });

        // Returning true keeps the job running until one of the callbacks calls jobFinished.
        return true;

    }

    @Override
    public boolean onStopJob(JobParameters params) {

        String requestTag = (String) params.getExtras().get("REQUEST_TAG");

        // Cancels any in-flight Volley requests tagged with REQUEST_TAG, so a stopped job leaves
        // no request running.
        VolleyHelper.getInstance(getApplicationContext()).requestQueue.cancelAll(requestTag);

        Logger.log(getApplicationContext(), Logger.Level.DEBUG, Logger.Category.JOB_SERVICE, Logger.Type.DEFAULT,
                PushRequestJobService.class.getSimpleName(), "onStopJob()", "Cancel all push requests");


        // The scheduler retries the stopped job only when needsReschedule() still returns true.
        return shouldReschedule(this);

    }

    public static boolean shouldReschedule(PushRequestJobService pushRequestJobService) {

        return pushRequestJobService.needsReschedule();

    }

    public final boolean needsReschedule() {

        AuthenticationManager authenticationManager = AuthenticationManager.getInstance(getApplicationContext());

        // Reschedule only while neither authenticated/failed nor expired
        boolean authenticatedOrFailed = authenticationManager.isAuthenticatedOrFailed();

        // For example, if the manager is not authenticated or failed and auth has not expired,
        // this returns true.
        return !(authenticationManager.isAuthExpired() | authenticatedOrFailed);

    }

}
