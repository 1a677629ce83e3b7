/*
 * Supplies the sleep-profile path as the permission used by the inherited auth-failure handling,
 * keeping only the application context.
 */
package com.lorvivel.internal;

import android.content.Context;

public class SleepProfileExecutor extends AuthFailureHandler {

    public SleepProfileExecutor(Context context){
        this.context = context.getApplicationContext();
    }

    @Override
    public String getPermission() {
        return "v1/users/profile/sleep";
    }
}
