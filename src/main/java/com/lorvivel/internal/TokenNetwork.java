/*
 * Gets and drops server tokens through blocking POST and DELETE calls built on NetworkRequest.
 * requestRegistrationToken sends the stored app uid, decrypted app secret and decrypted refresh
 * token to the refresh endpoint. requestDeletionToken sends the current user token to the upgrade
 * endpoint after saving it as the old token. Both pass the reply to parseResponse to build
 * AccessTokenData. verifyToken issues a DELETE and reports success by status code. Network
 * failures from the first two reach the caller as VolleyError, while JSON problems are logged and
 * give null.
 */
package com.lorvivel.internal;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.lorvivel.android.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class that responsible for token requesting from the server
 */
public class TokenNetwork extends PushTokenManager {

    @Override
    public AccessTokenData requestRegistrationToken(Context context)
            throws VolleyError {
        // The API base URL comes from EnvironmentConfig, and the path is appended directly to it.
        String url = EnvironmentConfig.getApiUrl(context.getApplicationContext()) + "api/v1/token/refresh";

        NetworkRequest rb = new NetworkRequest(null);
        rb.url = url;
        rb.httpMethod = Request.Method.POST;

        // build request
        PreferenceStore prefs = PreferenceStore.getInstance(context);
        String appUid = prefs.getAppUid();
        // Both secrets are kept encrypted under these preference keys and are decrypted here.
        String appSecret = prefs.encryption.decrypt(prefs.preferences.getString("KEY_APP_SECRET", null));
        String refreshToken = prefs.encryption.decrypt(prefs.preferences.getString("KEY_REFRESH_TOKEN", null));
        // Any empty credential stops the request and returns null, and the log names whichever of
        // them are null.
        if (TextUtils.isEmpty(appUid) ||
                TextUtils.isEmpty(appSecret) ||
                TextUtils.isEmpty(refreshToken)) {
            Logger.log(context, Logger.Level.ERROR,
                    Logger.Category.CREDENTIALS, Logger.Type.DEFAULT,
                    "TokenNetwork", "refreshToken", "missing parameters: " +
                            (appUid == null ? "appID" : "") +
                            (appSecret == null ? " appSecret" : "") +
                            (refreshToken == null ? " refreshToken" : "")
            );
            return null;
        }

        try {
            JSONObject postData = new JSONObject();
            postData.put("clientUid", appUid)
                    .put("clientSecret", appSecret)
                    .put("refreshToken", refreshToken);
            rb.body = postData;

            if (TextUtils.isEmpty(rb.url)) {
                throw new IllegalArgumentException("Missing url");
            }
            if (rb.httpMethod == -1) {
                throw new IllegalArgumentException("Invalid HTTP method(POST, GET, etc...");
            }

            // A VolleyError from this call is not caught here and reaches the caller.
            JSONObject response = NetworkRequestWrapper.executeBlockingThrowsVolleyError(context, rb);
            return parseResponse(context, response);
        } catch (JSONException e) {
            Logger.logException(context, Logger.Level.ERROR,
                    Logger.Category.CREDENTIALS, "TokenNetwork", "refreshToken()", e);
        }
        return null;
    }

    @Override
    public AccessTokenData requestDeletionToken(Context context) throws VolleyError {
        String url = EnvironmentConfig.getApiUrl(context.getApplicationContext()) + "api/v1/token/upgrade";

        PreferenceStore store = PreferenceStore.getInstance(context);
        String oldToken = store.getUserAuthToken(store.getAppUid());
        // The old token is saved before the request, so it stays recorded even if the call throws.
        store.setOldSdkTokenForDeletion(oldToken);

        NetworkRequest rb = new NetworkRequest(null);
        rb.url = url;
        rb.httpMethod = Request.Method.POST;
        // The old token travels as the request subPath, with no body.
        rb.subPath = oldToken;

        if (TextUtils.isEmpty(rb.url)) {
            throw new IllegalArgumentException("Missing url");
        }
        if (rb.httpMethod == -1) {
            throw new IllegalArgumentException("Invalid HTTP method(POST, GET, etc...");
        }

        JSONObject response = NetworkRequestWrapper.executeBlockingThrowsVolleyError(context, rb);
        // there should be a new access token in the response
        return parseResponse(context, response);
    }

    @Override
    public boolean verifyToken(Context context, String token) {

        // The token is appended to the query string exactly as given, without URL encoding.
        String url = EnvironmentConfig.getApiUrl(context.getApplicationContext()) + "api/v1/token?token=" + token;

        PreferenceStore store = PreferenceStore.getInstance(context);

        NetworkRequest rb = new NetworkRequest(null);
        rb.url = url;
        rb.httpMethod = Request.Method.DELETE;

        try {
            // This is the same user token that requestDeletionToken sends, read for the app uid.
            String authToken = store.getUserAuthToken(store.getAppUid());
            rb.subPath = authToken;

            if (TextUtils.isEmpty(rb.url)) {
                throw new IllegalArgumentException("Missing url");
            }
            if (rb.httpMethod == -1) {
                throw new IllegalArgumentException("Invalid HTTP method(POST, GET, etc...");
            }

            JSONObject response = NetworkRequestWrapper.executeBlockingThrowsVolleyError(context, rb);
            int statusCode = response.getInt("status_code");

            // Only status 204 counts as success; any other code returns false.
            return statusCode == 204;

        } catch (Exception e) {
            Logger.logException(context, Logger.Level.ERROR,
                    Logger.Category.CREDENTIALS, "TokenNetwork", "deleteToken()", e);
            String message = e.getMessage();
            if (message != null) {
                final String authFailureError = "AuthFailureError";
                // An error whose message contains AuthFailureError clears the saved old token;
                // other errors leave it in place.
                if (message.contains(authFailureError)) {
                    store.setOldSdkTokenForDeletion(null);
                }
            }
        }

        return false;
    }

    /**
     * Expects data.accessToken and data.refreshToken, each with a token and an expirationTime. Any
     * missing or mistyped field is logged and gives null rather than a partial result.
     */
    public final AccessTokenData parseResponse(Context context, JSONObject response) {
        try {
            JSONObject data = response.getJSONObject("data");
            JSONObject accessToken = data.getJSONObject("accessToken");
            JSONObject refreshToken = data.getJSONObject("refreshToken");
            String access = accessToken.getString("token");
            long accessExp = accessToken.getLong("expirationTime");
            String refresh = refreshToken.getString("token");
            long refreshExp = refreshToken.getLong("expirationTime");
            return new AccessTokenData(access, accessExp, refresh, refreshExp);
        } catch (JSONException e) {
            Logger.logException(context, Logger.Level.ERROR,
                    Logger.Category.CREDENTIALS, "TokenNetwork", "parseResponse()", e);
            return null;
        }
    }
}
