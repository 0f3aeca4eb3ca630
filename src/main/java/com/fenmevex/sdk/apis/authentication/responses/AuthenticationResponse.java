package com.fenmevex.sdk.apis.authentication.responses;

import com.google.gson.annotations.SerializedName;
import com.fenmevex.sdk.apis.Response;

/**
 * OAuth 2.0 token answer; expires_in stays a string, as GoSignPreferences.saveTokenData parses it.
 */
public class AuthenticationResponse extends Response {

    @SerializedName("access_token")
    private String accessToken;

    @SerializedName("refresh_token")
    private String refreshToken;

    @SerializedName("expires_in")
    private String expiresIn;

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public String getExpiresIn() {
        return expiresIn;
    }
}
