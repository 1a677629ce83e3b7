// Stand-in for com.permissioneverywhere.PermissionResultCallback (PermissionEverywhere), written from its callers.
package com.permissioneverywhere;

public interface PermissionResultCallback {

    void onComplete(PermissionResponse permissionResponse);
}
