/*
 * Runs Volley requests either blocking, where the caller waits for a JSONObject, or queued, where
 * results come back through NetworkRequestParams callbacks. Connectivity is checked before every
 * request and turns into a null result, a thrown VolleyError or an error callback depending on the
 * entry point. handleError and handleResponse are the return path: they format failures and
 * deliver results either on BackgroundExecutor or directly on the calling thread.
 */
package com.lorvivel.internal;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.lorvivel.android.utils.Logger;
import com.lorvivel.networkproxy.sync.SyncSource;
import com.lorvivel.sdk.object.JsonResponseData;

import org.json.JSONObject;

public class NetworkRequestWrapper {
    /**
     * queueLock serialises the connectivity check and the enqueue. blockingLock lets only one
     * blocking request run at a time across both blocking methods.
     */
    public static final Object queueLock = new Object();
    public static final Object blockingLock = new Object();

    /**
     * Returns null when offline or when Volley fails, so callers cannot tell the two cases apart
     * from the result; both cases are logged.
     */
    public static JSONObject executeBlocking(Context context, NetworkRequest networkRequest) {
        synchronized (blockingLock) {
            LorvivelJsonRequest request;
            if (!LorvivelUtils.isNetworkAvailable(context)) {
                Logger.log(context, Logger.Level.ERROR, Logger.Category.NETWORK, Logger.Type.SYNC, "NetworkRequestWrapper", "executeBlocking", "No Internet Connection");
                return null;
            }

            try {
                request = networkRequest.toRequest(context);

                return (JSONObject) VolleyHelper.getInstance(context).performCachedRequest(request, false).result;
            } catch (VolleyError e) {
                e.printStackTrace();
                Logger.logException(context, Logger.Level.ERROR, Logger.Category.NETWORK, "NetworkRequestWrapper", "executeBlocking", e);

                return null;
            }
        }
    }

    /**
     * Same flow as executeBlocking, but a missing connection or a Volley failure reaches the
     * caller as a VolleyError instead of null.
     */
    public static JSONObject executeBlockingThrowsVolleyError(Context context, NetworkRequest networkRequest) throws VolleyError {
        synchronized (blockingLock) {
            LorvivelJsonRequest request;
            if (!LorvivelUtils.isNetworkAvailable(context)) {
                String errorMsg = "No Internet Connection";
                Logger.log(context, Logger.Level.ERROR, Logger.Category.NETWORK, Logger.Type.SYNC, "NetworkRequestWrapper", "executeBlockingThrowsVolleyError", errorMsg);
                throw new VolleyError(errorMsg);
            }

            request = networkRequest.toRequest(context);

            return (JSONObject) VolleyHelper.getInstance(context).performCachedRequest(request, false).result;
        }
    }

    /**
     * Builds an uncached request carrying the stored access token, with success and error
     * listeners bound to p. syncSource must be non-null because its name() is read.
     */
    public static void executeAsync( NetworkRequestParams p, JSONObject jsonObject , String s, SyncSource syncSource ) {


        //handle success
        ServerResponseListener responseListener = new ServerResponseListener(p, true);

        //handle error
        ResponseErrorHandler responseErrorHandler = new ResponseErrorHandler(p, true);

        String token = PreferenceStore.getInstance(p.context).getAccessToken();
        String path = p.path;
        LorvivelJsonRequest lorvivelJsonRequest = new LorvivelJsonRequest(PreferenceStore.getInstance(p.context), p.method, path, jsonObject, token, responseListener, responseErrorHandler);
        lorvivelJsonRequest.getForcedLong(s);
        lorvivelJsonRequest.setPermissionHandled(true);

        lorvivelJsonRequest.syncSource = syncSource.name();
        lorvivelJsonRequest.setShouldCache(false);
        lorvivelJsonRequest.setChunkNumber(1);
        NetworkRequestWrapper.addRequest(p.context.getApplicationContext(), lorvivelJsonRequest);
    }

    public static void addWrappedRequest(Context context, NetworkRequest networkRequest) {
        Context appContext = context.getApplicationContext();
        // The request is built with the application context, while the caller's context is passed
        // on to addRequest.
        LorvivelJsonRequest request = networkRequest.toRequest(appContext);
        addRequest(context, request);
    }

    public static void addRequest(Context context, LorvivelJsonRequest request) {
        synchronized (queueLock) {
            // When offline, the request is never queued. Its error listener is invoked at once on
            // the calling thread with a VolleyError whose cause reads "No Internet Connection".
            if (LorvivelUtils.isNetworkAvailable(context)) {
                VolleyHelper.getInstance(context).requestQueue.add(request);
            } else {
                VolleyError detail = new VolleyError();
                detail.initCause(new Throwable("No Internet Connection"));
                request.getErrorListener().onErrorResponse(detail);
            }
        }
    }


    public static void handleError( VolleyError result, NetworkRequestParams p, boolean isOnline  ) {

        // The message is chosen in this order: the exception message, then the response body
        // decoded with the default charset, then "Unknown Error". For example, a null message with
        // a 404 body "x" gives "Response code: 404 Error: x". The code stays -1 when there is no
        // response.
        String messageResponse = "Unknown Error";
        if (result != null) {
            String message = result.getMessage();
            if (!TextUtils.isEmpty(message)) {
                messageResponse = message;
            } else if (result.networkResponse != null && result.networkResponse.data != null) {
                messageResponse = new String(result.networkResponse.data);
            }
        }
        int errorResponseCode = -1;
        if (result != null && result.networkResponse != null) {
            errorResponseCode = result.networkResponse.statusCode;
        }

        String errorDescription = "Response code: " + errorResponseCode + " Error: " + messageResponse;

        Context applicationContext = p.context.getApplicationContext();
        if (applicationContext != null) {
            Logger.log(applicationContext, Logger.Level.ERROR, Logger.Category.NETWORK, Logger.Type.SYNC, "NetworkRequestWrapper", "execute", errorDescription);
        }

        // When isOnline is true, the error callback runs on BackgroundExecutor. Otherwise it is
        // invoked directly on the current thread.
        if(isOnline) {

            BackgroundExecutor.getInstance().execute(p.context, "onErrorResponseLogic", new ErrorCallbackTask(p, errorDescription));
        } else {

            p.callback.onResultError(errorDescription, p.callbackArg);
        }
    }

    public static void handleResponse( final JSONObject response, final NetworkRequestParams p ,boolean isOnline  ) {

        // When isOnline is true, the response goes to a background JsonResponseRunnable. Otherwise
        // it is wrapped in JsonResponseData and passed to the callback synchronously.
        if(isOnline) {

            BackgroundExecutor.getInstance().execute(p.context, "handleResponse", new JsonResponseRunnable(response, p));
        } else {

            JsonResponseData result = new JsonResponseData(response);
            p.callback.onResultSuccess(result, p.callbackArg);
        }
    }
}
