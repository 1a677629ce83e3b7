// Stand-in for com.placer.client.Placer (Placer SDK), written from its callers: the places service is not rebuilt, so Placer is never active.
package com.placer.client;

import android.content.Context;

public class Placer {

    public static boolean isActive(Context context) {
        return false;
    }

    public static void activateWithKey(Context context, String key) {
    }

    public static void setUserId(String userId) {
    }

    public static void deactivate(Context context) {
    }
}
