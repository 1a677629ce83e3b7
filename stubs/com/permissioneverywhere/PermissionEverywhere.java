// Stand-in for com.permissioneverywhere.PermissionEverywhere, written from its callers (see PermissionRequest for what it does).
package com.permissioneverywhere;

import android.content.Context;

public class PermissionEverywhere {

    public static PermissionRequest getPermission(Context context, String[] permissions, int requestCode,
                                                  String notificationTitle, String notificationText, int notificationIcon) {
        return new PermissionRequest(context, permissions);
    }
}
