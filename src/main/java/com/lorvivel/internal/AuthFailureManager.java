/*
 * Coordinates access-token refreshes and anonymous re-authentication. requestToken reads the
 * stored access and refresh expiry epochs. From those it fails the caller at once, queues it
 * behind one background fetch task, or falls through to reAuthenticate. Waiting callbacks collect
 * in pendingCallbacks under the static lock, and notifyCallbacks drains them on the main thread.
 * reAuthenticate clears the stored user token, disables sending and starts an anonymous
 * authentication. Its outcome is handled by ReAuthCallback and ReAuthStateListener.
 */
package com.lorvivel.internal;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.lorvivel.android.utils.Logger;
import com.lorvivel.resources.authentication.AnonymousAuthenticateCallBack;
import com.lorvivel.resources.authentication.AuthenticationState;
import com.lorvivel.sdk.object.AnonymousAuthenticationRequest;
import com.lorvivel.standalonesdk.service.LorvivelApiClient;

import java.util.ArrayList;

public class AuthFailureManager {

    /**
     * Shared instance, created by the first getInstance call.
     */
    public static AuthFailureManager instance;

    /**
     * Set by requestToken when it starts a fetch task; while it is true, later requestToken calls
     * only queue their callback. The static setRefreshPending can reset it.
     */
    public boolean refreshPending;

    public ArrayList<AccessTokenHandler.TokenRefreshCallback> pendingCallbacks = new ArrayList<>(5);
    /**
     * Static, so every instance and the static helpers synchronize on the same monitor.
     */
    public static final Object lock = new Object();


    public static void notifyCallbacksFor(AuthFailureManager manager, Context context, boolean isFailed) {
        manager.notifyCallbacks(context, isFailed);
    }

    public static boolean setRefreshPending(AuthFailureManager manager, boolean refreshPending) {
        manager.refreshPending = refreshPending;
        return refreshPending;
    }

    /**
     * Static bridge used by ReAuthCallback and ReAuthStateListener to undo a failed
     * re-authentication.
     */
    public static void clearAuthFailure(AuthFailureManager manager, Context context, PreferenceStore ps, String originalToken) {
        manager.resetAuthState(context, ps, originalToken);
    }

    public static AuthFailureManager getInstance() {
        if (null == instance) {
            instance = new AuthFailureManager();
        }
        return instance;
    }

    /**
     * Nothing is posted if the queue is empty at call time. Otherwise the posted task copies and
     * clears the list under the lock on the main thread. It then runs each copied callback outside
     * the lock: onTokenRefreshFailed when isFailed is true, onTokenRefreshed otherwise. Callbacks
     * added after the copy wait for the next notify.
     */
    public final void notifyCallbacks(final Context context, final boolean isFailed) {
        synchronized (lock) {
            if (null != pendingCallbacks && !pendingCallbacks.isEmpty()) {

                Handler handler = new Handler(context.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        final ArrayList<AccessTokenHandler.TokenRefreshCallback> callbacks;
                        synchronized (lock) {
                            callbacks = new ArrayList<>(pendingCallbacks);
                            pendingCallbacks.clear();
                        }
                        for (AccessTokenHandler.TokenRefreshCallback cb : callbacks) {
                            if (isFailed) {
                                cb.onTokenRefreshFailed();
                            } else {
                                cb.onTokenRefreshed();
                            }
                        }
                    }
                });
            }
        }
    }

    public void requestToken(final Context context, @NonNull AccessTokenHandler.TokenRefreshCallback cb) {
        if (null == context) {
            cb.onTokenRefreshed();
        }

        synchronized (lock) {


            final PreferenceStore ps = PreferenceStore.getInstance(context);
            // Both values are epoch seconds, and a missing key reads as 0, so with nothing stored
            // the call goes to reAuthenticate. Example with now = 1000: KATEA 1200 fails the
            // callback at once; KATEA 900 with KRTEA 5000 queues it for a refresh; KRTEA 900
            // re-authenticates.
            final long KRTEA = ps.preferences.getLong("KRTEA", 0L);
            long KATEA = ps.preferences.getLong("KATEA", 0L);

            long epochTimeInSeconds = System.currentTimeMillis() / 1000l;

            if (epochTimeInSeconds < KATEA) {
                cb.onTokenRefreshFailed();
                return;
            }

            if (epochTimeInSeconds < KRTEA) {
                if (null != context) {
                    pendingCallbacks.add(cb);
                    // Only the first caller while no refresh is pending starts the background
                    // task; the others just wait in pendingCallbacks.
                    if (!refreshPending) {
                        refreshPending = true;

                        CallbackFetchTask fetchTask = new CallbackFetchTask(this, context, cb);


                        BackgroundExecutor.getInstance().execute(context, "oneTimeRefresh", fetchTask);
                    }
                }
            } else {
                reAuthenticate(context, true, cb);
            }
        }
    }

    public void ensureAuthenticated(Context context) {
        final PreferenceStore ps = PreferenceStore.getInstance(context);
        // A null or empty decrypted token triggers a re-authentication with no callback to queue.
        String authToken = ps.encryption.decrypt(ps.preferences.getString("KSAT", null));
        if (TextUtils.isEmpty(authToken)) {
            reAuthenticate(context, false, null);
        }
    }

    public static boolean isAccessTokenValid(Context context) {
        PreferenceStore ps = PreferenceStore.getInstance(context);
        long epochTimeInSeconds = System.currentTimeMillis() / 1000l;
        long accessTokenExpiredEpoch = ps.preferences.getLong("KATEA", 0L);
        // Strict comparison, so at the exact expiry second the token counts as invalid. A missing
        // key (0) gives false.
        return epochTimeInSeconds < accessTokenExpiredEpoch;
    }

    public void reAuthenticate(final Context context, boolean waitForCallback, AccessTokenHandler.TokenRefreshCallback cb) {

        // Each early exit (no context, no API key, phone-based auth) reports onTokenRefreshed to
        // cb instead of queuing it.
        if (null == context) {
            if (null != cb) {
                cb.onTokenRefreshed();
            }
            return;
        }

        final PreferenceStore ps = PreferenceStore.getInstance(context);

        final CredentialManager cm = new CredentialManager();
        final String apiKey = cm.getKey(context, 1);
        if (apiKey != null) {

            if (!ps.preferences.getBoolean("KEY_IS_PHONE_BASED_AUTH", false)) {
                if (waitForCallback) {
                    // cb is queued before the in-progress checks below. If an authentication is
                    // already running, it waits for the next notify.
                    pendingCallbacks.add(cb);
                }
                final CredentialManager keyManager = new CredentialManager();
                final String applicationId = keyManager.getKey(context, 2);
                final String secret = keyManager.getKey(context, 3);


                final LorvivelApiClient aneuraClient = LorvivelApiClient.getClient(context, applicationId, secret);

                if (!aneuraClient.isAuthInProgress()) {
                    if ((AuthenticationManager.getInstance(context).getAuthState() != AuthenticationState.AccessTokenRequested)) {
                        Logger.log(context, Logger.Level.DEBUG, Logger.Category.CREDENTIALS, Logger.Type.DEFAULT, "AuthFailureManager", "reAuthenticate", "Auth Failure detected - Refresh token is expired as well - re-authenticating");
                        // The current token is kept so resetAuthState can put it back if this
                        // attempt fails.
                        final String originalToken = ps.getUserAuthToken(ps.getAppUid());
                        //removing user auth token from shared prefs until authentication will finish.
                        ps.userAuthToken = null;
                        ps.preferences.edit().remove("KUAT").commit();

                        // Stays true until resetAuthState, or a successful state in
                        // ReAuthStateListener, sets it back to false.
                        AuthenticationManager.getInstance(context).sendingDisabled = true;
                        AnonymousAuthenticationRequest request = new AnonymousAuthenticationRequest(apiKey);
                        AnonymousAuthenticateCallBack callBack = new ReAuthCallback(this, aneuraClient, context, ps, originalToken);
                        boolean requestAuth = aneuraClient.authenticate(request, callBack);

                        // A false return means no request was started, so the token is restored
                        // and queued callbacks are released at once.
                        if (requestAuth == false) {
                            //failed the request - cancel callback
                            resetAuthState(context, ps, originalToken);
                        }
                    }
                }
            } else {
                if (null != cb) {
                    cb.onTokenRefreshed();
                }
            }
        } else {
            if (null != cb) {
                cb.onTokenRefreshed();
            }
        }
    }

    /**
     * Undoes reAuthenticate: restores originalToken, releases queued callbacks as refreshed
     * (isFailed false) and re-enables sending.
     */
    public final void resetAuthState(Context context, @NonNull PreferenceStore ps, @NonNull String originalToken) {
        ps.setUserAuthToken(originalToken);
        notifyCallbacks(context, false);
        AuthenticationManager.getInstance(context).sendingDisabled = false;
    }
}
