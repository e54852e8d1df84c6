/*
 * Requests a demo account for the given personal details and device id through one "create-demo"
 * request, and keeps the reply's success flag and description list. The metadata and the personal
 * fields go through Request.createRequest, and the reply's action and token are written to AppData
 * before success is checked. A non-error reply must contain a "descriptions" array, or
 * getJSONArray throws JSONException; an error reply goes to ErrorResponse and leaves success null.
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
 * Creates a demo account with "create-demo"; a refused request comes back as success false with
 * the server's descriptions.
 */
public class CreateDemo {

	private Boolean success;
	final private String ACTION = "create-demo";
	private JSONObject json;
	private JSONArray jsonArray;
	private ArrayList<Descriptions> descriptionsList;
	private Vector<String[]> metadata;
	private HashMap<String, Object> requestMap;
	private ErrorResponse errorResponse;
	private String appVersion;

	public CreateDemo(String appVersion) {
		descriptionsList = new ArrayList<CreateDemo.Descriptions>();
		errorResponse = ErrorResponse.getInstance();
		metadata = new Vector<String[]>();
		requestMap = new HashMap<String, Object>();
		this.appVersion = appVersion;
	}

	public void sendRequest(String token, String firstname, String surname,
			String address, String zipCode, String city, String email,
			String phone, String deviceId) throws ApplicationException, JSONException {
		metadata.add(new String[] { "action", ACTION });
		metadata.add(new String[] { "token", token });
		metadata.add(new String[] { "app", this.appVersion });

		// All eight fields are put even when null, since HashMap accepts null values.
		requestMap.put("firstname", firstname);
		requestMap.put("surname", surname);
		requestMap.put("address", address);
		requestMap.put("zipCode", zipCode);
		requestMap.put("city", city);
		requestMap.put("email", email);
		requestMap.put("phone", phone);
		requestMap.put("deviceId", deviceId);

		json = Request.createRequest(metadata, requestMap, null);
		String response = WebClient.sendRequest("https://www.tordara.cz/smartbroker/", json);
		json = new JSONObject(response);
		AppData.setAction(json.getJSONObject("metadata").getString("action"));
		// Because the reply's token is stored here, a later request reads it from
		// AppData.getToken(), which prefers LocalService when one is bound.
		AppData.setToken(Request.getToken(json));
		if (AppData.isSuccess()) {
			this.success = Request.getBooleanValue(json, "response", "success");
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

	public ArrayList<Descriptions> getDescriptionsList() {
		return descriptionsList;
	}

	/**
	 * Same shape as CancelOrder.Descriptions but a separate inner type, so the two lists aren't
	 * interchangeable.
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
