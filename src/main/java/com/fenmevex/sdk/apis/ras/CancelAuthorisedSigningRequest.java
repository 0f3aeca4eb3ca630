/*
 * Cancels one authorization request on the server. send builds a DELETE URL from the configured
 * base URL and the request ID, and places JSON, bearer-token and language headers on the shared
 * CommunicationManager instance. It then sends the request and hands the reply to parseResponse,
 * which turns the JSON body into a plain Response and copies the transport status onto it. Any
 * exception in send is printed, and send returns null.
 */
package com.fenmevex.sdk.apis.ras;

import com.google.gson.Gson;
import com.fenmevex.sdk.GoSignPreferences;
import com.fenmevex.sdk.apis.Request;
import com.fenmevex.sdk.apis.Response;
import com.fenmevex.sdk.managers.CommunicationManager;

import java.util.HashMap;

public class CancelAuthorisedSigningRequest extends Request {

    private String requestID;

    public CancelAuthorisedSigningRequest(String requestID) {
        this.requestID = requestID;
    }

    public String getRequestID() {
        return requestID;
    }

    @Override
    public Response send() {
        Response response = null;

        try {

            String url = GoSignPreferences.getUrl() + "/v1/authorization/" + "request/" +
                    requestID;

            HashMap<String, String> header = new HashMap<>();
            header.put("Content-Type", "application/json");
            header.put("Accept", "application/json");
            header.put("Authorization", "Bearer " + GoSignPreferences.getUserAccessToken());
            header.put("accept-language", GoSignPreferences.getLanguage());
            CommunicationManager.getInstance().setHeaders(header);

            // Sent with a null body, after the headers above were stored on the shared instance.
            Response serverResponse = CommunicationManager.getInstance().sendDeleteRequest(url, null);

            response = parseResponse(serverResponse);

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return response;
    }

    @Override
    public Response parseResponse(Response response) {

        Response responseObject = null;

        try {
            if(response != null && response.getJsonResponse() != null && !response.getJsonResponse().isEmpty()) {
                Gson gson = new Gson();
                responseObject = gson.fromJson( response.getJsonResponse(), Response.class);
            } else {
                responseObject = new Response();
            }
            // The status code and message from the transport reply replace any the body carried.
            // If response is null, the else branch builds an empty Response, this line throws, and
            // the catch returns that Response with no status.
            responseObject.setStatusCode(response.getStatusCode());
            responseObject.setStatusMessage(response.getStatusMessage());
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return responseObject;
    }
}
