/*
 * Registers a device id for a username by posting one "add-device-id" request, and keeps only the
 * reply's success flag. The reply's action and token go to AppData first; an "error" action hands
 * the reply to ErrorResponse and leaves success null.
 */
package cz.nordevio.fio.api;

import cz.nordevio.framework.exception.ApplicationException;
import cz.nordevio.framework.net.WebClient;

import java.util.HashMap;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers this device (IMEI) for a user with "add-device-id". Unlike its siblings it takes no
 * app version in the constructor and sends AppData.appVersion.
 */
public class AddDeviceId {

	final private String ACTION = "add-device-id";
	private Boolean success;
	private JSONObject json;
	private Vector<String[]> metadata;
	private HashMap<String, Object> requestMap;
	private ErrorResponse errorResponse;

	public AddDeviceId() {
		errorResponse = ErrorResponse.getInstance();
		metadata = new Vector<String[]>();
		requestMap = new HashMap<String, Object>();
	}

	/**
	 * A null memo is left out of the request.
	 */
	public void sendRequest(String username, String deviceId, String memo, String token)
			throws ApplicationException, JSONException {
		// The token is the last parameter here, after username, deviceId and memo, unlike the
		// token-first order of most sibling requests.
		metadata.add(new String[] { "action", ACTION });
		metadata.add(new String[] { "token", token });
		metadata.add(new String[] { "app", AppData.appVersion });

		requestMap.put("username", username);
		requestMap.put("deviceId", deviceId);
		requestMap.put("memo", memo);

		json = Request.createRequest(metadata, requestMap, null);
		String response = WebClient.sendRequest("https://www.tordara.cz/smartbroker/", json);
		json = new JSONObject(response);
		AppData.setAction(json.getJSONObject("metadata").getString("action"));
		AppData.setToken(Request.getToken(json));
		if (AppData.isSuccess()) {
			success = Request.getBooleanValue(json, "response", "success");
		} else {
			errorResponse.setError(json);
		}
	}

	/**
	 * Returns null until a non-error reply has been read; the name differs from the getSuccess of
	 * the sibling classes.
	 */
	public Boolean isSuccess() {
		return success;
	}

}
