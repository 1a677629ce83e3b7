/*
 * Handles an authentication failure on a wrapped token request. It checks whether the remote
 * config allows the subclass's permission. On a failure it either requests a new access token
 * through AuthFailureManager and then resends the request, or it sends an expired-token error to
 * the request's callback. The refreshThenReport and retry methods both hand AuthFailureManager a
 * callback with two outcomes. In both, a completed refresh reports the session expired. A failed
 * refresh resends the request, either directly or through retry.
 */
package com.lorvivel.internal;

import android.content.Context;

public abstract class AuthFailureHandler {

    public TokenRequestBase tokenRequest;

    public Context context;

    /**
     * Set the first time retry has to request a token, so a later retry without a valid token
     * reports expiry instead of requesting again.
     */
    public boolean retried;

    public abstract String getPermission();

    public static void expireSession(AuthFailureHandler authFailureHandler) {
        authFailureHandler.reportExpired();
    }

    /**
     * The match ignores case, so "authfailureerror" also counts; a null argument returns false.
     */
    public boolean isAuthFailure(String str) {
        return "AuthFailureError".equalsIgnoreCase(str);
    }

    /**
     * Only the single code 33 counts as token expiry; every other code returns false.
     */
    public boolean isTokenExpiredCode(int i) {
        return i == 33;
    }

    public boolean isPermitted() {
        return new RemoteConfig(PreferenceStore.getInstance(this.context).getRemoteConfiguration(), this.context).isExposedApiAllowed(getPermission());
    }

    public boolean hasConnection() {
        return AuthFailureManager.isAccessTokenValid(this.context);
    }

    public void refreshThenReport() {
        // Without a context no token can be requested, so the expiry goes straight to the
        // callback.
        if (this.context != null) {
            AuthFailureManager.getInstance().requestToken(this.context.getApplicationContext(), new AccessTokenHandler.TokenRefreshCallback() {
                @Override
                public void onTokenRefreshed() {
                    AuthFailureHandler.expireSession(AuthFailureHandler.this);
                }

                @Override
                public void onTokenRefreshFailed() {
                    AuthFailureHandler.this.retry();
                }
            });
        } else {
            reportExpired();
        }
    }

    /**
     * Three outcomes: with a valid access token the request is resent at once. Otherwise the first
     * call requests a token, reporting expiry if the refresh completes and resending if it fails.
     * Any later call reports expiry.
     */
    public void retry() {
        if (hasConnection()) {
            this.tokenRequest.send();
        } else if (!this.retried) {
            this.retried = true;
            AuthFailureManager.getInstance().requestToken(this.context, new AccessTokenHandler.TokenRefreshCallback() {
                @Override
                public void onTokenRefreshed() {
                    AuthFailureHandler.expireSession(AuthFailureHandler.this);
                }

                @Override
                public void onTokenRefreshFailed() {
                    AuthFailureHandler.this.tokenRequest.send();
                }
            });
        } else {
            reportExpired();
        }
    }

    /**
     * The error goes to the wrapped request's callback with a null second argument; if no callback
     * is set, nothing is reported.
     */
    public final void reportExpired() {
        ResultCallback2 resultCallback2 = this.tokenRequest.request.callback;
        if (resultCallback2 != null) {
            resultCallback2.onResultError("Access Token Expired - please authenticate again", null);
        }
    }
}
