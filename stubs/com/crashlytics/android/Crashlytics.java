// Stand-in for com.crashlytics.android.Crashlytics (Crashlytics 2.x), written from its callers: crash reporting is not rebuilt; logException writes the throwable to the log.
package com.crashlytics.android;

import android.util.Log;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {

    public static void logException(Throwable throwable) {
        Log.e("Crashlytics", "logException", throwable);
    }
}
