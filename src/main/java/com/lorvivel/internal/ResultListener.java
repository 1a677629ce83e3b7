package com.lorvivel.internal;

/**
 * Callback for a request outcome: completion, or a failure with code and message.
 */
public interface ResultListener {

    /**
     * Called when a request have been finished successfully
     */
    void onCompleted();

    /**
     * Called when an error occurred
     *
     * @param errorCode error code
     * @param errorMessage error message
     */
    void onFailed(int errorCode, String errorMessage);

}
