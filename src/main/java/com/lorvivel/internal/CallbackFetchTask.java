/*
 * Runs on a worker thread, fetches a registration token and reports the outcome to its
 * AuthFailureManager. A token that is found gets registered, and the manager notifies its
 * callbacks of success. A null token or a VolleyError sends the manager into reAuthenticate with
 * the stored callback instead.
 */
package com.lorvivel.internal;

import android.content.Context;

import com.android.volley.VolleyError;

public class CallbackFetchTask implements Runnable {


    public final Context context;
    public final AccessTokenHandler.TokenRefreshCallback callback;
    public final AuthFailureManager owner;

    public CallbackFetchTask(AuthFailureManager owner, Context context, AccessTokenHandler.TokenRefreshCallback callback) {
        this.owner = owner;
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void run() {
        PushTokenManager registrationManager = LorvivelUtils.createWifiScanner();
        try {
            AccessTokenData tokenData = registrationManager.requestRegistrationToken(context);
            if (tokenData != null) {
                registrationManager.registerToken(context, tokenData);
                owner.notifyCallbacks(context, true);
            }
            else {
                owner.reAuthenticate(context, false, callback);
            }
        } catch (VolleyError e) {
            owner.reAuthenticate(context, false, callback);
        }
        finally {
            // The finally block runs on every exit, an unchecked exception included, so
            // refreshPending is cleared and a later refresh can start.
            owner.refreshPending = false;
        }
    }

}
