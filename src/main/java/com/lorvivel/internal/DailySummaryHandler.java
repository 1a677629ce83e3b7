package com.lorvivel.internal;

import com.lorvivel.resources.insights.DailySummaryData;
import com.lorvivel.sdk.object.BaseResponseData;

import org.json.JSONException;
import org.json.JSONObject;

public class DailySummaryHandler extends BaseResponseHandler {
    public DailySummaryHandler(ResultCallback2 callback, Object requestType) {
        super(callback, requestType);
    }

    @Override
    public void onResponse(Object response) {
        try {
            BaseResponseData dailySummary = DailySummaryData.fromJson(new JSONObject(response.toString()));
            if (isSuccessCode(dailySummary.getStatusCode())) {
                notifySuccess(dailySummary);
            } else {
                notifyError("Error fetching daily summary");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            notifyError("Error fetching daily summary");
        }
    }
}
