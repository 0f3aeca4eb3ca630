/*
 * Lists the devices registered to the configured user. send issues a GET to the authorization
 * devices endpoint, passing the user ID as a query parameter. parseResponse accepts two body
 * shapes. A JSON array of device entries is stored as the device list, and a JSON object is parsed
 * directly as a GetRegisteredDevicesResponse. Any exception in send is printed, and send returns
 * null.
 */
package com.fenmevex.sdk.apis.ras;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.fenmevex.sdk.GoSignPreferences;
import com.fenmevex.sdk.apis.Request;
import com.fenmevex.sdk.apis.Response;
import com.fenmevex.sdk.apis.ras.responses.GetRegisteredDevicesResponse;
import com.fenmevex.sdk.managers.CommunicationManager;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GetRegisteredDevices extends Request{
    @Override
    public Response send() {

        Response response = null;

        try {
            String url = GoSignPreferences.getUrl() + "/v1/authorization/" + "devices"
                    + "?user_id=" + GoSignPreferences.getUserID();

            HashMap<String, String> header = new HashMap<>();
            header.put("Content-Type", "application/json");
            header.put("Accept", "application/json");
            // Authenticates with the client access token, where the other calls here send the user
            // access token.
            header.put("Authorization", "Bearer " + GoSignPreferences.getClientAccessToken());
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

        GetRegisteredDevicesResponse responseObject = new GetRegisteredDevicesResponse();

        if(response != null) {
            try {
                if(response.getJsonResponse() != null && !response.getJsonResponse().isEmpty()) {
                    Gson gson = new Gson();
                    // Throws when the body is not a JSON array, falling back to the object form below
                    GetRegisteredDevicesResponse.RegisteredDevices[] register = gson.fromJson(response.getJsonResponse(),
                            GetRegisteredDevicesResponse.RegisteredDevices[].class);

                    // The TypeToken keeps the element type at runtime, so Gson builds typed
                    // RegisteredDevices entries. Gson backs a List with an ArrayList, which is why
                    // the raw cast on the next line holds.
                    Type listType = new TypeToken<List<GetRegisteredDevicesResponse.RegisteredDevices>>() {}.getType();
                    responseObject.setRegisteredDevices((ArrayList) gson.fromJson(response.getJsonResponse(), listType));
                }
            } catch (Exception e) {
                // Object-shaped bodies, such as error payloads, land here; a malformed body throws
                // out of the method.
                responseObject = new Gson().fromJson( response.getJsonResponse(), GetRegisteredDevicesResponse.class);
            }
            // Runs after either branch, so both the array form and the object form carry the
            // transport status. An empty body skips parsing and keeps the default object, with
            // only the status set.
            responseObject.setStatusCode(response.getStatusCode());
            responseObject.setStatusMessage(response.getStatusMessage());
        }

        // Returns the empty default object when response is null, with no status set.
        return responseObject;
    }
}
