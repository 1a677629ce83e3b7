package com.lorvivel.sdk.service;

import android.os.Bundle;

public interface SubscriptionRequestCallbacks {
    void onSuccess(String eventName, Bundle resultData, String identifier);

    void onFailure(String eventName, Bundle resultData, int errorCode);
}
