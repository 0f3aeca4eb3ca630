package com.fenmevex.apis;

import android.content.Context;

import com.fenmevex.sdk.apis.Response;

/**
 * Base for API calls. send performs the call and returns the parsed Response, and parseResponse
 * turns the JSON body into one.
 */
public abstract class Request {
	
	protected String packageID;

    protected Context activity;

	/**
	 * packageID stays null unless it is set later.
	 */
	protected Request() {}

	public String getPackageID() {
		return packageID;
	}

	public void setPackageID(String packageID) {
		this.packageID = packageID;
	}

	/**
	 * Returns parsed response
	 * @return response
	 */
	abstract public Response send();

	/**
	 * Returns parsed response
	 * @param responseJson json response
	 * @return response
	 */
	abstract public Response parseResponse(String responseJson);
	
	protected Request(String packageID) {
		this.packageID = packageID;
	}


}
