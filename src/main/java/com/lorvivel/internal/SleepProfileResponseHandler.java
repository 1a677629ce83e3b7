/*
 * Result callback for a sleep-profile call. It logs each outcome and forwards success to
 * SleepProfileCallbacks. On an error, it asks the executor to retry when the error is an auth
 * failure, and otherwise reports a mapped error code.
 */
package com.lorvivel.internal;

import android.os.Bundle;

import com.lorvivel.android.utils.Logger;
import com.lorvivel.resources.insights.SleepProfileCallbacks;
import com.lorvivel.resources.insights.SleepProfileData;
import com.lorvivel.sdk.object.BaseResponseData;
import com.lorvivel.sdk.util.LorvivelUtil;

public class SleepProfileResponseHandler implements ResultCallback2 {
    public final SleepProfileCallbacks callbacks;
    public final SleepProfileExecutor executor;

    public SleepProfileResponseHandler(SleepProfileExecutor executor, SleepProfileCallbacks callbacks) {
        this.executor = executor;
        this.callbacks = callbacks;
    }

    @Override
    public void onResultSuccess(BaseResponseData responseData, Object customArg) {
        Logger.log(executor.context, Logger.Level.INFO, Logger.Category.EXECUTOR, Logger.Type.CALLBACK,
                "GetSleepProfileRequestExecutor", "getSleepProfile()", "SUCCESS");

        if (callbacks != null) {
            // Assumes the success data is a SleepProfileData; any other type throws
            // ClassCastException.
            callbacks.onSuccess((SleepProfileData) responseData);
        }
    }

    @Override
    public void onResultError(String error, Object customArg) {
        Logger.log(executor.context, Logger.Level.ERROR, Logger.Category.EXECUTOR, Logger.Type.CALLBACK,
                "GetSleepProfileRequestExecutor", "getSleepProfile()", "FAILED: " + error);

        // On an auth failure, the caller's callbacks are not notified here; the executor's retry
        // takes over.
        if (executor.isAuthFailure(error)) {
            executor.retry();
        } else {
            if (callbacks != null) {
                // The bundle passed is always empty; only the code mapped from the error string
                // carries information.
                Bundle bundle = new Bundle();
                callbacks.onFailure(bundle, LorvivelUtil.StringCodeToErrorCode(error));
            }
        }
    }
}
