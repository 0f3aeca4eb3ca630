/*
 * Submits a list of OTP entries for the stored user id to the OTP verify endpoint under the client
 * access token, and reads the reply as an AuthenticationResponse. send serialises the list with
 * Gson into an otp_info array and hands the headers to the shared CommunicationManager. It then
 * posts and runs the raw reply through parseResponse.
 */
package com.fenmevex.sdk.apis.authentication;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.fenmevex.sdk.GoSignPreferences;
import com.fenmevex.sdk.apis.Request;
import com.fenmevex.sdk.apis.Response;
import com.fenmevex.sdk.apis.authentication.responses.AuthenticationResponse;
import com.fenmevex.sdk.managers.CommunicationManager;
import com.fenmevex.sdk.models.OTPVerifyInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VerifyOTP extends Request {
    private List<OTPVerifyInfo> otpList;

    @Override
    public Response send() {
        Response response = null;
        try {
            String url = GoSignPreferences.getUrl() + "/v1/authentication/otp/verify";
            Map<String, String> headers = new HashMap<String, String>();
            headers.put("Content-Type", "application/json");
            headers.put("Accept", "application/json");
            headers.put("Authorization", "Bearer " + GoSignPreferences.getClientAccessToken());
            headers.put("accept-language",  GoSignPreferences.getLanguage());
            CommunicationManager.getInstance().setHeaders(headers);
            JsonObject requestBody = new JsonObject();
            Gson gson = new Gson();
            requestBody.addProperty("user_id", GoSignPreferences.getUserID());
            // The TypeToken passes Gson the full List<OTPVerifyInfo> type, which erasure would
            // otherwise hide at runtime, so the list is written as an array of those entries.
            requestBody.add("otp_info", gson.toJsonTree(otpList, new TypeToken<List<OTPVerifyInfo>>(){}.getType()));

            Response jsonResponse = CommunicationManager.getInstance().sendPostRequest(url, requestBody.toString());
            response = parseResponse(jsonResponse);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return response;
    }

    @Override
    public Response parseResponse(Response response) {
        // Starts null, so a missing or empty body, or a null reply, makes the status copy throw,
        // and the swallowed exception leaves null as the result.
        AuthenticationResponse r = null;
        try {
            if (response != null && response.getJsonResponse() != null && !response.getJsonResponse().isEmpty())
                r = new Gson().fromJson(response.getJsonResponse(), AuthenticationResponse.class);
            r.setStatusCode(response.getStatusCode());
            r.setStatusMessage(response.getStatusMessage());
        } catch (Exception e) {}

        return r;
    }

    public VerifyOTP(List<OTPVerifyInfo> otpList){
        this.otpList = otpList;
    }
}
