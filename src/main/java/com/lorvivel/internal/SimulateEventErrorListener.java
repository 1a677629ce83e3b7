/*
 * Turns a Volley error for a pending SimulateEventTask into a failure callback. The callback
 * carries the first message from the "errors" array in the response body.
 */
package com.lorvivel.internal;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.json.JSONArray;
import org.json.JSONObject;

public class SimulateEventErrorListener implements Response.ErrorListener {
    public final SimulateEventTask pending;

    public SimulateEventErrorListener(SimulateEventTask task) {
        this.pending = task;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        if (error != null) {
            NetworkResponse networkResponse = error.networkResponse;
            // Nothing is reported when the error has no response, the response has no body, or the
            // task has no callback.
            if (networkResponse != null && networkResponse.data != null && pending.callback != null) {
                // The body is decoded with the platform default charset before it is parsed as
                // JSON.
                String errorResult = new String(networkResponse.data);

                try {
                    JSONObject json = new JSONObject(errorResult);
                    JSONArray errorsArray = json.getJSONArray("errors");

                    // An empty "errors" array, a body that is not JSON, or a missing key all
                    // report "Unknown error type". For {"errors":[{"message":"Bad name"}]}, the
                    // callback receives "Bad name".
                    if (errorsArray.length() > 0) {
                        JSONObject errorJsonObject = errorsArray.getJSONObject(0);
                        String errorMessage = errorJsonObject.getString("message");
                        pending.callback.onFailure(pending.eventName,errorMessage);
                    } else {
                        pending.callback.onFailure(pending.eventName,"Unknown error type");
                    }
                } catch (Exception e) {
                    pending.callback.onFailure(pending.eventName,"Unknown error type");
                }
            }
        }
    }
}
