/*
 * Holds a user id and the application context for an AuthFailureHandler whose permission is the
 * current user's attributes endpoint path.
 */
package com.lorvivel.internal;

import android.content.Context;

public class UserAttributesExecutor extends AuthFailureHandler {
    

    public String userId;


    public UserAttributesExecutor(Context context, String userId)
    {
        this.context = context.getApplicationContext();
        this.userId = userId;
    }

    @Override
    public String getPermission()
    {
        return "v1/users/current/attributes";
    }
}
