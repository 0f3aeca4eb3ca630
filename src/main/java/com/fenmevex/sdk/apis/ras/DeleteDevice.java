/*
 * Removes one registered device. send issues a DELETE to the authorization devices endpoint with
 * the device ID appended, after placing JSON, bearer-token and language headers on the shared
 * CommunicationManager instance. The reply is parsed into a plain Response whose status comes from
 * the transport. A refused connection yields a Response carrying only the no-internet status code;
 * any other exception is printed, and send returns null.
 */
package com.fenmevex.sdk.apis.ras;

import com.fenmevex.sdk.Constants;
import com.google.gson.Gson;
import com.fenmevex.sdk.GoSignPreferences;
import com.fenmevex.sdk.apis.Request;
import com.fenmevex.sdk.apis.Response;
import com.fenmevex.sdk.managers.CommunicationManager;

import java.net.ConnectException;
import java.util.HashMap;

public class DeleteDevice extends Request {

    private String deviceID;

    public DeleteDevice(String deviceID) {
        this.deviceID = deviceID;
    }

    @Override
    public Response send() {
        Response response = null;

        try {
            String url = GoSignPreferences.getUrl() + "/v1/authorization/" + "devices/" +
                    deviceID;

            HashMap<String, String> header = new HashMap<>();
            header.put("Content-Type", "application/json");
            header.put("Accept", "application/json");
            header.put("Authorization", "Bearer " + GoSignPreferences.getUserAccessToken());
            header.put("accept-language", GoSignPreferences.getLanguage());
            CommunicationManager.getInstance().setHeaders(header);

            // Sent with an empty string as the body, where cancelling a request passes null.
            Response serverResponse = CommunicationManager.getInstance().sendDeleteRequest(url, "");

            response = parseResponse(serverResponse);
        } catch (ConnectException ce) {
            ce.printStackTrace();

            // This catch has to stay above the general Exception catch, because Java rejects a
            // subclass catch placed after its superclass. Callers can tell being offline, which
            // gives this status code, from other failures, which give null.
            response = new Response();
            response.setStatusCode(Constants.STATUS_CODE_NO_INTERNET);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return response;
    }

    @Override
    public Response parseResponse(Response response) {

        Response responseObject = new Response();

        try {

            if(response != null && response.getJsonResponse() != null && !response.getJsonResponse().isEmpty()) {
                Gson gson = new Gson();
                responseObject = gson.fromJson( response.getJsonResponse(), Response.class);
            }
            // The transport status overrides any status in the body. A null response throws here,
            // so the blank Response comes back without a status.
            responseObject.setStatusCode(response.getStatusCode());
            responseObject.setStatusMessage(response.getStatusMessage());

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return responseObject;
    }
}
