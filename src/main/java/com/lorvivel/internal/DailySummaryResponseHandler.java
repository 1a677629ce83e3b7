/*
 * Relays the outcome of a daily summary request to DailySummaryCallbacks, logging each result
 * first. An error that the executor classes as an auth failure calls executor.retry() instead of
 * any callback. Any other error goes to onFailure with an empty Bundle and a code converted from
 * the error string. A success hands the response to onSuccess. Every callback is skipped when
 * callbacks is null.
 */
package com.lorvivel.internal;

import android.os.Bundle;

import com.lorvivel.android.utils.Logger;
import com.lorvivel.resources.insights.DailySummaryCallbacks;
import com.lorvivel.resources.insights.DailySummaryData;
import com.lorvivel.sdk.object.BaseResponseData;
import com.lorvivel.sdk.util.LorvivelUtil;

public class DailySummaryResponseHandler implements ResultCallback2 {

  public final DailySummaryExecutor executor;
  public final DailySummaryCallbacks callbacks;

  public DailySummaryResponseHandler(DailySummaryExecutor executor, DailySummaryCallbacks callbacks) {
    this.executor = executor;
    this.callbacks = callbacks;
  }

  @Override
  public void onResultError(String error, Object networkResponse) {
    Logger.log(executor.context, Logger.Level.ERROR, Logger.Category.EXECUTOR, Logger.Type.CALLBACK,
               "GetDailySummaryRequestExecutor", "getDailySummary()", "FAILED: " + error);
    // No callback runs on this path; only the retry is started here.
    if (executor.isAuthFailure(error)) {
      executor.retry();
    } else {
      if (this.callbacks != null) {
        this.callbacks.onFailure(new Bundle(), LorvivelUtil.StringCodeToErrorCode(error));
      }
    }
  }

  @Override
  public void onResultSuccess(BaseResponseData response, Object networkResponse) {
    Logger.log(executor.context, Logger.Level.INFO, Logger.Category.EXECUTOR, Logger.Type.CALLBACK,
               "GetDailySummaryRequestExecutor", "getDailySummary()", "SUCCESS");
    if (this.callbacks != null) {
      // Throws ClassCastException if the response is not DailySummaryData.
      this.callbacks.onSuccess((DailySummaryData)response);
    }
  }
}
