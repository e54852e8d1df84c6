/*
 * Fetches the detail of one order. sendRequest builds an envelope from three metadata pairs
 * (action, token, app version) and an orderId body through Request.createRequest, posts it with
 * WebClient and parses the reply. The reply's action and token are stored in AppData before
 * AppData.isSuccess() picks the branch. On success each element of response.items becomes a Detail
 * appended to orderDetailList, read afterwards through getOrderDetailList; otherwise the shared
 * ErrorResponse copies the error into AppData.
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

public class DetailOrder {

	@SuppressWarnings("unused")
	private String action, token;
	final private String ACTION = "detail-order";
	private JSONObject json;
	private JSONArray jsonArray;
	private ArrayList<Detail> orderDetailList;
	private Vector<String[]> metadata;
	private HashMap<String, Object> requestMap;
	private ErrorResponse errorResponse;
	private String appVersion;

	public DetailOrder(String appVersion) {
		orderDetailList = new ArrayList<DetailOrder.Detail>();
		metadata = new Vector<String[]>();
		requestMap = new HashMap<String, Object>();
		errorResponse = ErrorResponse.getInstance();
		this.appVersion = appVersion;
	}

	public void sendRequest(Long orderId, String token)
			throws ApplicationException, JSONException {
		// metadata and requestMap are only added to and never cleared, so use one instance per
		// request; a second call would send six metadata pairs and append to the same
		// orderDetailList.
		metadata.add(new String[] { "action", ACTION });
		metadata.add(new String[] { "token", token });
		metadata.add(new String[] { "app", this.appVersion });

		requestMap.put("orderId", orderId);

		json = Request.createRequest(metadata, requestMap, null);
		String response = WebClient.sendRequest("https://www.tordara.cz/smartbroker/", json);
		json = new JSONObject(response);
		// A reply without a metadata object makes getJSONObject throw JSONException here, before
		// AppData or the list is touched.
		AppData.setAction(json.getJSONObject("metadata").getString("action"));
		AppData.setToken(Request.getToken(json));
		if (AppData.isSuccess()) {
			jsonArray = json.getJSONObject("response").getJSONArray("items");
			for (int i = 0; i < jsonArray.length(); i++) {
				Detail details = new Detail();
				// json is reassigned to each item, so after the loop it holds the last item rather
				// than the whole reply.
				json = jsonArray.getJSONObject(i);
				details.setLabel(Request.getStringValue(json, "label"));
				details.setValue(Request.getStringValue(json, "value"));
				details.setType(Request.getIntegerValue(json, "type"));
				System.out.println("added");
				orderDetailList.add(details);
			}
		} else {
			// Here json is still the whole reply, whose response object is where ErrorResponse
			// reads invoker, type and message.
			errorResponse.setError(json);
		}

	}

	public String getAction() {
		return action;
	}

	public String getToken() {
		return token;
	}

	public ArrayList<Detail> getOrderDetailList() {
		return orderDetailList;
	}

	public class Detail {

		private String label;
		private String value;
		private Integer type;

		public String getLabel() {
			return label;
		}

		public void setLabel(String label) {
			this.label = label;
		}

		public String getValue() {
			return value;
		}

		public void setValue(String value) {
			this.value = value;
		}

		public Integer getType() {
			return type;
		}

		public void setType(Integer type) {
			this.type = type;
		}
	}

}
