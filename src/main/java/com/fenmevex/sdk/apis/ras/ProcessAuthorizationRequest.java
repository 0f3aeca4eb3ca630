/*
 * Answers one authorization request. send PUTs a JSON object with a single request field to the
 * authorization request endpoint for requestId, after placing JSON, bearer-token and language
 * headers on the shared CommunicationManager instance. parseResponse maps the body to a plain
 * Response and copies the transport status onto it. A socket timeout is turned into the inherited
 * timeOutResponse; any other exception is printed, and send returns null.
 */
package com.fenmevex.sdk.apis.ras;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.fenmevex.sdk.GoSignPreferences;
import com.fenmevex.sdk.apis.Request;
import com.fenmevex.sdk.apis.Response;
import com.fenmevex.sdk.managers.CommunicationManager;

import java.net.SocketTimeoutException;
import java.util.HashMap;

public class ProcessAuthorizationRequest extends Request {

    private String request;
    private String requestId;

    /**
     * Takes the request ID first and the request value second. Both are Strings, so swapped
     * arguments still compile.
     */
    public ProcessAuthorizationRequest(String requestId, String request) {
        super(null);

        this.request = request;
        this.requestId = requestId;
    }

    public String getRequestId() {
        return requestId;
    }

    @Override
    public Response send() {

        Response response = null;

        try {

            String url = GoSignPreferences.getUrl() + "/v1/authorization/" + "request/" +
                    requestId;

            HashMap<String, String> header = new HashMap<>();
            header.put("Content-Type", "application/json");
            header.put("Accept", "application/json");
            header.put("Authorization", "Bearer " + GoSignPreferences.getUserAccessToken());
            header.put("accept-language", GoSignPreferences.getLanguage());
            CommunicationManager.getInstance().setHeaders(header);

            // Building the body with JsonObject lets Gson escape the string, so quotes or
            // backslashes in the value cannot break the JSON.
            JsonObject postParam = new JsonObject();
            postParam.addProperty("request", request);

            Response serverResponse = CommunicationManager.getInstance().sendPutRequest(url, postParam.toString());

            response = parseResponse(serverResponse);

        } catch (SocketTimeoutException se) {
            response = timeOutResponse();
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
                responseObject = gson.fromJson(response.getJsonResponse(), Response.class);
            }
            // A null response throws here. The catch then skips the status copy, so an empty
            // Response comes back without a status.
            responseObject.setStatusCode(response.getStatusCode());
            responseObject.setStatusMessage(response.getStatusMessage());
        } catch (Exception ignored) {
            // A body that is not JSON still passes on the status.
            if (response != null) {
                responseObject.setStatusCode(response.getStatusCode());
                responseObject.setStatusMessage(response.getStatusMessage());
            }
        }

        return responseObject;
    }
}
