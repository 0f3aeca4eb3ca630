/*
 * Gson maps a response whose JSON body carries an auth_type string and a nested token_info object
 * onto this class, building token_info as an AuthenticationResponse; a key missing from the body
 * leaves its field null.
 */
package com.fenmevex.sdk.apis.authentication.responses;

import com.google.gson.annotations.SerializedName;
import com.fenmevex.sdk.apis.Response;

public class NoneAuthResponse extends Response {


    @SerializedName("auth_type")
    private String authType;

    public String getAuthType() {
        return authType;
    }

    public void setAuthType(String authType) {
        this.authType = authType;
    }


    @SerializedName("token_info")
    private AuthenticationResponse tokenInfo;

    public AuthenticationResponse getTokenInfo() {
        return tokenInfo;
    }

    public void setTokenInfo(AuthenticationResponse tokenInfo) {
        this.tokenInfo = tokenInfo;
    }
}
