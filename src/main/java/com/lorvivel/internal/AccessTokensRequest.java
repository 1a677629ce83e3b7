package com.lorvivel.internal;

import android.content.Context;

public class AccessTokensRequest extends AuthFailureHandler {

    public AccessTokensRequest(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    public String getPermission() {
        return "v1/access_tokens";
    }
}
