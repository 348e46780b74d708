/*
 * Body for refreshToken, serialized as {"refresh": token} through the SerializedName mapping.
 */
package com.evvato.shop.model;

import com.google.gson.annotations.SerializedName;

public class RefreshTokenRequest {
    @SerializedName("refresh")
    private String refreshToken;

    public RefreshTokenRequest(String refreshToken) {
        this.refreshToken = refreshToken;
    }
}
