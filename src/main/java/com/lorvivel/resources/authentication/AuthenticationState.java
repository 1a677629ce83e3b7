package com.lorvivel.resources.authentication;

/**
 * The ordinal is stored (KEY_AUTH_STATE) and ReAuthStateListener reads 2 as failed and 3 as
 * authenticated, so the order is fixed.
 */
public enum AuthenticationState {
    NotAuthenticated,
    AccessTokenRequested,
    FailedReceivingAccessToken,
    AuthenticatedAnonymously,
    Authenticated
}
