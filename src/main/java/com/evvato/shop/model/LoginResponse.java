package com.evvato.shop.model;

/**
 * Token pair returned by verify_code and token/refresh.
 */
public class LoginResponse {
    /**
     * After login these are stored in preferences as access_token and refresh_token.
     */
    private String access;
    private String refresh;

    public String getAccessToken() {
        return access;
    }

    public String getRefreshToken() {
        return refresh;
    }
}
