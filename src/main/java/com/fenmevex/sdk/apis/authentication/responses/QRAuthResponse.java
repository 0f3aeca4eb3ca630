/*
 * Server response that adds the authentication type, which Gson reads from the auth_type JSON
 * field.
 */
package com.fenmevex.sdk.apis.authentication.responses;

import com.google.gson.annotations.SerializedName;
import com.fenmevex.sdk.apis.Response;

public class QRAuthResponse extends Response {

    @SerializedName("auth_type")
    private String authType;

    public String getAuthType() {
        return authType;
    }
}
