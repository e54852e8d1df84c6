/*
 * Sends a message with subject, description and email under the fio-service action, plus token and
 * app version as metadata. The reply's action and token are stored in AppData, and when
 * AppData.isSuccess() holds, the reply's response.success becomes this object's success flag.
 * Otherwise the shared ErrorResponse records the error in AppData and success keeps its earlier
 * value.
 */
package cz.nordevio.fio.api;

import cz.nordevio.framework.exception.ApplicationException;
import cz.nordevio.framework.net.WebClient;

import java.util.HashMap;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class for Fio Service API request.
 */
public class FioService {

	/**
	 * Variables.
	 */
	private String action, token;
	/**
	 * Primitive flag starting false and changed only by a successful reply or setSuccess, so a
	 * failed reply on a fresh instance reads as false.
	 */
	private boolean success;
	final private String ACTION = "fio-service";
	private JSONObject json;
	private Vector<String[]> metadata;
	private HashMap<String, Object> requestMap;
	private JSONArray jsonArray;
	private ErrorResponse errorResponse;
	private String appVersion;

	public FioService(String appVersion) {
		success = false;
		errorResponse = ErrorResponse.getInstance();
		metadata = new Vector<String[]>();
		requestMap = new HashMap<String, Object>();
		this.appVersion = appVersion;
	}

	public void sendRequest(String token, String subject, String description, String email) throws ApplicationException, JSONException {
		// Metadata and body are added to on each call and never cleared, so a repeated call
		// resends the earlier pairs.
		metadata.add(new String[]{"action", ACTION});
		metadata.add(new String[]{"token", token});
		metadata.add(new String[] { "app", this.appVersion });
		
		requestMap.put("subject", subject);
		requestMap.put("description", description);
		requestMap.put("email", email);
		
		json = Request.createRequest(metadata, requestMap, null);
		String response = WebClient.sendRequest("https://www.tordara.cz/smartbroker/", json);
		json = new JSONObject(response);
		AppData.setAction(json.getJSONObject("metadata").getString("action"));
		AppData.setToken(Request.getToken(json));
		if (AppData.isSuccess()) {
			// getBoolean throws JSONException when response.success is missing or not readable as
			// a boolean, leaving success unchanged.
			success = json.getJSONObject("response").getBoolean("success");
		}else {
			errorResponse.setError(json);
		}
	}
	
	public String getAction() {
		return action;
	}

	public String getToken() {
		return token;
	}

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}
	
}
