/*
 * Builds one "add-alarm-rate" request from the alarm's parameters, posts it, and turns the reply
 * into a success flag plus lists of error and warning descriptions. sendRequest first fills
 * metadata with the action, token and app version, fills requestMap with the alarm fields, and
 * lets Request.createRequest build the JSON. It then records the reply's action and token in
 * AppData before anything else. AppData.setAction decides success from that action, so an "error"
 * reply goes to ErrorResponse and leaves success null and both lists empty.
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
 * Adds a rate alarm with "add-alarm-rate". Without the execute flag the server only validates the
 * alarm; with it the alarm is created.
 */
public class AddAlarmRate {

	private final String ACTION = "add-alarm-rate";
	private Boolean success;
	private JSONObject json;
	private JSONArray jsonArrayErrors, jsonArrayWarnings;
	private ArrayList<Errors> errorsList;
	private ArrayList<Warnings> warningList;
	private ErrorResponse errorResponse;
	private Vector<String[]> metadata;
	private HashMap<String, Object> requestMap;
	private String appVersion;

	public AddAlarmRate(final String appVersion) {
		// metadata, requestMap and both result lists are created once here and never cleared, so a
		// second sendRequest on the same instance appends to whatever the first one left.
		errorsList = new ArrayList<AddAlarmRate.Errors>();
		warningList = new ArrayList<AddAlarmRate.Warnings>();
		errorResponse = ErrorResponse.getInstance();
		metadata = new Vector<String[]>();
		requestMap = new HashMap<String, Object>();
		this.appVersion = appVersion;
	}

	public void sendRequest(String token, String ticker, Integer market,
			String dateFrom, String dateTo, Integer contactType, String contact,
			Integer alarmType, Double value, boolean execute)
			throws ApplicationException, JSONException {
		metadata.add(new String[] { "action", ACTION });
		metadata.add(new String[] { "token", token });
		metadata.add(new String[] { "app", appVersion });

		requestMap.put("ticker", ticker);
		requestMap.put("market", market);
		requestMap.put("dateFrom", dateFrom);
		requestMap.put("dateTo", dateTo);
		requestMap.put("contactType", contactType);
		requestMap.put("contact", contact);
		requestMap.put("alarmType", alarmType);
		requestMap.put("value", value);
		requestMap.put("execute", execute);

		json = Request.createRequest(metadata, requestMap, null);
		String response = WebClient.sendRequest("https://trading.example/api/", json);
		json = new JSONObject(response);
		// The token is stored even when the reply is an error, because this runs before the
		// success check; setAction is what makes AppData.isSuccess() reflect this reply rather
		// than an earlier one.
		AppData.setAction(json.getJSONObject("metadata").getString("action"));
		AppData.setToken(Request.getToken(json));
		if (AppData.isSuccess()) {
			success = Request.getBooleanValue(json, "response", "success");
			// Both arrays are required in a non-error reply: getJSONArray throws JSONException if
			// either key is missing, and that exception leaves sendRequest.
			jsonArrayErrors = json.getJSONObject("response").getJSONArray("errors");
			jsonArrayWarnings = json.getJSONObject("response").getJSONArray("warnings");
			for (int i = 0; i < jsonArrayErrors.length(); i++) {
				Errors errors = new Errors();
				// json is reused as a cursor over the array items, so after the loops it no longer
				// holds the whole reply.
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
