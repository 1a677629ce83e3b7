/*
 * Volley error listener that turns a failed request into one message string for a ResultCallback2,
 * passing the request tag back as the custom argument. Status 401 gives "AuthFailureError", 400
 * gives the invalid-params message, and a missing response or any other status gives the
 * server-error message. A response body is first decoded as UTF-8 and passed to logErrorMessage.
 */
package com.lorvivel.internal;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.io.UnsupportedEncodingException;

public class ErrorResponseListener implements Response.ErrorListener
{
    public ResultCallback2 callback;
    public Object requestTag;

    public ErrorResponseListener(ResultCallback2 callback, Object requestTag) {
        this.callback = callback;
        this.requestTag = requestTag;
    }

    @Override
    public void onErrorResponse(VolleyError error)
    {
        boolean authFailure = error != null
                && error.networkResponse != null
                && error.networkResponse.statusCode == 401;

        if(authFailure)
        {
            callback.onResultError("AuthFailureError", requestTag);
        } else if(error.networkResponse == null)
        {
            callback.onResultError("There was a server error", requestTag);
        }
        else {

            // For example, a 404 with a body sends the body to logErrorMessage, then the callback
            // gets "There was a server error".
            if (error.networkResponse.data != null) {
                try {
                    String errorMessage = new String(error.networkResponse.data, "UTF-8");
                    logErrorMessage(errorMessage);
                } catch (UnsupportedEncodingException e1) {
                    e1.printStackTrace();
                }
            }
            if(callback != null) {
                if(error.networkResponse.statusCode == 400) {
                    callback.onResultError("The passed params are invalid", requestTag);
                }
                else {
                    callback.onResultError("There was a server error", requestTag);
                }
            }
        }
    }

    /**
     * Hook that subclasses can override to handle the decoded body; this version only builds a
     * local string.
     */
    public void logErrorMessage(String errorMessage) {
        getClass().getSimpleName();
        String msg = "onErrorResponse " + errorMessage;
    }
}
