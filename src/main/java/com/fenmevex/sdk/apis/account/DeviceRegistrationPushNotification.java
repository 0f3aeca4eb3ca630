/*
 * Registers a device token for push notifications by posting it, with an os_type of ANDROID, under
 * the stored user access token. send builds the headers and JSON body and hands the headers to the
 * shared CommunicationManager, since the post call itself takes only the url and body. It then
 * posts and passes the raw reply through parseResponse, which copies the reply's status onto a
 * Response parsed from its body.
 */
package com.fenmevex.sdk.apis.account;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.fenmevex.sdk.GoSignPreferences;
import com.fenmevex.sdk.apis.Request;
import com.fenmevex.sdk.apis.Response;
import com.fenmevex.sdk.managers.CommunicationManager;

import java.util.HashMap;
import java.util.Map;

public class DeviceRegistrationPushNotification extends Request {
	private String deviceToken;

	@Override
	public Response send() {
		// Stays null if anything in the try block throws, so callers get null rather than a
		// response on any failure.
		Response response = null;
		try {
			String url = GoSignPreferences.getUrl() + "/v1/authorization/push/notification";
			Map<String, String> headers = new HashMap<String, String>();
			headers.put("Content-Type", "application/json");
			headers.put("Accept", "application/json");
			headers.put("Authorization", "Bearer " + GoSignPreferences.getUserAccessToken());
			headers.put("accept-language", GoSignPreferences.getLanguage());
			CommunicationManager.getInstance().setHeaders(headers);
			JsonObject requestBody = new JsonObject();
			requestBody.addProperty("device_token", deviceToken);
			requestBody.addProperty("os_type", "ANDROID");

			Response jsonResponse = CommunicationManager.getInstance().sendPostRequest(url, requestBody.toString());
			response = parseResponse(jsonResponse);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return response;
	}
	@Override
	public Response parseResponse(Response response) {
		// Starts as an empty Response so a missing or empty body still yields an object carrying
		// the status; if the reply itself is null, the status copy throws and the catch returns
		// this empty Response unchanged.
		Response r = new Response();
		try {
			if (response != null && response.getJsonResponse() != null && !response.getJsonResponse().isEmpty())
				r = new Gson().fromJson(response.getJsonResponse(), Response.class);
			r.setStatusCode(response.getStatusCode());
			r.setStatusMessage(response.getStatusMessage());
		} catch (Exception e) {}
		return r;
	}

	/**
	 * Returns the device token to be registered.
	 */
	public String getDeviceToken() {
		return this.deviceToken;
	}
	/**
	 * Creates a request registering the device for push notifications.
	 * @param deviceToken
	 *            the device token which you get after register with FireBase-Google.
	 */
	public DeviceRegistrationPushNotification(String deviceToken) {
		this.deviceToken = deviceToken;
	}

}
