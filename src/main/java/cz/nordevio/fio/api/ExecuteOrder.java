/*
 * Executes an order under the execute-order action, posting orderId, eventId and a PIN along with
 * the token and app version. After storing the reply's action and token in AppData, it uses
 * AppData.isSuccess() to choose between parsing the body and handing the reply to the shared
 * ErrorResponse. A parsed body yields the reply's success flag, its orderId, and two lists of
 * descriptions taken from response.errors and response.warnings. Results are read through the
 * getters after sendRequest returns.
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

public class ExecuteOrder {

	private String action, token;
	/**
	 * Boolean object: null until a successful reply supplies response.success, which can be false
	 * even when AppData.isSuccess passed.
	 */
	private Boolean success;
	private Long orderId;
	final private String ACTION = "execute-order";
	private JSONObject json;
	private JSONArray jsonArrayErrors, jsonArrayWarnings;
	private ArrayList<Errors> errorsList;
	private ArrayList<Warnings> warningList;
	private Vector<String[]> metadata;
	private HashMap<String, Object> requestMap;
	private ErrorResponse errorResponse;
	private String appVersion;

	public ExecuteOrder(String appVersion) {
		errorsList = new ArrayList<Errors>();
		warningList = new ArrayList<Warnings>();
		errorResponse = ErrorResponse.getInstance();
		metadata = new Vector<String[]>();
		requestMap = new HashMap<String, Object>();
		this.appVersion = appVersion;
	}

	public void sendRequest(String token, Long orderId, Long eventId,
			String pinCode) throws ApplicationException, JSONException {
		// Each call appends three more metadata pairs; nothing clears them, so one instance should
		// carry one request.
		metadata.add(new String[] { "action", ACTION });
		metadata.add(new String[] { "token", token });
		metadata.add(new String[] { "app", this.appVersion });

		requestMap.put("orderId", orderId);
		requestMap.put("eventId", eventId);
		requestMap.put("pinCode", pinCode);

		// the request carries the PIN, so it is not printed
		json = Request.createRequest(metadata, requestMap, null);
		String response = WebClient.sendRequest("https://www.tordara.cz/smartbroker/", json);
		json = new JSONObject(response);
		// A reply without a metadata object throws JSONException here, leaving AppData unchanged.
		AppData.setAction(json.getJSONObject("metadata").getString("action"));
		AppData.setToken(Request.getToken(json));
		if (AppData.isSuccess()) {
			this.success = Request.getBooleanValue(json, "response", "success");
			this.orderId = Request.getLongValue(json, "response", "orderId");
			// The arrays are read up front since the loops overwrite json with each element; a
			// missing array throws JSONException once success and orderId are already set.
			jsonArrayErrors = json.getJSONObject("response")
					.getJSONArray("errors");
			jsonArrayWarnings = json.getJSONObject("response").getJSONArray(
					"warnings");
			// Each element contributes only its description; an empty array leaves its list empty.
			for (int i = 0; i < jsonArrayErrors.length(); i++) {
				Errors errors = new Errors();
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
			// ErrorResponse reads invoker, type and message from the reply's response object,
			// falling back to null or 0 when one is absent.
			errorResponse.setError(json);
		}

	}

	public String getAction() {
		return action;
	}

	public String getToken() {
		return token;
	}

	public Boolean getSuccess() {
		return success;
	}

	public Long getOrderId() {
		return orderId;
	}

	public ArrayList<Errors> getErrorsList() {
		return errorsList;
	}

	public ArrayList<Warnings> getWarningList() {
		return warningList;
	}

}
