/*
 * Error listener that hands its callback and tag straight to ErrorResponseListener.
 */
package com.lorvivel.internal;

public class AuthErrorHandler extends ErrorResponseListener {

    public AuthErrorHandler(ResultCallback2 callback, Object tag) {
        super(callback, tag);
    }
}
