package com.lorvivel.sdk.service;

import android.os.Bundle;

import com.lorvivel.sdk.object.AppSubscription;

import java.util.List;

public interface GetSubscriptionsCallbacks {
    void onSuccess(List<AppSubscription> subscriptions);

    void onFailure(Bundle resultData, int errorCode);
}
