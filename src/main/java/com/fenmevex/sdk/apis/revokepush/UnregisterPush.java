package com.fenmevex.sdk.apis.revokepush;

import com.fenmevex.sdk.Constants;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.fenmevex.sdk.GoSignPreferences;
import com.fenmevex.sdk.apis.Request;
import com.fenmevex.sdk.apis.Response;
import com.fenmevex.sdk.managers.CommunicationManager;
import com.fenmevex.sdk.utils.Utils;

import java.util.HashMap;

/**
 * Class representing the Unregister Push Request
 * <p>
 * This class is responsible for removing a device token from push notifications on the server
 * </p>
 */
public class UnregisterPush extends Request {

    private String deviceToken;
    /**
     * Null means the stored user token is used when the request is sent.
     */
    private String userAccessToken = null;

    public UnregisterPush(String deviceToken) {
        this.deviceToken = deviceToken;
    }

    @Override
    public Response send() {
        Response result = null;
        try {
            JsonObject body = new JsonObject();
            String resurl;

            HashMap<String, String> mapHeaders = new HashMap<>();
            mapHeaders.put("Content-Type", "application/json");
            mapHeaders.put("Accept", "application/json");

            // An empty token also falls back to the stored one, and the fallback is written into
            // this field.
            if (userAccessToken == null || userAccessToken.isEmpty()) {
                userAccessToken = GoSignPreferences.getUserAccessToken();
            }

            mapHeaders.put("Authorization", "Bearer " + userAccessToken);
            mapHeaders.put("accept-language", GoSignPreferences.getLanguage());

            CommunicationManager.getInstance().setHeaders(mapHeaders);

            // newer servers take the device token in the path instead of the body
            if (Utils.getServerVersionADSS() >= Constants.ServerVersions.SERVER_VERSION_63) {
                resurl = GoSignPreferences.getUrl() + "/v1/authorization/push/notification/" + deviceToken;

            } else {
                resurl = GoSignPreferences.getUrl() + "/v1/authorization/push/notification";
                body.addProperty("device_token", deviceToken);
            }

            Response response = CommunicationManager.getInstance().sendDeleteRequest(resurl, body.toString());
            result = parseResponse(response);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    @Override
    public Response parseResponse(Response response) {
        // Used when the body is empty, which this endpoint returns, so status code and message
        // still reach the caller.
        Response unregisterPushResponse = new Response();
        try {
            if (response != null && response.getJsonResponse() != null && !response.getJsonResponse().isEmpty()) {
                Gson gson = new Gson();
                unregisterPushResponse = gson.fromJson(response.getJsonResponse(), Response.class);
            }
            // response code should be set in response to identify call result
            // this is required because json is returned empty
            unregisterPushResponse.setStatusCode(response.getStatusCode());
            unregisterPushResponse.setStatusMessage(response.getStatusMessage());

        } catch (Exception ignored) {
            // A body that is not JSON still passes on the status.
            if (response != null) {
                unregisterPushResponse.setStatusCode(response.getStatusCode());
                unregisterPushResponse.setStatusMessage(response.getStatusMessage());
            }
        }

        return unregisterPushResponse;
    }

    public void setUserAccessToken(String userAccessToken) {
        this.userAccessToken = userAccessToken;
    }
}
