/*
 * Submits execution of an order under the execute-order action, sending orderId, eventId and a PIN
 * with the token and app version. The reply's action and token go to AppData, then
 * AppData.isSuccess() decides whether the body is parsed. On success it reads the reply's own
 * success flag and orderId and collects the description of each entry in response.errors and
 * response.warnings into two lists. Otherwise the shared ErrorResponse copies the error into
 * AppData.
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

public class ExecuteDirectOrder {

	@SuppressWarnings("unused")
	private String action, token;
	/**
	 * Null until a successful reply is parsed; it holds response.success, which is separate from
	 * the AppData.isSuccess check that decides whether the body is read at all.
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

	public ExecuteDirectOrder(String appVersion) {
		errorsList = new ArrayList<Errors>();
		warningList = new ArrayList<Warnings>();
		errorResponse = ErrorResponse.getInstance();
		metadata = new Vector<String[]>();
		requestMap = new HashMap<String, Object>();
		this.appVersion = appVersion;
	}

	public void sendRequest(String token, Long orderId, Long eventId,
			String pinCode) throws ApplicationException, JSONException {
		// metadata, requestMap and both lists are never cleared, so a second call on one instance
		// resends old pairs and appends to old entries.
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
		AppData.setAction(json.getJSONObject("metadata").getString("action"));
		AppData.setToken(Request.getToken(json));
		if (AppData.isSuccess()) {
			this.success = Request.getBooleanValue(json, "response", "success");
			this.orderId = Request.getLongValue(json, "response", "orderId");
			// Both arrays are fetched before either loop because the loops reassign json to each
			// element; if either array is missing, getJSONArray throws JSONException after success
			// and orderId are already set, with both lists still empty.
			jsonArrayErrors = json.getJSONObject("response")
					.getJSONArray("errors");
			jsonArrayWarnings = json.getJSONObject("response").getJSONArray(
					"warnings");
			// Only the description of each entry is kept, in reply order.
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
			// On failure success and orderId stay as they were, null for a fresh instance, and
			// ErrorResponse stores response.invoker, type and message with null or 0 for missing
			// ones.
			errorResponse.setError(json);
		}
	}

	public ArrayList<Errors> getErrorsList() {
		return errorsList;
	}

	public ArrayList<Warnings> getWarningList() {
		return warningList;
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

}
