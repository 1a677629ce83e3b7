/*
 * Callback for an environment route lookup: settings on success, or an error code and message.
 */
package com.lorvivel.internal;

public interface EnvironmentRouteListener {
    void onRouteReceived(EnvironmentSettings environmentSettings);
    void onRouteFailed(int errorCode, String message);
}
