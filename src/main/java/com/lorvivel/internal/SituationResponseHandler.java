package com.lorvivel.internal;

import android.os.Bundle;

import com.lorvivel.android.utils.Logger;
import com.lorvivel.resources.situation.ProgressiveSituationData;
import com.lorvivel.resources.situation.SituationCallbacks;
import com.lorvivel.sdk.object.BaseResponseData;
import com.lorvivel.sdk.util.LorvivelUtil;

/**
 * Routes the situations answer (LorvivelApiClient.getUserSituation) to the caller's callbacks; an
 * auth failure retries through the executor instead.
 */
public class SituationResponseHandler implements ResultCallback2 {
    public final SituationCallbacks callbacks;
    public final SituationsUrlRequest executor;

    public SituationResponseHandler(SituationsUrlRequest executor, SituationCallbacks callbacks) {
        this.executor = executor;
        this.callbacks = callbacks;
    }

    @Override
    public void onResultSuccess(BaseResponseData responseData, Object customArg) {
        Logger.log(executor.context, Logger.Level.INFO, Logger.Category.EXECUTOR, Logger.Type.CALLBACK,
                "GetSituationRequestExecutor", "getUserSituation()", "SUCCESS");
        if (callbacks != null) {
            // SituationHandler delivers a ProgressiveSituationData.
            callbacks.onSuccess((ProgressiveSituationData) responseData);
        }
    }

    @Override
    public void onResultError(String error, Object customArg) {
        Logger.log(executor.context, Logger.Level.ERROR, Logger.Category.EXECUTOR, Logger.Type.CALLBACK,
                "GetSituationRequestExecutor", "getUserSituation()", "FAILED: " + error);
        if (executor.isAuthFailure(error)) {
            executor.retry();
        } else if (callbacks != null) {
            callbacks.onFailure(new Bundle(), LorvivelUtil.StringCodeToErrorCode(error));
        }
    }
}
