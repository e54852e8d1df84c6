/*
 * Fetches the email address of the logged-in user with one request per sendRequest call. The reply
 * updates the shared AppData action and token. On success the email is kept; on failure the reply
 * goes to ErrorResponse, and the outcome can be read through isSuccess.
 */
package cz.nordevio.fio.api;

import cz.nordevio.framework.exception.ApplicationException;
import cz.nordevio.framework.net.WebClient;

import java.util.HashMap;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

public class GetUserEmail {
	private final String ACTION = "get-user-email";
	private ErrorResponse errorResponse = ErrorResponse.getInstance();
	private Vector<String[]> metadata = new Vector<String[]>();
	private HashMap<String, Object> requestMap = new HashMap<String, Object>();
	private JSONObject json;
	
	private String action;
	private String token;
	/**
	 * Holds the result of AppData.isSuccess() from the most recent sendRequest; it is false before
	 * any call.
	 */
	private boolean success;
	private String appVersion;
	private String email;

	public GetUserEmail(String appVersion) {
		this.appVersion = appVersion;
	}

	public void sendRequest(String token) throws ApplicationException, JSONException {
		metadata.add(new String[]{"action", ACTION});
		metadata.add(new String[]{"token", token});
		metadata.add(new String[]{"app", appVersion});
		json = Request.createRequest(metadata, requestMap, null);
		String response = WebClient.sendRequest("https://api.broker.example/smartbroker/", json);
		
		json = new JSONObject(response);
		AppData.setAction(json.getJSONObject("metadata").getString("action"));
		// The token from the reply replaces the one in AppData, whether the call succeeded or not.
		AppData.setToken(Request.getToken(json));
		if (AppData.isSuccess()) {
			success = true;
			// Reads the email field inside the response object through the Request helper.
			email = Request.getStringValue(json, "response", "email");

		}
		else {
			// After a failure, email keeps whatever an earlier successful call stored.
			success = false;
			errorResponse.setError(json);
		}
	}
	
	public String getAction() {
		return this.action;
	}
	
	public String getToken() {
		return this.token;
	}
	
	public String getEmail() {
		return this.email;
	}
	
	public boolean isSuccess() {
		return this.success;
	}

}
