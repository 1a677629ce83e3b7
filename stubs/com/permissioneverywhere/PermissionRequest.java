// Stand-in for com.permissioneverywhere.PermissionRequest (PermissionEverywhere), written from its callers. It reports whether the permissions are held now; asking the user from the background (the library's notification and activity) is not rebuilt.
package com.permissioneverywhere;

import android.content.Context;
import android.content.pm.PackageManager;

public class PermissionRequest {

    private final Context context;
    private final String[] permissions;

    PermissionRequest(Context context, String[] permissions) {
        this.context = context;
        this.permissions = permissions;
    }

    public void enqueue(PermissionResultCallback callback) {
        boolean granted = true;
        for (String permission : permissions) {
            granted &= context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
        }
        callback.onComplete(new PermissionResponse(granted));
    }
}
