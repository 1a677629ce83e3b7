package com.lorvivel.sdk.util;

import android.text.TextUtils;

/**
 * An external id must be non-empty and at most 128 characters (SDK error 27).
 */
public class ExternalIDValidator {
    public boolean isValid(String externalId) {
        return !TextUtils.isEmpty(externalId) && externalId.length() <= 128;
    }
}
