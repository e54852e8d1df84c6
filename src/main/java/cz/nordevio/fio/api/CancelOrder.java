/*
 * Cancels an active order by id through one "cancel-order" request that carries an optional note
 * and PIN, and keeps the reply's success flag with the server's descriptions. The reply's action
 * and token go to AppData first. Only a non-error reply sets success and reads the "descriptions"
 * array; an error reply is handed to ErrorResponse.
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
 * Cancels an active order with "cancel-order"; a failed cancel comes back as success false with
 * the server's descriptions.
 */
public class CancelOrder {

	private Boolean success;
	final private String ACTION = "cancel-order";
	private JSONObject json;
	private JSONArray jsonArray;
	private ArrayList<Descriptions> descriptionsList;
	private Vector<String[]> metadata;
	private HashMap<String, Object> requestMap;
	private ErrorResponse errorResponse;
	private String appVersion;

	public CancelOrder(String appVersion) {
		descriptionsList = new ArrayList<CancelOrder.Descriptions>();
		errorResponse = ErrorResponse.getInstance();
		metadata = new Vector<String[]>();
		requestMap = new HashMap<String, Object>();
		this.appVersion = appVersion;
	}

	/**
	 * A null pinCode (no PIN required) is left out of the request.
	 */
	public void sendRequest(long orderId, String token, String note,
			String pinCode) throws ApplicationException, JSONException {
		// orderId comes first and token second here, unlike most sibling requests, which take the
		// token first.
		metadata.add(new String[] { "action", ACTION });
		metadata.add(new String[] { "token", token });
		metadata.add(new String[] { "app", this.appVersion });

		requestMap.put("orderId", orderId);
		requestMap.put("note", note);
		requestMap.put("pinCode", pinCode);

		// the request carries the PIN, so it is not printed
		json = Request.createRequest(metadata, requestMap, null);
		String response = WebClient.sendRequest("https://www.tordara.cz/smartbroker/", json);
		json = new JSONObject(response);
		AppData.setAction(json.getJSONObject("metadata").getString("action"));
		AppData.setToken(Request.getToken(json));
		if (AppData.isSuccess()) {
			this.success = Request.getBooleanValue(json, "response", "success");
			// A non-error reply must contain "descriptions"; without it getJSONArray throws
			// JSONException.
			jsonArray = json.getJSONObject("response").getJSONArray("descriptions");
			for (int i = 0; i < jsonArray.length(); i++) {
				Descriptions descriptions = new Descriptions();
				json = jsonArray.getJSONObject(i);
				descriptions.setDescription(Request.getStringValue(json,
						"description"));
				descriptionsList.add(descriptions);
			}
		} else {
			errorResponse.setError(json);
		}
	}

	public Boolean getSuccess() {
		return success;
	}

	/**
	 * The list is never cleared, so it accumulates across calls on one instance.
	 */
	public ArrayList<Descriptions> getDescriptionsList() {
		return descriptionsList;
	}

	/**
	 * An inner, non-static class, so each Descriptions is created through a CancelOrder instance,
	 * as sendRequest does.
	 */
	public class Descriptions {

		private String description;

		public String getDescription() {
			return description;
		}

		public void setDescription(String description) {
			this.description = description;
		}
	}

}
