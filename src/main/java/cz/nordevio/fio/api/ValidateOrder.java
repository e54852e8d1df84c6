/*
 * Sends an order form for validation and collects the server's verdict, the order and event ids,
 * and its error and warning messages. The action name is fixed per instance by the constructor, so
 * a subclass such as ValidateDirectOrder reuses the whole flow with another action. sendRequest
 * places the form fields under "fields" in requestArray and leaves requestMap empty. It stores the
 * reply's action and token in AppData. On success it reads valid, orderId and eventId and turns
 * each entry of the errors and warnings arrays into an Errors or Warnings object with its
 * description; otherwise it hands the reply to ErrorResponse.
 */
package cz.nordevio.fio.api;

import android.util.Pair;

import cz.nordevio.framework.exception.ApplicationException;
import cz.nordevio.framework.net.WebClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Validates an order form with "validate-order"; the returned order and event ids are then sent
 * to ExecuteOrder.
 */
public class ValidateOrder {

	private Boolean valid;
	private Long orderId, eventId;
	final private String ACTION;
	private JSONObject json;
	private JSONArray jsonArrayErrors, jsonArrayWarnings;
	private ArrayList<Errors> errorsList;
	private ArrayList<Warnings> warningList;
	private Vector<String[]> metadata;
	private HashMap<String, Object> requestMap;
	private HashMap<String, ArrayList<ArrayList<Pair<String, Object>>>> requestArray;
	private ErrorResponse errorResponse;
	private String appVersion;

	public ValidateOrder(String appVersion) {
		this(appVersion, "validate-order");
	}

	/**
	 * Protected, so only subclasses and code in this package choose another action; the public
	 * constructor always uses "validate-order".
	 */
	protected ValidateOrder(String appVersion, String action) {
		ACTION = action;
		errorsList = new ArrayList<Errors>();
		warningList = new ArrayList<Warnings>();
		errorResponse = ErrorResponse.getInstance();
		metadata = new Vector<String[]>();
		requestMap = new HashMap<String, Object>();
		requestArray = new HashMap<String, ArrayList<ArrayList<Pair<String, Object>>>>();
		this.appVersion = appVersion;
	}

	/**
	 * Each inner list of params is one {"id", "value"} object of the "fields" array.
	 */
	public void sendRequest(String token, ArrayList<ArrayList<Pair<String, Object>>> params)
			throws ApplicationException, JSONException {
		metadata.add(new String[] { "action", ACTION });
		metadata.add(new String[] { "token", token });
		metadata.add(new String[] { "app", this.appVersion });

		requestArray.put("fields", params);

		json = Request.createRequest(metadata, requestMap, requestArray);
		String response = WebClient.sendRequest("https://www.tordara.cz/smartbroker/", json);
		json = new JSONObject(response);
		AppData.setAction(json.getJSONObject("metadata").getString("action"));
		AppData.setToken(Request.getToken(json));
		if (AppData.isSuccess()) {
			this.valid = Request.getBooleanValue(json, "response", "valid");
			this.orderId = Request.getLongValue(json, "response", "orderId");
			this.eventId = Request.getLongValue(json, "response", "eventId");
			// getJSONArray throws JSONException if "errors" or "warnings" is missing, so a
			// successful reply must contain both, even when they are empty.
			jsonArrayErrors = json.getJSONObject("response")
					.getJSONArray("errors");
			jsonArrayWarnings = json.getJSONObject("response").getJSONArray(
					"warnings");
			for (int i = 0; i < jsonArrayErrors.length(); i++) {
				Errors errors = new Errors();
				// json is overwritten with each array entry, so after the loops it no longer holds
				// the whole reply.
				json = jsonArrayErrors.getJSONObject(i);
				errors.setDescription(Request.getStringValue(json,
						"description"));
				// errorsList and warningList are created once in the constructor and never
				// cleared, so a second call appends its entries after the first call's entries.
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
			// On failure, valid, orderId and eventId stay null on a new object and both lists stay
			// empty.
			errorResponse.setError(json);
		}
	}

	public Boolean getValid() {
		return valid;
	}

	public Long getOrderId() {
		return orderId;
	}

	public Long getEventId() {
		return eventId;
	}

	/**
	 * Returns the internal list itself, so the caller's changes affect this object.
	 */
	public ArrayList<Errors> getErrorsList() {
		return errorsList;
	}

	public ArrayList<Warnings> getWarningList() {
		return warningList;
	}

}
