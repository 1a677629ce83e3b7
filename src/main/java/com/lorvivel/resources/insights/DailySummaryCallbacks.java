package com.lorvivel.resources.insights;

import android.os.Bundle;

public interface DailySummaryCallbacks {
    void onSuccess(DailySummaryData data);

    void onFailure(Bundle resultData, int errorCode);
}
