package com.lorvivel.resources.insights;

import android.os.Bundle;

public interface SleepProfileCallbacks {
    void onSuccess(SleepProfileData data);

    void onFailure(Bundle resultData, int errorCode);
}
