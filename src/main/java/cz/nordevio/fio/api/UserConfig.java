/*
 * Loads the user's session settings from the trading API. sendRequest sends only metadata with an
 * empty request object and, on success, reads the active and inactive timeouts and the read-only
 * and PIN flags from the response into fields that the getters return. The response's token and
 * action go to AppData, and failures go to the shared ErrorResponse.
 */
package cz.nordevio.fio.api;

import cz.nordevio.framework.exception.ApplicationException;
import cz.nordevio.framework.net.WebClient;

import java.util.HashMap;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

public class UserConfig {
	private final String ACTION = "user-config";
	
	private JSONObject json;
	
	private String appVersion;
	
	private String token;
	private String action;
	private Integer activeTimeout;
	private Integer inactiveTimeout;
	private Boolean readOnly;
	private Boolean pinRequired;
	
	private ErrorResponse errorResponse;
	
	/**
	 * Appended to on each call; the newest token wins when createRequest puts the entries in
	 * order, and requestMap stays empty.
	 */
	private Vector<String[]> metadata = new Vector<String[]>();
	private HashMap<String, Object> requestMap = new HashMap<String, Object>();
	
	public UserConfig(String app){
		errorResponse = ErrorResponse.getInstance();
		appVersion = app;
	}
	
	public void sendRequest(String token) throws ApplicationException, JSONException {
		//calling web services		
		metadata.add(new String[] {"action", ACTION});
		metadata.add(new String[] {"token", token });
		metadata.add(new String[] {"app", appVersion });
				
		json = Request.createRequest(metadata, requestMap, null);
		
		// sending request and storing response
		String response=WebClient.sendRequest("https://trading.example/api/", json);
		
		// setting json from response
		json= new JSONObject(response);
		
		// setting parameters of response to singleton AppData
		AppData.setAction(json.getJSONObject(Request.METADATA).getString("action"));
		AppData.setToken(Request.getToken(json));
		
		if(AppData.isSuccess())
		{
			// Each key must be present in response or JSONException is thrown, leaving the earlier
			// fields already set; JSON null gives null, so the getters may return null even after
			// success.
			activeTimeout = Request.getIntegerValue(json, Request.RESPONSE, "activeTimeout");
			inactiveTimeout = Request.getIntegerValue(json, Request.RESPONSE, "inactiveTimeout");
			readOnly = Request.getBooleanValue(json, Request.RESPONSE, "readOnly");
			pinRequired = Request.getBooleanValue(json, Request.RESPONSE, "pinRequired");
		}
		else // set parameters of error response to AppData
		{
			errorResponse.setError(json);
		}
	}
	public String getAction() {
		return action;
	}
	
	public String getToken() {
		return token;
	}
	
	public Integer getActiveTimeout() {
		return activeTimeout;
	}
	
	public Integer getInactiveTimeout() {
		return inactiveTimeout;
	}
	
	public Boolean getReadOnly() {
		return readOnly;
	}
	
	public Boolean getPinRequired() {
		return pinRequired;
	}

}
