/*
 * A base for token request tasks that supplies the token for a request's sync source.
 */
package com.lorvivel.internal;

import android.text.TextUtils;

/**
 *
 * Abstract class that wrap the network access token requests
 *
 */
public abstract class TokenRequestBase extends ServerRequestTask<JsonPayload> {

    public TokenRequestBase(NetworkRequestParams requestParams) {
        super(requestParams);
    }

    /**
     * Uses the user auth token stored for the request's syncSource when that is set and nonempty,
     * and otherwise falls back to the stored access token.
     */
    public String getToken() {
        String token = null;
        if (!TextUtils.isEmpty(request.syncSource)) {
            token = PreferenceStore.getInstance(request.context).getUserAuthToken(request.syncSource);
        }

        if(TextUtils.isEmpty(token)) {
            token = PreferenceStore.getInstance(request.context).getAccessToken();
        }

        return token;
    }
}
