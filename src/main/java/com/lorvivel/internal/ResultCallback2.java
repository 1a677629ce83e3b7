/*
 * Receives a network request's outcome, either response data or an error message, together with a
 * caller-supplied argument.
 */
package com.lorvivel.internal;

import com.lorvivel.sdk.object.BaseResponseData;

public interface ResultCallback2 {
    void onResultSuccess(BaseResponseData responseData, Object callbackArgument);
    void onResultError(String strError, Object callbackArgument);
}
