// Stand-in for com.permissioneverywhere.PermissionResponse (PermissionEverywhere), written from its callers.
package com.permissioneverywhere;

public class PermissionResponse {

    private final boolean granted;

    PermissionResponse(boolean granted) {
        this.granted = granted;
    }

    public boolean isGranted() {
        return granted;
    }
}
