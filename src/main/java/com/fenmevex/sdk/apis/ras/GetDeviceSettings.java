/*
 * Fetches the current user's device settings. send issues a GET to the users profile device
 * settings endpoint, with JSON, bearer-token and language headers set on the shared
 * CommunicationManager instance. parseResponse then maps the body to a GetDeviceSettingsResponse,
 * copying the status code and message from the transport reply rather than the body. Any exception
 * in send is printed, and send returns null.
 */
package com.fenmevex.sdk.apis.ras;

import com.google.gson.Gson;
import com.fenmevex.sdk.GoSignPreferences;
import com.fenmevex.sdk.apis.Request;
import com.fenmevex.sdk.apis.Response;
import com.fenmevex.sdk.apis.ras.responses.GetDeviceSettingsResponse;
import com.fenmevex.sdk.managers.CommunicationManager;

import java.util.HashMap;

public class GetDeviceSettings extends Request {

    @Override
    public Response send() {

        GetDeviceSettingsResponse response = null;

        try {

            String url = GoSignPreferences.getUrl() + "/v1/users/profile/" +
                    "device/settings";

            HashMap<String, String> header = new HashMap<>();
            header.put("Content-Type", "application/json");
            header.put("Accept", "application/json");
            header.put("Authorization", "Bearer " + GoSignPreferences.getUserAccessToken());
            header.put("accept-language", GoSignPreferences.getLanguage());
            CommunicationManager.getInstance().setHeaders(header);

            Response serverResponse = CommunicationManager.getInstance().sendGetRequest(url);

            // The cast cannot fail, because parseResponse only ever returns a
            // GetDeviceSettingsResponse or null.
            response = (GetDeviceSettingsResponse) parseResponse(serverResponse);

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return response;
    }

    @Override
    public Response parseResponse(Response response) {

        GetDeviceSettingsResponse responseObject = null;

        try {

            if(response != null && response.getJsonResponse() != null && !response.getJsonResponse().isEmpty()) {

                Gson gson = new Gson();
                responseObject = gson.fromJson(response.getJsonResponse(),
                        GetDeviceSettingsResponse.class);
            } else {
                responseObject = new GetDeviceSettingsResponse();
            }
            // With a null response, the else branch builds an empty object, this line throws, and
            // the catch returns that object with no status set.
            responseObject.setStatusCode(response.getStatusCode());
            responseObject.setStatusMessage(response.getStatusMessage());
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return responseObject;
    }
}
