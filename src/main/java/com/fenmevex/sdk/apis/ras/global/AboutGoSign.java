package com.fenmevex.sdk.apis.ras.global;

import com.google.gson.Gson;
import com.fenmevex.sdk.GoSignPreferences;
import com.fenmevex.sdk.apis.Request;
import com.fenmevex.sdk.apis.Response;
import com.fenmevex.sdk.apis.ras.global.responses.AboutResponse;
import com.fenmevex.sdk.managers.CommunicationManager;

import java.util.HashMap;

/**
 * Class representing the GET about endpoint
 * <p>
 * This class is responsible for about request to server
 * </p>
 */
public class AboutGoSign extends Request {

    public AboutGoSign() {

    }

    @Override
    public Response send() {

        Response result = null;
        try {
            String reqURL = GoSignPreferences.getUrl() + "/v1/about";

            HashMap<String, String> mapHeaders = new HashMap<>();
            mapHeaders.put("Content-Type", "application/json");
            mapHeaders.put("Accept", "application/json");
            mapHeaders.put("Authorization", "Bearer " + GoSignPreferences.getClientAccessToken());
            mapHeaders.put("accept-language", GoSignPreferences.getLanguage());

            // Headers are set on the singleton rather than passed with the call, so this must run
            // before sendGetRequest.
            CommunicationManager.getInstance().setHeaders(mapHeaders);

            Response response = CommunicationManager.getInstance().sendGetRequest(reqURL);

            result = parseResponse(response);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    @Override
    public Response parseResponse(Response response) {
        // An empty AboutResponse is returned when the body is missing or empty, still with the
        // status code of the raw response.
        AboutResponse aboutResponse = new AboutResponse();
        try {
            // Gson is only given a non-empty body. A missing or blank body keeps the empty
            // AboutResponse built above.
            if (response != null && response.getJsonResponse() != null && !response.getJsonResponse().isEmpty()) {
                Gson gson = new Gson();
                aboutResponse = gson.fromJson(response.getJsonResponse(), AboutResponse.class);
            }
            // A null response makes this line throw. The catch below absorbs it, so the empty
            // object comes back with no status code set.
            aboutResponse.setStatusCode(response.getStatusCode());

        } catch (Exception e) {
            // Malformed JSON also lands here, before the status copy. The caller then gets an
            // empty AboutResponse without the status code.
            e.printStackTrace();
        }
        return aboutResponse;
    }
}
