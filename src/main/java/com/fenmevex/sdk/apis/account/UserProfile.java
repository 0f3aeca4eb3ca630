/*
 * Fetches the user's profile with a GET under the stored user access token and turns the reply
 * into a UserProfileResponse. send sets the headers on the shared CommunicationManager, sends the
 * request and feeds the raw reply to parseResponse.
 */
package com.fenmevex.sdk.apis.account;

import com.google.gson.Gson;
import com.fenmevex.sdk.GoSignPreferences;
import com.fenmevex.sdk.apis.Request;
import com.fenmevex.sdk.apis.Response;
import com.fenmevex.sdk.apis.account.response.UserProfileResponse;
import com.fenmevex.sdk.managers.CommunicationManager;

import java.util.HashMap;
import java.util.Map;

public class UserProfile extends Request {

	@Override
	public Response send() {
		Response response = null;
		try {
			String url = GoSignPreferences.getUrl() + "/v1/users/profile";
			Map<String, String> headers = new HashMap<String, String>();
			headers.put("Content-Type", "application/json");
			headers.put("Accept", "application/json");
			headers.put("Authorization", "Bearer " + GoSignPreferences.getUserAccessToken());
			headers.put("accept-language", GoSignPreferences.getLanguage());
			CommunicationManager.getInstance().setHeaders(headers);

			Response jsonResponse = CommunicationManager.getInstance().sendGetRequest(url);
			response = parseResponse(jsonResponse);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return response;
	}

	@Override
	public Response parseResponse(Response response) {
		// Starts as an empty UserProfileResponse so a missing body still returns that type with
		// the status copied; a null reply leaves it without a status, because the copy then throws
		// and the exception is swallowed.
		UserProfileResponse r = new UserProfileResponse();
		try {
			if (response != null && response.getJsonResponse() != null && !response.getJsonResponse().isEmpty())
				r = new Gson().fromJson(response.getJsonResponse(), UserProfileResponse.class);
			r.setStatusCode(response.getStatusCode());
			r.setStatusMessage(response.getStatusMessage());
		} catch (Exception e) {
		}
		return r;
	}
}
