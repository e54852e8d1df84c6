/*
 * Cancels the alarm alarmId within portfolioId through one "cancel-alarm" request, and keeps the
 * reply's success flag with its error and warning descriptions. The reply's action and token are
 * stored in AppData before success is checked; an error reply goes to ErrorResponse and leaves
 * success null. In a non-error reply both "errors" and "warnings" must be arrays, otherwise
 * getJSONArray throws JSONException.
 */
package cz.nordevio.fio.api;

import cz.nordevio.framework.exception.ApplicationException;
import cz.nordevio.framework.net.WebClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Cancels a rate or trade alarm of a portfolio with "cancel-alarm" and collects the server's
 * errors and warnings.
 */
public class CancelAlarm {

	private Boolean success;
	final private String ACTION = "cancel-alarm";
	private JSONObject json;
	private JSONArray jsonArrayErrors, jsonArrayWarnings;
	/**
	 * These lists hold the package-level Errors and Warnings types directly, whereas AddAlarmRate
	 * and AddAlarmTrade fill lists of their own inner subclasses.
	 */
	private ArrayList<Errors> errorsList;
	private ArrayList<Warnings> warningList;
	private Vector<String[]> metadata;
	private HashMap<String, Object> requestMap;
	private ErrorResponse errorResponse;
	private String appVersion;

	public CancelAlarm(String appVersion) {
		errorsList = new ArrayList<Errors>();
		warningList = new ArrayList<Warnings>();
		errorResponse = ErrorResponse.getInstance();
		metadata = new Vector<String[]>();
		requestMap = new HashMap<String, Object>();
		this.appVersion = appVersion;
	}

	/**
	 * alarmId and portfolioId are primitive longs and can't be null; they are boxed to Long when
	 * put in requestMap.
	 */
	public void sendRequest(String token, long alarmId, long portfolioId)
			throws ApplicationException, JSONException {
		metadata.add(new String[] { "action", ACTION });
		metadata.add(new String[] { "token", token });
		metadata.add(new String[] { "app", this.appVersion });

		requestMap.put("alarmId", alarmId);
		requestMap.put("portfolioId", portfolioId);

		json = Request.createRequest(metadata, requestMap, null);
		String response = WebClient.sendRequest("https://www.broker.example/service/", json);
		json = new JSONObject(response);
		AppData.setAction(json.getJSONObject("metadata").getString("action"));
		AppData.setToken(Request.getToken(json));
		if (AppData.isSuccess()) {
			this.success = Request.getBooleanValue(json, "response", "success");
			jsonArrayErrors = json.getJSONObject("response")
					.getJSONArray("errors");
			jsonArrayWarnings = json.getJSONObject("response").getJSONArray(
					"warnings");
			for (int i = 0; i < jsonArrayErrors.length(); i++) {
				Errors errors = new Errors();
				// json now walks the array items; both loops run zero times when the server
				// returns empty arrays.
				json = jsonArrayErrors.getJSONObject(i);
				errors.setDescription(Request.getStringValue(json,
						"description"));
				errorsList.add(errors);
			}
			for (int i = 0; i < jsonArrayWarnings.length(); i++) {
				Warnings warnings = new Warnings();
				json = jsonArrayWarnings.getJSONObject(i);
				warnings.setDescription(Request.getStringValue(json,
						"description"));
				warningList.add(warnings);
			}
		} else {
			errorResponse.setError(json);
		}
	}

	public Boolean getSuccess() {
		return success;
	}

	public ArrayList<Errors> getErrorsList() {
		return errorsList;
	}

	public ArrayList<Warnings> getWarningList() {
		return warningList;
	}

}
