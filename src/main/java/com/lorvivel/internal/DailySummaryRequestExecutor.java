package com.lorvivel.internal;

import android.content.Context;

public class DailySummaryRequestExecutor extends AuthFailureHandler {

    public DailySummaryRequestExecutor(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    public String getPermission() {
        return "v1/users/profile/daily_summary";
    }
}
