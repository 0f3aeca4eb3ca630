/*
 * Sends a scanned QR code together with the stored user id to the QR authentication endpoint under
 * the client access token, and reads the reply as an AuthenticationResponse. send hands the
 * headers to the shared CommunicationManager, posts, and passes the raw reply through
 * parseResponse. Any exception in send yields null.
 */
package com.fenmevex.sdk.apis.authentication;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.fenmevex.sdk.GoSignPreferences;
import com.fenmevex.sdk.apis.Request;
import com.fenmevex.sdk.apis.Response;
import com.fenmevex.sdk.apis.authentication.responses.AuthenticationResponse;
import com.fenmevex.sdk.managers.CommunicationManager;

import java.util.HashMap;
import java.util.Map;

public class VerifyQRCodeRequest extends Request {
    private String qrCode;

    @Override
    public Response send() {
        // Stays null unless the whole try block completes.
        Response response = null;
        try {
            String url = GoSignPreferences.getUrl() + "/v1/authentication/qrcode";
            Map<String, String> headers = new HashMap<String, String>();
            headers.put("Content-Type", "application/json");
            headers.put("Accept", "application/json");
            headers.put("Authorization", "Bearer " + GoSignPreferences.getClientAccessToken());
            headers.put("accept-language",  GoSignPreferences.getLanguage());
            CommunicationManager.getInstance().setHeaders(headers);
            JsonObject requestBody = new JsonObject();
            requestBody.addProperty("user_id", GoSignPreferences.getUserID());
            requestBody.addProperty("qr_code", qrCode);

            Response jsonResponse = CommunicationManager.getInstance().sendPostRequest(url, requestBody.toString());
            response = parseResponse(jsonResponse);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return response;
    }

    @Override
    public Response parseResponse(Response response) {
        // An empty AuthenticationResponse covers a missing or empty body, so the status is still
        // copied onto it.
        AuthenticationResponse r = new AuthenticationResponse();
        try {
            if (response != null && response.getJsonResponse() != null && !response.getJsonResponse().isEmpty())
                r = new Gson().fromJson(response.getJsonResponse(), AuthenticationResponse.class);
            r.setStatusCode(response.getStatusCode());
            r.setStatusMessage(response.getStatusMessage());
        } catch (Exception e) {
            // Any failure, including a null reply or malformed JSON, discards the object built so
            // far and returns null rather than the empty fallback.
            r = null;
        }

        return r;
    }

    public VerifyQRCodeRequest(String qrCode){
        this.qrCode = qrCode;
    }
}
