package com.fenmevex.sdk.apis.authentication;

import android.content.Context;
import android.net.Uri;

import com.google.gson.Gson;
import com.fenmevex.sdk.Constants;
import com.fenmevex.sdk.GoSignPreferences;
import com.fenmevex.sdk.apis.Request;
import com.fenmevex.sdk.apis.Response;
import com.fenmevex.sdk.apis.authentication.responses.AuthenticationResponse;
import com.fenmevex.sdk.managers.CommunicationManager;

import java.util.HashMap;
import java.util.Map;

/**
 * <b>LoginAuthentication</b>, the OAuth 2.0 token request: client_credentials and refresh_token
 * (with the stored refresh token) for the client, password for the user.
 */
public class LoginAuthentication extends Request {

    private final String url;
    private String userID;
    private String password;
    private final String clientID;
    private final String clientSecret;
    private final String grantType;

    public LoginAuthentication(Context context, String url, String clientID, String clientSecret, String grantType) {
        this.activity = context;
        this.url = url;
        this.clientID = clientID;
        this.clientSecret = clientSecret;
        this.grantType = grantType;
    }

    public LoginAuthentication(Context context, String url, String userID, String password, String clientID, String clientSecret, String grantType) {
        this(context, url, clientID, clientSecret, grantType);
        this.userID = userID;
        this.password = password;
    }

    @Override
    public Response send() {
        Response response = null;
        try {
            Map<String, String> headers = new HashMap<String, String>();
            headers.put("Content-Type", "application/x-www-form-urlencoded");
            headers.put("Accept", "application/json");
            headers.put("accept-language", GoSignPreferences.getLanguage());
            CommunicationManager.getInstance().setHeaders(headers);

            Uri.Builder body = new Uri.Builder()
                    .appendQueryParameter("grant_type", grantType)
                    .appendQueryParameter("client_id", clientID)
                    .appendQueryParameter("client_secret", clientSecret);
            if (Constants.GrantTypes.PASSWORD.equals(grantType)) {
                body.appendQueryParameter("username", userID).appendQueryParameter("password", password);
            } else if (Constants.GrantTypes.REFRESH_TOKEN.equals(grantType)) {
                body.appendQueryParameter("refresh_token", GoSignPreferences.getRefreshToken());
            }
            Response jsonResponse = CommunicationManager.getInstance().sendPostRequest(url + "/v1/oauth2/token", body.build().getEncodedQuery());
            response = parseResponse(jsonResponse);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }

    @Override
    public Response parseResponse(Response response) {
        AuthenticationResponse r = new AuthenticationResponse();
        if (response.getJsonResponse() != null && !response.getJsonResponse().isEmpty())
            r = new Gson().fromJson(response.getJsonResponse(), AuthenticationResponse.class);
        r.setStatusCode(response.getStatusCode());
        r.setStatusMessage(response.getStatusMessage());
        return r;
    }
}
