/*
 * Classifies Google Play services activity-recognition type codes: vehicle counts as driving,
 * walking or on-foot as walking, and only those two are relevant.
 */
package com.zalrafen.myndyou.util;

import com.google.android.gms.location.DetectedActivity;

public class DetectedActivityUtils {

    public static boolean isDriving(int type) {
        return type == DetectedActivity.IN_VEHICLE;
    }

    public static boolean isWalking(int type) {
        return type == DetectedActivity.WALKING || type == DetectedActivity.ON_FOOT;
    }

    public static boolean isActivityRelevant(int type) {
        return isDriving(type) || isWalking(type);
    }
}
