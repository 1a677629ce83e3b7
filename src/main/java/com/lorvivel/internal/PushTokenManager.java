/*
 * Base for push token handling. Both register and unregister save the new access token through the
 * sensor source. If an old SDK token is waiting for deletion, both then call verifyToken on it.
 * Subclasses supply the token requests and verifyToken.
 */
package com.lorvivel.internal;

import android.content.Context;

import com.android.volley.VolleyError;

public abstract class PushTokenManager {

    public void registerToken(Context context, AccessTokenData tokenData) {
        LorvivelUtils.createSensorSource(context).saveAccessToken(context, tokenData);

        String id = PreferenceStore.getInstance(context).getOldSdkTokenForDeletion();
        if (null != id) {
            // The result is ignored here, so the old token stays stored and is tried again on a
            // later call.
            LorvivelUtils.createWifiScanner().verifyToken(context, id);
        }
    }

    public void unregisterToken(Context context, AccessTokenData tokenData) {
        PreferenceStore store = PreferenceStore.getInstance(context);
        LorvivelUtils.createSensorSource(context).saveAccessToken(context, tokenData);

        String id = store.getOldSdkTokenForDeletion();
        // the old token is forgotten only once its removal succeeded
        if (null != id && LorvivelUtils.createWifiScanner().verifyToken(context, id)) {
            // commit writes synchronously, so the key is gone before this method returns.
            store.preferences.edit().remove("KEY_OLD_SDK_TOKEN_FOR_DELETION").commit();
        }
    }

    public abstract AccessTokenData requestRegistrationToken(Context context) throws VolleyError;

    public abstract boolean verifyToken(Context context, String str);

    public abstract AccessTokenData requestDeletionToken(Context context) throws VolleyError;
}
