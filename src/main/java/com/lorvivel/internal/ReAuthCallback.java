/*
 * Receives the result of the anonymous authentication started by
 * AuthFailureManager.reAuthenticate. It carries the manager, client, context, store and original
 * user token. On failure, clearAuthFailure restores the token and releases queued callbacks. On
 * success, a ReAuthStateListener is registered on the client.
 */
package com.lorvivel.internal;

import android.content.Context;

import com.lorvivel.android.utils.Logger;
import com.lorvivel.resources.authentication.AnonymousAuthenticateCallBack;
import com.lorvivel.resources.authentication.AnonymousAuthenticateData;
import com.lorvivel.standalonesdk.service.LorvivelApiClient;

public class ReAuthCallback implements AnonymousAuthenticateCallBack {



    public final AuthFailureManager manager;
    public final LorvivelApiClient client;
    public final Context context;
    public final PreferenceStore store;
    /**
     * The user token saved before re-authentication; it is restored on failure.
     */
    public final String key;

    public ReAuthCallback(AuthFailureManager manager, LorvivelApiClient lorvivelApiClient, Context context, PreferenceStore ps, String originalToken) {

        this.manager = manager;
        this.client = lorvivelApiClient;
        this.context = context;
        this.store = ps;
        this.key = originalToken;
    }

    @Override
    public void onFailure(int i) {
        AuthFailureManager.clearAuthFailure(manager, context, store, key);
        Logger.log(context, Logger.Level.DEBUG, Logger.Category.CREDENTIALS, Logger.Type.DEFAULT,
                "AuthFailureManager", "reAuthenticate", "Re-Authentication Failed, sending an error to developer");
    }

    @Override
    public void onSuccess(AnonymousAuthenticateData anonymousAuthenticateData) {
        // Success does not release the queue here; the registered listener does that once the
        // client's state changes.
        client.registerAuthStateListener(new ReAuthStateListener(this));
    }
}
