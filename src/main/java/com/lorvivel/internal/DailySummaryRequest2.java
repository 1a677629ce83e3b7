package com.lorvivel.internal;

import android.content.Context;

public class DailySummaryRequest2 extends AuthFailureHandler {

    public DailySummaryRequest2(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    public String getPermission() {
        return "v1/users/profile/daily_summary";
    }
}
