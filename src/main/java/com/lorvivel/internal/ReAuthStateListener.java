/*
 * Reacts to authentication state changes after an anonymous re-authentication succeeds. On the
 * failed state it restores the original token through clearAuthFailure. On the successful state it
 * releases queued callbacks and re-enables sending. Every other state is ignored.
 */
package com.lorvivel.internal;

import com.lorvivel.android.utils.Logger;
import com.lorvivel.resources.authentication.AnonymousAuthenticationStateListener;
import com.lorvivel.resources.authentication.AuthenticationState;

public class ReAuthStateListener implements AnonymousAuthenticationStateListener {

    public final ReAuthCallback callbackInstance;

    public ReAuthStateListener(ReAuthCallback reAuthCallback) {
        callbackInstance = reAuthCallback;
    }

    @Override
    public void onStateChanged(AuthenticationState authenticationState) {
        // ordinal 2 is the failed state, ordinal 3 the successful one
        int ordinal = authenticationState.ordinal();
        // Any other ordinal does nothing, so the listener waits for a later change.
        if (ordinal != 2) {
            if (ordinal == 3) {
                AuthFailureManager.notifyCallbacksFor(callbackInstance.manager, callbackInstance.context, true);
                // Clears the flag reAuthenticate set, since resetAuthState is not called on this
                // path.
                AuthenticationManager.getInstance(callbackInstance.context).sendingDisabled = false;
                Logger.log(callbackInstance.context, Logger.Level.DEBUG, Logger.Category.CREDENTIALS, Logger.Type.DEFAULT,
                        "AuthFailureManager", "reAuthenticate", "Re-Authentication is successful");
            }
        } else {
            // Restores the saved token, releases queued callbacks as refreshed and re-enables
            // sending.
            AuthFailureManager.clearAuthFailure(callbackInstance.manager, callbackInstance.context, callbackInstance.store, callbackInstance.key);
            Logger.log(callbackInstance.context, Logger.Level.DEBUG, Logger.Category.CREDENTIALS, Logger.Type.DEFAULT,
                    "AuthFailureManager", "reAuthenticate", "Re-Authentication Failed, sending an error to developer");
        }
    }
}
