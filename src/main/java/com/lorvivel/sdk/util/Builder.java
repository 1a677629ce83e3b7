package com.lorvivel.sdk.util;

import android.content.Context;

import com.lorvivel.sdk.service.LorvivelApiClient;

/**
 * Collects the context and optional mConnectionCallbacks for LorvivelApiClient. Each build() returns
 * a new client.
 */
public class Builder
{
    @Deprecated
    public LorvivelApiClient.ConnectionCallbacks mConnectionCallbacks;
    public Context mContext;

    public Builder(Context context) {
        /**
         * Builder's constructor
         */
        mContext = context;
    }

    public LorvivelApiClient build() {
        /**
         * Builds the LorvivelApiClient object
         *
         * @return LorvivelApiClient object
         */
        return new LorvivelApiClient(this);
    }

    public Context getContext() {
        /**
         * Returns Context
         *
         * @return Context object
         */
        return mContext;
    }

}
