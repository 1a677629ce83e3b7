/*
 * Handles each intent on the IntentService worker thread by requesting a registration token and
 * registering it with PushTokenManager. When that succeeds it broadcasts TOKEN_ACTION with RESULT
 * true. When the token is null or a VolleyError is thrown, it broadcasts RESULT false.
 */
package com.lorvivel.core.credential.executors.is;

import android.app.IntentService;
import android.content.Intent;

import androidx.annotation.Nullable;

import com.android.volley.VolleyError;
import com.lorvivel.android.utils.Logger;
import com.lorvivel.internal.AccessTokenData;
import com.lorvivel.internal.LorvivelUtils;
import com.lorvivel.internal.PushTokenManager;

public class RefreshTokenIS extends IntentService {

    public RefreshTokenIS() {
        super("RefreshTokenIS");
    }

    @Override
    public void onHandleIntent(@Nullable Intent intent) {
        PushTokenManager pushTokenManager = LorvivelUtils.createWifiScanner();

        try {
            AccessTokenData tokenData = pushTokenManager.requestRegistrationToken(getApplicationContext());
            if (tokenData != null) {
                pushTokenManager.registerToken(getApplicationContext(), tokenData);
                Intent intentResult = new Intent("com.lorvivel.core.credential.service.TokenService.TOKEN_ACTION");
                intentResult.putExtra("com.lorvivel.core.credential.service.TokenService.RESULT", true);
                sendBroadcast(intentResult);
                // Returning here keeps the failure broadcast below from also being sent.
                return;
            }
        } catch (VolleyError volleyError) {

            // Logs the error at ERROR level and then falls through to the false broadcast.
            Logger.log(getApplicationContext(), Logger.Level.ERROR, Logger.Category.CREDENTIALS, Logger.Type.DEFAULT, "RefreshTokenIS", "onHandleIntent()", volleyError.getMessage());
        }

        // Reached when the token is null or the request failed with a VolleyError.
        Intent intentResult = new Intent("com.lorvivel.core.credential.service.TokenService.TOKEN_ACTION");
        intentResult.putExtra("com.lorvivel.core.credential.service.TokenService.RESULT", false);
        sendBroadcast(intentResult);
    }
}
