/*
 * Sends one "add-alarm-trade" request that ties an alarm to an order id and a contact, then reads
 * the reply into a success flag and error and warning descriptions. sendRequest fills metadata
 * with the action, token and app version, puts the alarm fields in requestMap, and hands both to
 * Request.createRequest. The reply's action and token are written to AppData first. An "error"
 * action sends the whole reply to ErrorResponse; otherwise both arrays are read, and a missing one
 * makes getJSONArray throw JSONException.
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
 * Adds a trade alarm, fired when the given order is executed, with "add-alarm-trade". Without the
 * execute flag the server only validates the alarm; with it the alarm is created.
 */
public class AddAlarmTrade {

	private final String ACTION = "add-alarm-trade";
	private Boolean success;
	private JSONObject json;
	private JSONArray jsonArrayErrors, jsonArrayWarnings;
	private ArrayList<Errors> errorsList;
	private ArrayList<Warnings> warningList;
	private ErrorResponse errorResponse;
	private Vector<String[]> metadata;
	private HashMap<String, Object> requestMap;
	private String appVersion;

	public AddAlarmTrade(final String appVersion) {
		// Created once per instance and never emptied, so repeated sendRequest calls on one object
		// keep adding metadata entries and list items.
		errorsList = new ArrayList<AddAlarmTrade.Errors>();
		warningList = new ArrayList<AddAlarmTrade.Warnings>();
		errorResponse = ErrorResponse.getInstance();
		metadata = new Vector<String[]>();
		requestMap = new HashMap<String, Object>();
		this.appVersion = appVersion;
	}

	/**
	 * A null orderId is left out of the request.
	 */
	public void sendRequest(String token, Long orderId, Integer contactType,
			String contact, boolean execute) throws ApplicationException, JSONException {
		metadata.add(new String[] { "action", ACTION });
		metadata.add(new String[] { "token", token });
		metadata.add(new String[] { "app", appVersion });

		requestMap.put("orderId", orderId);
		requestMap.put("contactType", contactType);
		requestMap.put("contact", contact);
		// execute is a primitive and can't be null, unlike the boxed fields put above.
		requestMap.put("execute", execute);

		json = Request.createRequest(metadata, requestMap, null);
		String response = WebClient.sendRequest("https://trading.example/api/", json);
		json = new JSONObject(response);
		AppData.setAction(json.getJSONObject("metadata").getString("action"));
		AppData.setToken(Request.getToken(json));
		if (AppData.isSuccess()) {
			// success stays null after an error reply, since only this branch assigns it.
			success = Request.getBooleanValue(json, "response", "success");
			jsonArrayErrors = json.getJSONObject("response").getJSONArray("errors");
			jsonArrayWarnings = json.getJSONObject("response").getJSONArray("warnings");
			for (int i = 0; i < jsonArrayErrors.length(); i++) {
				Errors errors = new Errors();
				json = jsonArrayErrors.getJSONObject(i);
				errors.setDescription(Request.getStringValue(json, "description"));
				errorsList.add(errors);
			}
			for (int i = 0; i < jsonArrayWarnings.length(); i++) {
				Warnings warnings = new Warnings();
				json = jsonArrayWarnings.getJSONObject(i);
				warnings.setDescription(Request.getStringValue(json, "description"));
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

	public class Errors extends cz.nordevio.fio.api.Errors {
	}

	public class Warnings extends cz.nordevio.fio.api.Warnings {
	}

}
