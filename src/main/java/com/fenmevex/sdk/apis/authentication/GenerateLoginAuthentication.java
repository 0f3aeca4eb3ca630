/*
 * Asks the server, under the client access token, to start login for a user id and turns the reply
 * into one of several response types. parseResponse picks the type. When the reply headers contain
 * an authentication_methods key, the body is read first as a QRAuthResponse to get its auth type,
 * then kept as is or re-parsed as an OTP or no-authentication response. Without that header it
 * falls back to OtpResponse. The status code and message are then copied onto whichever object
 * results.
 */
package com.fenmevex.sdk.apis.authentication;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.fenmevex.sdk.GoSignPreferences;
import com.fenmevex.sdk.apis.Request;
import com.fenmevex.sdk.apis.Response;
import com.fenmevex.sdk.apis.authentication.responses.NoneAuthResponse;
import com.fenmevex.sdk.apis.authentication.responses.OTPAuthResponse;
import com.fenmevex.sdk.apis.authentication.responses.OtpResponse;
import com.fenmevex.sdk.apis.authentication.responses.QRAuthResponse;
import com.fenmevex.sdk.managers.CommunicationManager;

import java.util.HashMap;
import java.util.Map;

/**
 * <b>GenerateLoginAuthentication</b>, this object requests the login
 * authentication for a user from GoSign server. Depending on the
 * authentication method returned, the response is a QR code, OTP or
 * no-authentication response.
 */
public class GenerateLoginAuthentication extends Request {
	/** the userID of the account which you register on GoSign system. */
	private String userID;

	@Override
	public Response send() {
		Response response = null;
		try {
			String url = GoSignPreferences.getUrl() + "/v1/user/enrol";
			Map<String, String> headers = new HashMap<String, String>();
			headers.put("Content-Type", "application/json");
			headers.put("Accept", "application/json");
			headers.put("Authorization", "Bearer " + GoSignPreferences.getClientAccessToken());
			headers.put("accept-language", GoSignPreferences.getLanguage());
			CommunicationManager.getInstance().setHeaders(headers);
			JsonObject requestBody = new JsonObject();
			requestBody.addProperty("user_id", userID);

			Response jsonResponse = CommunicationManager.getInstance().sendPostRequest(url, requestBody.toString());
			response = parseResponse(jsonResponse);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return response;
	}

	@Override
	public Response parseResponse(Response response) {
		// Remains null when the reply is null or the auth type matches none of the three values;
		// the status copy below then throws, the catch prints the exception, and null is returned.
		Response r = null;
		try{
			if(response.getResponseHeaders() != null && response.getResponseHeaders().containsKey("authentication_methods")) {
				QRAuthResponse firstQRResponse = new Gson().fromJson(response.getJsonResponse(), QRAuthResponse.class);
				// The QR parse doubles as a probe, so a QR_CODE reply needs no second parse; a
				// null auth type makes equals throw and ends in the catch with r still null.
				if(firstQRResponse.getAuthType().equals("QR_CODE")) {
					r = firstQRResponse;
				}else if(firstQRResponse.getAuthType().equals("OTP")){
					r = parseOTPAuthResponse(response);
				}else if (firstQRResponse.getAuthType().equals("NO_AUTHENTICATION")){
					r = parseNoneAuthResponse(response);
				}
			}else{
				r = parseOldResponse(response);
			}
			r.setStatusCode(response.getStatusCode());
			r.setStatusMessage(response.getStatusMessage());
		}catch (Exception e){
			e.printStackTrace();
		}
		return r;
	}

	/**
	 * Used for replies without the authentication_methods header, and returns null for a missing
	 * or empty body.
	 */
	private OtpResponse parseOldResponse(Response response){
		OtpResponse r = null;
		if (response != null && response.getJsonResponse() != null && !response.getJsonResponse().isEmpty())
			r = new Gson().fromJson(response.getJsonResponse(), OtpResponse.class);
		return r;
	}

	private NoneAuthResponse parseNoneAuthResponse(Response response){
		NoneAuthResponse r = null;
		if (response != null && response.getJsonResponse() != null && !response.getJsonResponse().isEmpty()){
			r = new Gson().fromJson(response.getJsonResponse(), NoneAuthResponse.class);
			// The reply's status code is also written onto the nested token info, in addition to
			// the outer status that parseResponse sets.
			r.getTokenInfo().setStatusCode(response.getStatusCode());
		}
		return r;
	}

	private OTPAuthResponse parseOTPAuthResponse(Response response){
		OTPAuthResponse r = null;
		if (response != null && response.getJsonResponse() != null && !response.getJsonResponse().isEmpty()) {
			r = new Gson().fromJson(response.getJsonResponse(), OTPAuthResponse.class);
		}
		return r;
	}


	/**
	 * Creates a login authentication request for the given user.
	 * 
	 * @param userID
	 */
	public GenerateLoginAuthentication(String userID) {
		this.userID = userID;
	}
}
