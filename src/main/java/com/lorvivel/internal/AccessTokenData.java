package com.lorvivel.internal;

public class AccessTokenData {

    public String accessToken;
    public long accessTokenExpiresAt;
    public String refreshToken;
    public long refreshTokenExpiresAt;

    public AccessTokenData(String accessToken, long accessTokenExpiresAt, String refreshToken,
            long refreshTokenExpiresAt) {
        this.accessToken = accessToken;
        this.accessTokenExpiresAt = accessTokenExpiresAt;
        this.refreshToken = refreshToken;
        this.refreshTokenExpiresAt = refreshTokenExpiresAt;
    }
}
