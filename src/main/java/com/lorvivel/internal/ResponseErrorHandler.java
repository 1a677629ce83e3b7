/*
 * A Volley error listener that forwards every failed request, with its stored request parameters
 * and retry flag, to NetworkRequestWrapper.handleError.
 */
package com.lorvivel.internal;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * Handles network request errors
 */
public final class ResponseErrorHandler implements Response.ErrorListener {

    public final NetworkRequestParams callback;
    /**
     * Passed through unchanged; this class makes no retry decision itself.
     */
    public final boolean retryOnError;

    public ResponseErrorHandler(NetworkRequestParams callback, boolean retryOnError) {
        this.callback = callback;
        this.retryOnError = retryOnError;
    }

    @Override
    public void onErrorResponse(VolleyError error) {

        // handle network request error
        NetworkRequestWrapper.handleError(error, callback, retryOnError);
    }
}
