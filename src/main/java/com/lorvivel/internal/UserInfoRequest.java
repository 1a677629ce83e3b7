package com.lorvivel.internal;

import android.content.Context;

public class UserInfoRequest extends AuthFailureHandler {

    public UserInfoRequest(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    public String getPermission() {
        // The user details path serves as the permission string.
        return "v1/users/@bearer";
    }
}
