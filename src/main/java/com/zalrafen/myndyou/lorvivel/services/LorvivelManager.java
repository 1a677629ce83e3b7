package com.zalrafen.myndyou.lorvivel.services;

import android.content.Context;
import android.util.Log;

import com.zalrafen.myndyou.R;
import com.zalrafen.myndyou.manager.MyndYouPreferences;
import com.lorvivel.resources.authentication.AnonymousAuthenticateCallBack;
import com.lorvivel.resources.authentication.AnonymousAuthenticateData;
import com.lorvivel.sdk.object.AnonymousAuthenticationRequest;
import com.lorvivel.standalonesdk.service.LorvivelApiClient;

/**
 * Holds the app's SDK client, made with the app's own uid and secret from the resources, and
 * authenticates it anonymously with the push token the app stored (MyndYouFirebaseMessaging).
 */
public class LorvivelManager {

    private static final String TAG = "LorvivelManager";

    private static LorvivelManager sInstance;

    private LorvivelApiClient mClient;

    public static synchronized LorvivelManager getInstance() {
        if (sInstance == null) {
            sInstance = new LorvivelManager();
        }
        return sInstance;
    }

    public void initLorvivelConnection(Context context) {
        mClient = LorvivelApiClient.getClient(context,
                context.getString(R.string.lorvivel_app_uid),
                context.getString(R.string.lorvivel_app_secret));
        String pushToken = MyndYouPreferences.getInstance(context).getNotificationId();
        mClient.authenticate(new AnonymousAuthenticationRequest(pushToken), new AnonymousAuthenticateCallBack() {
            @Override
            public void onSuccess(AnonymousAuthenticateData data) {
                Log.d(TAG, "authenticated: " + data.getLorvivelId());
            }

            @Override
            public void onFailure(int errorCode) {
                Log.e(TAG, "authentication failed: " + errorCode);
            }
        });
    }

    public LorvivelApiClient getClient() {
        return mClient;
    }
}
