package com.lorvivel.resources.authentication;

public interface AnonymousAuthenticationStateListener {
    void onStateChanged(AuthenticationState state);
}
