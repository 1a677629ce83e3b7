/*
 * Turns an auth-code response into AuthResponseData by parsing the response text as JSON and
 * reading data.code and data.user.lorvivelId, then notifies success or error based on the status
 * code the data object reports.
 */
package com.lorvivel.internal;

import org.json.JSONObject;

public class AuthCodeResponseHandler extends BaseResponseHandler {

	public AuthCodeResponseHandler(ResultCallback2 callback, Object payload) {
		super(callback, payload);
	}

	@Override
	public void onResponse(Object networkResponse) {
		AuthResponseData data = new AuthResponseData(networkResponse);
		if (networkResponse != null) {
			JSONObject result = null;
			JSONObject dataObject = null;
			try {
				result = new JSONObject(networkResponse.toString());
				dataObject = result.getJSONObject("data");
				data.code = dataObject.getString("code");
				// A missing "user" object throws, but a missing "lorvivelId" yields an empty string.
				data.userId = dataObject.getJSONObject("user").optString("lorvivelId");
			} catch (Exception e) {
				// Any parse failure is only printed, so code or userId can stay null, and the
				// status check below still decides the outcome.
				e.printStackTrace();
			}
		}

		if (isSuccessCode(data.getStatusCode())) {
			notifySuccess(data);
		} else {
			notifyError("Unexpected error");
		}
	}
}
