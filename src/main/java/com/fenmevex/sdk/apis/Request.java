package com.fenmevex.sdk.apis;

import android.content.Context;

import com.fenmevex.sdk.Constants;

/**
 * <b>Request</b>, described as a operating which send to server to excute an action in server side and receive
 *  response from GoSign server.
 * This is the based class for all requests.
 */
public abstract class Request {
	/**
	 * Not used by any request shown here; subclasses build their bodies from their own fields.
	 */
	protected String packageID;
	
	public String getPackageID() {
		return packageID;
	}

	public void setPackageID(String packageID) {
		this.packageID = packageID;
	}
	/**
	 * Firing the request to GoSign server.
	 * @return {@link Response}
	 */
	public abstract Response send();
	/** 
	 * Parse the response.
	 * 
	 * @param r information to be parsed.
	 * @return response after parsed.
	 */
	public abstract Response parseResponse(Response r);
	/** 
	 * return the timeout response object.
	 * @return the timeout response object.
	 */
	public Response timeOutResponse() {
		// Status 504 marks a timeout; the body and message stay at whatever a new Response holds,
		// so callers should check the status code.
		Response response = new Response();
		response.setStatusCode(Constants.STATUS_CODE_REQUEST_TIMEOUT);
		return response;
	}
	/** The user android activity which invoke the request.  */
	protected Context activity;
	/**
	 * Main constructor for initialize request.
	 * @param packageID
	 */
	public Request(String packageID) {
		this.packageID = packageID;
	}
	/**
	 * Default constructor
	 */
	public Request() {
	}
}
