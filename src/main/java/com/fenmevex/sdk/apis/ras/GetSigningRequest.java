/*
 * Fetches the pending authorization requests. send issues a GET to the authorization request
 * endpoint with only the bearer-token and language headers. parseResponse maps the body to a
 * GetAuthorizedSigningResponse. Any exception in send is printed, and send returns null.
 */
package com.fenmevex.sdk.apis.ras;

import com.google.gson.Gson;
import com.fenmevex.sdk.GoSignPreferences;
import com.fenmevex.sdk.apis.Request;
import com.fenmevex.sdk.apis.Response;
import com.fenmevex.sdk.apis.ras.responses.GetAuthorizedSigningResponse;
import com.fenmevex.sdk.managers.CommunicationManager;

import java.util.HashMap;

public class GetSigningRequest extends Request {
    @Override
    public Response send() {

        Response response = null;

        try {

            String url = GoSignPreferences.getUrl() + "/v1/authorization/" + "request";

            HashMap<String, String> header = new HashMap<>();
            header.put("Authorization", "Bearer " + GoSignPreferences.getUserAccessToken());
            header.put("accept-language", GoSignPreferences.getLanguage());
            CommunicationManager.getInstance().setHeaders(header);

            Response serverResponse = CommunicationManager.getInstance().sendGetRequest(url);

            response = parseResponse(serverResponse);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return response;
    }

    @Override
    public Response parseResponse(Response response) {

        // Empty default, so an empty body still returns a typed object that carries the status.
        GetAuthorizedSigningResponse responseObject = new GetAuthorizedSigningResponse();

        try {

            if(response != null && response.getJsonResponse() != null && !response.getJsonResponse().isEmpty()) {

                Gson gson = new Gson();
                responseObject = gson.fromJson(response.getJsonResponse(), GetAuthorizedSigningResponse.class);
            }
            responseObject.setStatusCode(response.getStatusCode());
            responseObject.setStatusMessage(response.getStatusMessage());
        } catch (Exception ex) {

            ex.printStackTrace();
            // Malformed JSON keeps the empty default with the status code but no message. With a
            // null response, this line throws a second time and leaves parseResponse; send's catch
            // prints it, and send returns null.
            responseObject.setStatusCode(response.getStatusCode());
        }

        return responseObject;
    }
}
