package com.lorvivel.sdk.util;

import android.text.TextUtils;

import com.lorvivel.standalonesdk.util.SDKUtils;

/**
 * Turns an error text from a network callback back into an SDK error code: the inverse of
 * SDKUtils.errorCodeToString.
 */
public class LorvivelUtil {

    public static int StringCodeToErrorCode(String error) {
        if (TextUtils.isEmpty(error)) {
            return 1;
        }
        // A 401 arrives as "AuthFailureError": the access token is no longer accepted.
        if ("AuthFailureError".equalsIgnoreCase(error)) {
            return 33;
        }
        // A server code sent as a number, e.g. "39" for a black-listed event.
        try {
            return Integer.parseInt(error.trim());
        } catch (NumberFormatException ignored) {
        }
        for (int code = -4; code <= 41; code++) {
            String text = SDKUtils.errorCodeToString(code);
            if (!"Unknown".equals(text) && error.equalsIgnoreCase(text)) {
                return code;
            }
        }
        return 1;
    }
}
