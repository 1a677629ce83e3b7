package com.lorvivel.internal;

import android.content.Context;

public class DailySummaryExecutor extends AuthFailureHandler {

    public DailySummaryExecutor(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    public String getPermission() {
        return "v1/users/profile/daily_summary";
    }
}
