/*
 * Volley success listener that wraps the raw response in BaseResponseData and routes it to the
 * success or error side of a ResultCallback2, handing back the stored tag unchanged.
 */
package com.lorvivel.internal;

import com.android.volley.Response;
import com.lorvivel.sdk.object.BaseResponseData;
import com.lorvivel.standalonesdk.util.SDKUtils;

public class BaseResponseHandler implements Response.Listener {

    public ResultCallback2 callback;
    public Object tag;

    public BaseResponseHandler(ResultCallback2 caller, Object tag) {
        callback = caller;
        this.tag = tag;
    }

    @Override
    public void onResponse(Object response) {
        // Any status other than 200, 201 or 204 falls through to one generic error string built
        // from code 1, and so does any exception while parsing; an exception thrown inside
        // notifySuccess is caught too, so the error callback then runs after the success one.
        try {
            BaseResponseData data = new BaseResponseData(response);
            if (isSuccessCode(data.getStatusCode())) {
                notifySuccess(data);
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Continue with the error callback below
        }

        notifyError(SDKUtils.errorCodeToString(1));
    }

    public void notifySuccess(BaseResponseData response) {
        // With no callback, both notify methods drop the result silently.
        if (callback == null) return;
        callback.onResultSuccess(response, tag);
    }

    public boolean isSuccessCode(final int statusCode) {
        return statusCode == 200 ||
                statusCode == 201 ||
                statusCode == 204;
    }

    public void notifyError(String errorMessage) {
        if (callback == null) return;
        callback.onResultError(errorMessage, tag);
    }
}
