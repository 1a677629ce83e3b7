package com.lorvivel.internal;

import android.content.Context;

import androidx.annotation.NonNull;

import com.android.volley.Response;
import com.lorvivel.android.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles the server reply for a SimulateEventTask. The response is expected to be a JSONObject.
 */
public class SyncResponseListener implements Response.Listener {
	public final SimulateEventTask mCallback;
	public final Context context;
	public final String eventName;

	public SyncResponseListener(@NonNull SimulateEventTask task, Context context, String eventName) {
		mCallback = task;
		this.context = context;
		this.eventName = eventName;
	}



	@Override
	public void onResponse(Object response) {
		JSONObject json = (JSONObject) response;

		Logger logger = Logger.getInstance(context);
		// The API action is logged as received before the body is parsed.
		logger.executor.execute(new ApiRequestLogTask(logger, 1, eventName, true));

		try {
			final int statusCode = json.getInt("status_code");

			// Only status_code 204 is success. Any other code, or a missing field, is reported as
			// failure.
			if (statusCode == 204) {
				if (mCallback.callback != null) {
					mCallback.callback.onSuccess(mCallback.eventName);
				}
			} else {
				if (mCallback.callback != null) {
					mCallback.callback.onFailure(mCallback.eventName, "Unknown error type");
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			if (mCallback.callback != null) {
				mCallback.callback.onFailure(mCallback.eventName, "Unknown error type");
			}
		}

		//Save to Preference the last wake-up time
		if ("userWokeUp".equals(mCallback.eventName)) {
			PreferenceStore.getInstance(context).setLastWokeUpTime(mCallback.startTime * 1000L);
		}
	}
}
