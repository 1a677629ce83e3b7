package com.lorvivel.internal;

import com.lorvivel.android.utils.Logger;
import com.lorvivel.sdk.object.BaseResponseData;

/**
 * On an auth failure this refreshes the access tokens and reports nothing to callback. Other
 * errors report false when a callback is set.
 */
public class RevokePermissionsCallback implements ResultCallback2 {

	public final AccessTokensRequest executor;
	public final BooleanResultCallback callback;

	public RevokePermissionsCallback(AccessTokensRequest executor, BooleanResultCallback callback) {
		this.executor = executor;
		this.callback = callback;
	}

	@Override
	public void onResultError(String error, Object data) {
		Logger.log(executor.context, Logger.Level.ERROR, Logger.Category.EXECUTOR, Logger.Type.CALLBACK, "RevokePermissionsRequestExecutor", "revokePermissions()",
				StringUtils.concat("FAILED: ", error));

		if (executor.isAuthFailure(error)) {
			executor.refreshThenReport();
		} else if (callback != null) {
			callback.onResult(false);
		}
	}

	@Override
	public void onResultSuccess(BaseResponseData responseData, Object data) {
		Logger.log(executor.context, Logger.Level.INFO, Logger.Category.EXECUTOR, Logger.Type.CALLBACK, "RevokePermissionsRequestExecutor", "revokePermissions()", "SUCCESS");
		// Unlike the error path, success does not check for a null callback.
		callback.onResult(true);
	}
}
