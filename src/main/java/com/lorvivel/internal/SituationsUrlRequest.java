/*
 * Keeps the application context, not the caller's, and reports the situations endpoint as its
 * permission.
 */
package com.lorvivel.internal;

import android.content.Context;

public class SituationsUrlRequest extends AuthFailureHandler {
    public SituationsUrlRequest(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    public String getPermission() {
        return "v1/users/@bearer/situations";
    }
}
