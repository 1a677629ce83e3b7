/*
 * execute checks preconditions and then sends a SubscriptionsRequest, whose anonymous
 * ResultCallback2 turns the reply into onSuccess, or into onFailure through notifyError. The
 * callbacks field is the state shared by execute, that anonymous callback and notifyError.
 */
package com.lorvivel.internal;

import android.content.Context;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;

import com.lorvivel.android.utils.Logger;
import com.lorvivel.sdk.callbacks.GetSubscriptionsRequestCallbacks;
import com.lorvivel.sdk.object.BaseResponseData;
import com.lorvivel.sdk.util.LorvivelUtil;
import com.lorvivel.standalonesdk.util.SDKUtils;

/**
 * Fetches subscriptions and reports through callbacks. Every failure path ends in notifyError.
 */
public class GetSubscriptionsExecutor {

    public GetSubscriptionsRequestCallbacks callbacks;
    public Context context;

    public GetSubscriptionsExecutor(Context context) {
        this.context = context;
    }

    public void execute(GetSubscriptionsRequestCallbacks callback, String appUid) {
        // The field is overwritten on each call and read when results arrive, so a second execute
        // before the first reply sends the first reply to the newer callbacks.
        this.callbacks = callback;

        final String accessToken = PreferenceStore.getInstance(context).getAccessToken();

        // The checks stop at the first failure: no network gives 3, the remote configuration not
        // allowing v1/subscriptions gives 41, and an empty or null token gives 7. With no network,
        // 3 is reported even if the token is missing too.
        if (!LorvivelUtils.isNetworkAvailable(context)) {
            notifyError(3);
        } else if (!new RemoteConfig(PreferenceStore.getInstance(context).getRemoteConfiguration(), context).isExposedApiAllowed("v1/subscriptions")) {
            notifyError(41);
        } else if (TextUtils.isEmpty(accessToken)) {
            notifyError(7);
        } else {
            ResultCallback2 resultCallback = new ResultCallback2() {
                @Override
                public void onResultError(String reason, Object arg) {
                    // The reason string is mapped back to a numeric code, so server failures reach
                    // notifyError as an int.
                    notifyError(LorvivelUtil.StringCodeToErrorCode(reason));
                }

                @Override
                public void onResultSuccess(BaseResponseData data, Object arg) {
                    // The cast assumes the request produced a SubscriptionsResponse; any other
                    // type throws ClassCastException outside the try.
                    SubscriptionsResponse response = (SubscriptionsResponse) data;

                    Logger.log(context, Logger.Level.INFO, Logger.Category.EXECUTOR, Logger.Type.CALLBACK, "GetSubscriptionsRequestExecutor", "notifySuccess()", "SUCCESS");
                    try {
                        if (callbacks != null)
                            callbacks.onSuccess(response.subscriptions);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            };
            NetworkRequestParams params = new NetworkRequestParams(context, appUid, EnvironmentConfig.getApiUrl(context), 0, resultCallback);
            SubscriptionsRequest request = new SubscriptionsRequest(params, accessToken);
            request.send();
        }
    }

    public void notifyError(int errorCode) {
        final String className = "GetSubscriptionsRequestExecutor";
        final String methodName = "notifyError()";

        Logger.log(context, Logger.Level.ERROR, Logger.Category.EXECUTOR, Logger.Type.CALLBACK, className, methodName, "FAILED: ServerError: " + SDKUtils.errorCodeToString(errorCode));
        try {
            // Failures always carry an empty Bundle; a RemoteException from the callbacks is
            // printed and not rethrown.
            if (callbacks != null)
                callbacks.onFailure(new Bundle(), errorCode);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
}
