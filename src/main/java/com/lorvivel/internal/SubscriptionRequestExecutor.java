/*
 * Runs subscribe and unsubscribe requests against the v1/subscriptions API and reports the outcome
 * to SubscriptionRequestCallbacks on the main thread. executeRequest stores the request and
 * callback, checks network, access token, permission and a per-event blacklist, then calls
 * registerEvent or unregisterEvent. The create and delete callbacks hand their results to
 * runInBackground. Their runnables either retry through retrySubscription, which counts attempts
 * in retryCount, or finish through notifySuccess and notifyError.
 */
package com.lorvivel.internal;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;

import com.android.volley.Request;
import com.lorvivel.android.utils.Logger;
import com.lorvivel.sdk.callbacks.SubscriptionRequestCallbacks;
import com.lorvivel.sdk.object.SubscriptionRequest;
import com.lorvivel.sdk.util.LorvivelUtil;

import java.util.ArrayList;

public class SubscriptionRequestExecutor extends AuthFailureHandler {
    
    public SubscriptionRequestCallbacks callback;
    public SubscriptionRequest request;

    /**
     * Starts at 1 and is shared by create and delete retries on this instance; executeRequest does
     * not reset it.
     */
    public int retryCount = 1;

    public PreferenceStore sessionManager;
    public Handler mainHandler;

    public SubscriptionRequestExecutor(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    public String getPermission() {
        return "v1/subscriptions";
    }

    public void executeRequest(SubscriptionRequest request, SubscriptionRequestCallbacks callback) throws RemoteException {
        this.request = request;
        this.callback = callback;
        
        sessionManager = PreferenceStore.getInstance(context);
        // The handler is created before any check because every notifyError call below posts to
        // it.
        mainHandler = new Handler(Looper.getMainLooper());
        // A null callback ends the request silently, with no network call and nothing posted.
        if (callback == null) {
            return;
        }

        if (!LorvivelUtils.isNetworkAvailable(context)) {
            notifyError(3, null);
            return;
        }
        if (TextUtils.isEmpty(sessionManager.getAccessToken())) {
            Logger.log(context.getApplicationContext(), Logger.Level.ERROR, Logger.Category.SUBSCRIPTION, Logger.Type.DEFAULT,
                    "SubscriptionRequestExecutor", "executeSubscriptionRequest()", "Invalid access token");

            notifyError(7, null);
            return;
        } else if (!isPermitted()) {
            Logger.log(context.getApplicationContext(), Logger.Level.ERROR, Logger.Category.SUBSCRIPTION, Logger.Type.DEFAULT,
                    "SubscriptionRequestExecutor", "executeSubscriptionRequest()", "API is blocked on remote configuration");

            notifyError(41, null);
            return;
        }

        // The blacklist flag is stored per event: event name X reads
        // KEY_SUBSCRIPTION_BLACK_LIST_X, defaulting to false.
        if (sessionManager.preferences.getBoolean("KEY_SUBSCRIPTION_BLACK_LIST_" + this.request.getEventName(), false)) {
            Logger.log(context.getApplicationContext(), Logger.Level.WARNING, Logger.Category.SUBSCRIPTION, Logger.Type.DEFAULT,
                    "SubscriptionRequestExecutor", "executeSubscriptionRequest()", "Unknown event name");
            notifyError(11, null);
            return;
        }

        // Actions are matched ignoring case; any other action does nothing and posts no result.
        if (this.request.getAction().equalsIgnoreCase("com.lorvivel.android.ACTION_REGISTER_EVENT")) {
            registerEvent(this.request.getAppUid());
        } else if (this.request.getAction().equalsIgnoreCase("com.lorvivel.android.ACTION_UNREGISTER_EVENT")) {
            unregisterEvent(request.getAppUid());
        }
    }
    
    public final void registerEvent(String appUid) {
        SubscriptionApiRequest requestType = new SubscriptionApiRequest(new NetworkRequestParams(context, appUid, EnvironmentConfig
                .getApiUrl(context), Request.Method.POST, new CreateSubscriptionCallback(this, appUid)), request);
        // tokenRequest is replaced on every attempt, so it always holds the latest request.
        this.tokenRequest = requestType;
        retry();
    }

    public final void unregisterEvent(String appUid) {
        // With no identifier, the call goes on only when exactly one stored subscription matches
        // the event and app, and it takes that subscription's identifier. Zero or several matches
        // end in an error.
        if (TextUtils.isEmpty(request.getIdentifier())) {
            ArrayList<String> subscriptions = EventSubscriberTable.getInstance().getSubscriptions(context, request.getEventName(), appUid);
            if (subscriptions.size() != 1) {
                String message = "Failed to query subscription identifier by event name: " + request.getEventName()
                        + " and appId: " + appUid;
                notifyError(9, "v1/subscriptions");
                return;
            }
            // Writing the found identifier into the request lets DeleteSuccessRunnable later
            // remove that same stored row.
            request.identifier = subscriptions.get(0);
        }
        
        NetworkRequestParams networkRequestParams = new NetworkRequestParams(context, appUid, EnvironmentConfig.getApiUrl(context), Request
                .Method.DELETE, new DeleteSubscriptionCallback(this, appUid));
        
        // The delete is sent straight away, while registerEvent goes through retry.
        tokenRequest = new SubscriptionRequest2(networkRequestParams, request.getIdentifier(), request.getAccessToken());
        tokenRequest.send();
    }

    public void notifySuccess(String method) {

        String message = String.format("SUCCESS: %s", method);
        Logger.log(context, Logger.Level.INFO, Logger.Category.EXECUTOR, Logger.Type.CALLBACK, "SubscriptionRequestExecutor",
                "notifySuccess()", message);

        // Both notify methods post to the main-thread handler, so the caller's callbacks run on
        // the main looper after this method returns.
        mainHandler.post(new EventSuccessRunnable(this));
    }

    public void notifyError(int serverError, String method) {

        // Only calls that name a method are logged here, and the early failures in executeRequest
        // pass null and skip this log. For example, notifyError(2, "v1/subscriptions") logs
        // FAILED: serverError: 2, method: v1/subscriptions.
        if (!TextUtils.isEmpty(method)) {
            String message = String.format("FAILED: serverError: %s, method: %s", serverError, method);
            Logger.log(context, Logger.Level.ERROR, Logger.Category.EXECUTOR, Logger.Type.CALLBACK, "SubscriptionRequestExecutor",
                    "notifyError()", message);
        }
        mainHandler.post(new EventFailureRunnable(this, serverError));
    }

    public final void runInBackground(String message, Runnable argumentRunnable) {
        BackgroundExecutor.getInstance().execute(context, message, argumentRunnable);
    }

    // requestTypeCode: 1 = subscribe, 2 = unsubscribe; gives up after 3 attempts
    public static void retrySubscription(SubscriptionRequestExecutor executor, String
            appUid, String error, int requestTypeCode) {
        // Trace from retryCount 1: the first failure raises it to 2 and retries, and the second
        // raises it to 3 and retries. The third failure finds 3 and gives up, so a request makes
        // at most three attempts.
        if (executor.retryCount < 3) {
            String message = "";
            executor.retryCount++;
            switch (requestTypeCode) {
                case 1:

                    int errorCode = LorvivelUtil.StringCodeToErrorCode(error);
                    // Error 39 from a subscribe ends the request at once, though the count has
                    // already been raised.
                    if (errorCode == 39) {
                        executor.notifyError(errorCode, "v1/subscriptions");
                        return;
                    }

                    message = "Subscribe";
                    executor.registerEvent(appUid);
                    break;

                case 2:

                    message = "Delete";
                    executor.unregisterEvent(appUid);
                    break;

                // Any other code only raises the count and starts no new attempt.
                default:
                    break;
            }

            message = message + " subscription Request : failed, we'll retry to " + message + " subscription since we have " +
                    (executor.retryCount - 1) + "/3 retries.";

        } else {
            String message = "";
            // Once the limit is reached, both known codes post error 2; any other code only logs,
            // with an empty method name.
            switch (requestTypeCode) {
                case 1:

                    message = "createSubscription()";
                    executor.notifyError(2, "v1/subscriptions");
                    break;

                case 2:

                    message = "deleteSubscription()";
                    executor.notifyError(2, "v1/subscriptions");
                    break;
            }
            Logger.log(executor.context, Logger.Level.ERROR, Logger.Category.EXECUTOR, Logger.Type.CALLBACK,
                    "SubscriptionRequestExecutor", message, "FAILED: " + error);
        }
    }

}
