package com.zalrafen.myndyou.manager;

import android.content.pm.PackageManager;

public class PermissionsManager {

    /**
     * True when every requested permission was granted. An empty result (the request was
     * cancelled) is false.
     */
    public static boolean verify(int[] grantResults) {
        if (grantResults.length == 0) {
            return false;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
