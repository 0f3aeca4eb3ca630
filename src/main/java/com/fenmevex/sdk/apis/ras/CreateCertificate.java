/*
 * Asks the server to create a certificate. send serializes the held CreateCertificateRequest with
 * Gson as the POST body for the authorization certificate endpoint, after setting JSON and
 * bearer-token headers on the shared CommunicationManager instance. Unlike most calls here, it
 * sends no accept-language header. The reply goes through parseResponse and comes back as a
 * CreateCertificateResponse; any exception in send is printed, and send returns null.
 */
package com.fenmevex.sdk.apis.ras;

import com.google.gson.Gson;
import com.fenmevex.sdk.GoSignPreferences;
import com.fenmevex.sdk.apis.Request;
import com.fenmevex.sdk.apis.Response;
import com.fenmevex.sdk.apis.ras.requests.CreateCertificateRequest;
import com.fenmevex.sdk.apis.ras.responses.CreateCertificateResponse;
import com.fenmevex.sdk.managers.CommunicationManager;

import java.util.HashMap;

public class CreateCertificate extends Request {

    private CreateCertificateRequest request;


    public CreateCertificate(CreateCertificateRequest request) {
        super(null);
        this.request = request;
    }

    @Override
    public Response send() {

        Response response = null;

        try {

            String url = GoSignPreferences.getUrl() + "/v1/authorization/" + "certificate";

            HashMap<String, String> header = new HashMap<>();
            header.put("Content-Type", "application/json");
            header.put("Accept", "application/json");
            header.put("Authorization", "Bearer " + GoSignPreferences.getUserAccessToken());
            CommunicationManager.getInstance().setHeaders(header);

            Gson gson = new Gson();
            String postParam = gson.toJson(request);

            Response serverResponse = CommunicationManager.getInstance().sendPostRequest(url, postParam);

            response = parseResponse(serverResponse);

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return response;
    }

    @Override
    public Response parseResponse(Response response) {

        // Starts as an empty CreateCertificateResponse, so an empty body still returns a typed
        // object that carries the transport status.
        CreateCertificateResponse responseObject = new CreateCertificateResponse();

        try {

            if(response != null && response.getJsonResponse() != null && !response.getJsonResponse().isEmpty()) {

                Gson gson = new Gson();
                responseObject = gson.fromJson(response.getJsonResponse(),
                        CreateCertificateResponse.class);
            }
            // Exceptions here are dropped without a trace. Malformed JSON leaves the empty default
            // with no status, and a null response makes this line throw, which gives the same
            // result.
            responseObject.setStatusCode(response.getStatusCode());
            responseObject.setStatusMessage(response.getStatusMessage());
        } catch (Exception ignored) {
        }

        return responseObject;
    }
}
