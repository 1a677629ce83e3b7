/*
 * Small string helpers: plain concatenation, appending two strings to a given builder and
 * returning its whole text, and starting a builder with one string.
 */
package com.lorvivel.internal;

public class StringUtils {

    public static String concat(String a, String b) {
        return a + b;
    }
    public static String appendTo(StringBuilder builder, String a, String b) {
        return builder.append(a).append(b).toString();
    }

    public static StringBuilder newBuilder(String a) {
        return new StringBuilder().append(a);
    }
}
