/*
 * Returns an activity's default display width in pixels; each call fills one shared static
 * DisplayMetrics object.
 */
package com.lorvivel.internal;

import android.app.Activity;
import android.util.DisplayMetrics;

public class DisplayUtils {

    public static DisplayMetrics metrics = new DisplayMetrics();

    public static int getScreenWidth(Activity activity) {
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics.widthPixels;
    }
}
