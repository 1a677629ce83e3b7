/*
 * Static crashlytics hooks for a Throwable or a message; MyndYouWriter calls the Throwable one.
 */
package com.zalrafen.myndyou.helper;

public class Logger {
    private static final boolean DEBUG = false;

    public static void crashlytics(Throwable throwable) {
    }

    public static void crashlytics(String message) {
    }
}
