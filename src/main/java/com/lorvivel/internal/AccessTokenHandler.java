package com.lorvivel.internal;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.annotation.NonNull;

public class AccessTokenHandler {
    public RefreshScheduleBase tokenManager;

    /**
     * C'tor
     * Needed to handle internal and external access token manipulations
     * @param manager - token manager that should handle access tokens
     */
    public AccessTokenHandler(@NonNull RefreshScheduleBase manager) {
        this.tokenManager = manager;
    }

    /**
     * Saves access token it the preference
     *
     * @param context for preference store
     * @param accessTokenData - new access token
     */
    public void saveAccessToken(Context context, AccessTokenData accessTokenData) {
        PreferenceStore preferenceStore = PreferenceStore.getInstance(context);
        String accessToken = accessTokenData.accessToken;

        Intent intent = new Intent();
        ComponentName toAccessTokenComponent = preferenceStore.getATReceiver();
        // Broadcasts only when a receiver component is configured and the token is non-empty. The
        // token is still saved below even when it is empty.
        if (toAccessTokenComponent != null && !TextUtils.isEmpty(accessToken)) {
            intent.setComponent(toAccessTokenComponent);
            intent.putExtra("LORVIVEL_ACCESS_TOKEN", accessToken);
            context.sendBroadcast(intent);
        }

        // Save it also in SDK preferences
        preferenceStore.setUserAuthToken(accessToken);

        String refreshToken = accessTokenData.refreshToken;
        preferenceStore.setRefreshToken(refreshToken);

        // The refresh and access expirations are stored separately, and each comes from its own
        // field.
        long tokenExpiresAt = accessTokenData.refreshTokenExpiresAt;
        preferenceStore.setRefreshTokenExpirationAt(tokenExpiresAt);

        // A refresh is scheduled only when none is pending. An already scheduled refresh keeps its
        // time even if this token expires later.
        long accessTokenExpiresAt = accessTokenData.accessTokenExpiresAt;
        preferenceStore.setAccessTokenExpirationAt(accessTokenExpiresAt);

        // schedule the token refresh if it isn't scheduled yet
        if (!tokenManager.isScheduled())
            tokenManager.schedule(accessTokenData.accessTokenExpiresAt);
    }

    /**
     * Interface for callbacks on token refresh operation.
     */
    public interface TokenRefreshCallback {
        void onTokenRefreshed();
        void onTokenRefreshFailed();
    }
}
