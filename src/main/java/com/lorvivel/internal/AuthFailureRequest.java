package com.lorvivel.internal;

/**
 * Error listener for a request whose authentication may fail; the failure message is only built, not reported.
 */
public class AuthFailureRequest extends AuthErrorHandler {
    public AuthFailureRequest(ResultCallback2 callback, Object customArg) {
        super(callback, customArg);
    }

    /**
     * Replaces the base logging. The message is built, but it is neither logged nor returned.
     */
    @Override
    public void logErrorMessage(String errorMessage) {
        String msg =  "Authentication failed, but it doesn't necessary means  an error. Lorvivel will try to perform authorize on the newly created user. " + errorMessage;
    }
}
