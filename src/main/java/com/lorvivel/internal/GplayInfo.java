package com.lorvivel.internal;

/**
 * Process-wide holder read when the request headers are built.
 */
public class GplayInfo {

    public static GplayInfo instance;

    public static synchronized GplayInfo getInstance() {
        if (instance == null) {
            instance = new GplayInfo();
        }
        return instance;
    }
}
