package com.lorvivel.internal;

import android.content.Context;

public class ServiceInitializer implements ChangeListener {

    public final EngagementSync2 owner;
    public final Context context;


    public ServiceInitializer(EngagementSync2 owner, Context context) {

        this.owner = owner;
        this.context = context;
    }
}
