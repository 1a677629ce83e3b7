/*
 * Result callback for a user-details request. On failure it logs, then either asks the request
 * executor to retry on an authentication error or reports the mapped error code to the caller's
 * callbacks. On success it passes the response to them as UserDetails. A null callbacks object is
 * skipped.
 */
package com.lorvivel.internal;

import android.os.Bundle;

import com.lorvivel.android.utils.Logger;
import com.lorvivel.resources.user.UserDetails;
import com.lorvivel.resources.user.UserDetailsCallbacks;
import com.lorvivel.sdk.object.BaseResponseData;
import com.lorvivel.sdk.util.LorvivelUtil;

public class UserDetailsResponseListener implements ResultCallback2 {
	public final UserDetailsCallbacks callbacks;
	public final UserInfoRequest executor;

	public UserDetailsResponseListener(UserInfoRequest executor, UserDetailsCallbacks callbacks) {
		this.executor = executor;
		this.callbacks = callbacks;
	}

	@Override
	public void onResultError(String stringErrorCode, Object object) {
		Logger.log(executor.context, Logger.Level.ERROR, Logger.Category.EXECUTOR, Logger.Type.CALLBACK, "GetUserDetailsRequestExecutor", "getUserDetails()", StringUtils.concat("FAILED: ", stringErrorCode));
		// Authentication failures stop here after retry, so callbacks get no failure report for
		// them.
		if (executor.isAuthFailure(stringErrorCode)) {
			executor.retry();
			return;
		}
		if (callbacks != null) {
			// The bundle is always empty; only the mapped error code carries information.
			Bundle errorBundleData = new Bundle();

			callbacks.onFailure(errorBundleData, LorvivelUtil.StringCodeToErrorCode(stringErrorCode));
		}
	}

	@Override
	public void onResultSuccess(BaseResponseData responseData, Object object) {
		Logger.log(executor.context, Logger.Level.INFO, Logger.Category.EXECUTOR, Logger.Type.CALLBACK, "GetUserDetailsRequestExecutor", "getUserDetails()", "SUCCESS");
		if (callbacks != null) {
			// The response must be a UserDetails; any other BaseResponseData subtype fails this
			// cast.
			callbacks.onSuccess((UserDetails) responseData);
		}
	}
}
