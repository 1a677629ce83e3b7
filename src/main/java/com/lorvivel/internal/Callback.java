/*
 * Completion hook with one method that takes no arguments and returns nothing.
 */
package com.lorvivel.internal;

public interface Callback {
    void onComplete();
}
