/*
 * Provides a shared reporter whose report and flush methods accept any arguments and do nothing,
 * so calls to it have no effect.
 */
package com.lorvivel.internal;

import android.content.Context;

public class PlaceholderReporter {

    public static PlaceholderReporter getInstance(){
        if (instance == null) {
            instance = new PlaceholderReporter();
        }
        return instance;
    }

    public static PlaceholderReporter instance;

    public void report(Context context, String className, String methodName, String action) {}

    public void flush() {

    }
}
