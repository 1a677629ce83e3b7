package com.lorvivel.sdk.service;

public interface SimulateEventCallBack {
    void onSuccess(String eventName);

    void onFailure(String eventName, String error);
}
