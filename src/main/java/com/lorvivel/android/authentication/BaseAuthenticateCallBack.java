package com.lorvivel.android.authentication;

public interface BaseAuthenticateCallBack {
    void onFailure(int errorCode);
}
