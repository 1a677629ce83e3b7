/*
 * Requests a deletion token and unregisters it through PushTokenManager on the IntentService
 * worker thread. If no token comes back or a VolleyError is thrown, it reports the failure to the
 * token manager reached through createSensorSource. The static inProgress flag is true while an
 * intent is being handled.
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

public class UpgradeTokenIS extends IntentService {

    public static boolean inProgress = false;

    public UpgradeTokenIS() {
        super("UpgradeTokenIS");
    }

    @Override
    public void onHandleIntent(@Nullable Intent intent) {
        inProgress = true;
        PushTokenManager pushTokenManager = LorvivelUtils.createWifiScanner();

        // Becomes true only after unregisterToken returns, so a null token and a VolleyError both
        // count as failure.
        boolean success = false;

        try {
            AccessTokenData tokenData = pushTokenManager.requestDeletionToken(getApplicationContext());
            if (tokenData != null) {
                pushTokenManager.unregisterToken(getApplicationContext(), tokenData);
                success = true;
            }
        } catch (VolleyError volleyError) {

            Logger.log(getApplicationContext(), Logger.Level.ERROR, Logger.Category.CREDENTIALS, Logger.Type.DEFAULT, "UpgradeTokenIS", "onHandleIntent", volleyError.getMessage());
        }

        if (!success) {
            // Called once per failed intent.
            LorvivelUtils.createSensorSource(getApplicationContext()).tokenManager.onTokenUpgradeFailed();
        }
        inProgress = false;
    }
}
