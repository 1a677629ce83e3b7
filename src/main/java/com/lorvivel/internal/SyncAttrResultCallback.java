/*
 * Result callback for a user attribute sync. An authentication failure makes the owner retry
 * without telling the callback, any other error reaches onFailure with an empty Bundle and a
 * numeric code, and success calls onSuccess. A null callback drops both outcomes, though auth
 * retries still happen.
 */
package com.lorvivel.internal;

import android.os.Bundle;

import com.lorvivel.resources.insights.SyncAttrCallBack;
import com.lorvivel.sdk.object.BaseResponseData;
import com.lorvivel.sdk.util.LorvivelUtil;

public class SyncAttrResultCallback implements ResultCallback2 {
    public final UserAttributesExecutor owner;
    public final SyncAttrCallBack callback;

    public SyncAttrResultCallback(UserAttributesExecutor owner, SyncAttrCallBack callback) {
        this.owner = owner;
        this.callback = callback;
    }

    @Override
    public void onResultError(String error, Object requestName) {
        if (owner.isAuthFailure(error)) {
            owner.retry();
        } else if (callback != null) {
            callback.onFailure(new Bundle(), LorvivelUtil.StringCodeToErrorCode(error));
        }
    }

    @Override
    public void onResultSuccess(BaseResponseData data, Object requestName) {
        if (callback != null) {
            callback.onSuccess();
        }
    }
}
