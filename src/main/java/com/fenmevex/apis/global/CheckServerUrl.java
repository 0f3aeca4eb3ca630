/*
 * Sends a GET request to a given URL and turns the JSON body into a Response. The accept-language
 * header is taken from the stored language preference and set on the shared CommunicationManager
 * before the call. After Gson parses the body, the HTTP status code and message are copied from
 * that manager's connection. The result is null when the request throws or the body is null or
 * cannot be parsed.
 */
package com.fenmevex.apis.global;

import com.google.gson.Gson;
import com.fenmevex.GoSignAppPreferences;
import com.fenmevex.apis.Request;
import com.fenmevex.sdk.apis.Response;
import com.fenmevex.sdk.managers.CommunicationManager;

import java.util.HashMap;

public class CheckServerUrl extends Request {

    private String url;

    public CheckServerUrl(String url){
        super();
        this.url = url;
    }

    public String getUrl() {
        return url;
    }


    @Override
    public Response send() {
        Response response = null;
        try {
            HashMap<String, String> headers = new HashMap<>();
            headers.put("accept-language", GoSignAppPreferences.getLanguage());
            CommunicationManager.getInstance().setHeaders(headers);
            // Any exception during the request or parsing leaves response null, and that is what
            // is returned.
            response = parseResponse(CommunicationManager.getInstance().sendGetRequest(this.url).getJsonResponse());
        } catch (Exception e) {
        }
        return response;
    }

    @Override
    public Response parseResponse(String responseJson) {
        Response response = null;

        if (responseJson != null) {
            try {
                Gson gson = new Gson();
                response = gson.fromJson(responseJson, Response.class);
            } catch (Exception ignored) {
                return response;
            }
            try {
                // The status is read from the connection CommunicationManager last used, so this
                // must follow the request on that shared instance; if reading fails, the parsed
                // body is returned without a status.
                response.setStatusCode(CommunicationManager.getInstance().getUrlConnection().getResponseCode());
                response.setStatusMessage(CommunicationManager.getInstance().getUrlConnection().getResponseMessage());
            } catch (Exception e) {
            }

        }
        return response;
    }
}
