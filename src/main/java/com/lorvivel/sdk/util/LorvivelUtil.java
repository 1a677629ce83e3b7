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
        // A 400 (ErrorResponseListener's text) is not worth retrying: 39, which ends a subscribe at
        // once and marks its event black-listed (EventFailureRunnable reports 11).
        if ("The passed params are invalid".equalsIgnoreCase(error)) {
            return 39;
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
