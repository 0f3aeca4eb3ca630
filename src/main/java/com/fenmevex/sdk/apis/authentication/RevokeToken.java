/*
 * Revokes the stored refresh token by posting it with a refresh_token type hint to the revoke
 * endpoint. The bearer token is the one given through setUserAccessToken, or the stored user
 * access token when none was set. send hands the headers to the shared CommunicationManager,
 * posts, and passes the raw reply through parseResponse.
 */
package com.fenmevex.sdk.apis.authentication;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.fenmevex.sdk.GoSignPreferences;
import com.fenmevex.sdk.apis.Request;
import com.fenmevex.sdk.apis.Response;
import com.fenmevex.sdk.managers.CommunicationManager;

import java.util.HashMap;
import java.util.Map;

public class RevokeToken extends Request {
    /**
     * Null until setUserAccessToken is called; send replaces a null or empty value with the stored
     * token, so later sends on the same object reuse that token.
     */
    private String userAccessToken = null;

    @Override
    public Response send() {
        Response response = null;
        try {
            String url = GoSignPreferences.getUrl() + "/v1/authenticate/revoke";
            Map<String, String> headers = new HashMap<String, String>();
            headers.put("Content-Type", "application/json");
            headers.put("Accept", "application/json");
            if(userAccessToken == null || userAccessToken.isEmpty())
                userAccessToken = GoSignPreferences.getUserAccessToken();
            headers.put("Authorization", "Bearer " + userAccessToken);
            headers.put("accept-language", GoSignPreferences.getLanguage());
            CommunicationManager.getInstance().setHeaders(headers);
            JsonObject requestBody = new JsonObject();
            requestBody.addProperty("token", GoSignPreferences.getRefreshToken());
            requestBody.addProperty("token_type_hint", "refresh_token");

            Response jsonResponse = CommunicationManager.getInstance().sendPostRequest(url, requestBody.toString());
            response = parseResponse(jsonResponse);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }

    @Override
    public Response parseResponse(Response response) {
        // An empty Response is the fallback for a missing body so the status is still copied; a
        // null reply makes the copy throw, and the empty object is returned.
        Response r = new Response();
        try {
            if (response != null && response.getJsonResponse() != null && !response.getJsonResponse().isEmpty())
                r = new Gson().fromJson(response.getJsonResponse(), Response.class);
            r.setStatusCode(response.getStatusCode());
            r.setStatusMessage(response.getStatusMessage());
        } catch (Exception e){}
        return r;
    }

    public void setUserAccessToken(String userAccessToken){
        this.userAccessToken = userAccessToken;
    }
}
