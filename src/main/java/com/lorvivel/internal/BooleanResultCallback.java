/*
 * Callback that receives a single boolean outcome through onResult.
 */
package com.lorvivel.internal;

public interface BooleanResultCallback {
    void onResult(boolean result);
}
