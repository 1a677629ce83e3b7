/*
 * Holds a mutable timeout in milliseconds, 60000 (one minute) by default.
 */
package com.lorvivel.internal;

public class TimeoutConfig {
    public long timeoutMillis=60000;
}
