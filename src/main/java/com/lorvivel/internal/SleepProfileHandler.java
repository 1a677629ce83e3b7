/*
 * Turns a sleep-profile response into SleepProfileData and reports it through the
 * BaseResponseHandler callbacks. The response's string form is parsed as JSON. Success goes to
 * notifySuccess, and any other outcome goes to notifyError with the same fixed message.
 */
package com.lorvivel.internal;

import com.lorvivel.resources.insights.SleepProfileData;
import com.lorvivel.sdk.object.BaseResponseData;

import org.json.JSONException;
import org.json.JSONObject;

public class SleepProfileHandler extends BaseResponseHandler {
    public SleepProfileHandler(ResultCallback2 callback, Object requestType) {
        super(callback, requestType);
    }

    @Override
    public void onResponse(Object response) {
        BaseResponseData sleepProfile = null;
        try {
            // Parsing goes through toString, so the response may be a JSONObject or a JSON string.
            JSONObject jsonObject = new JSONObject(response.toString());
            sleepProfile = SleepProfileData.fromJson(jsonObject);
            // A parsed response with a non-success status reports an error, as does a JSON
            // parse failure.
            if (isSuccessCode(sleepProfile.getStatusCode())) {
                notifySuccess(sleepProfile);
            } else {
                notifyError("Error fetching sleep profile");
            }
        } catch (JSONException e) {
            e.printStackTrace();

            String error = "Error fetching sleep profile";
            notifyError(error);
        }
    }
}
