package com.zalrafen.myndyou.lorvivel.services;

import android.content.Context;

import com.zalrafen.myndyou.R;
import com.lorvivel.standalonesdk.service.LorvivelApiClient;

/**
 * Holds the app's SDK client, made with the app's own uid and secret from the resources.
 */
public class LorvivelManager {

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
    }

    public LorvivelApiClient getClient() {
        return mClient;
    }
}
