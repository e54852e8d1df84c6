/*
 * Fetches the detail of a trade for a given portfolio and order. sendRequest sends action, token
 * and app version as metadata with portfolioId and orderId as the body, and records the reply's
 * action and token in AppData. When AppData.isSuccess() holds, it reads response.orderId and turns
 * each element of response.items into an Items entry of label, value and type. Otherwise the
 * shared ErrorResponse copies the error into AppData. Results are read through getOrderId and
 * getItemsList once sendRequest returns.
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
 * Class for Detail Trade API request.
 */
public class DetailTrade {

	/**
	 * Variables.
	 */
	private String action, token;
	/**
	 * Taken from the reply's response.orderId on success, not from the argument; null on a fresh
	 * instance after a failed reply.
	 */
	private Long orderId;
	private String ticker, direction, market, securityName, note, tradeTime, currency;
	private Double tradeVolume, chargeVolume, securityCount, securityPrice,
			totalVolume;
	final private String ACTION = "detail-trade";
	private JSONObject json;
	private JSONArray jsonArrayItems;
	private ArrayList<Items> itemsList;
	private Vector<String[]> metadata;
	private HashMap<String, Object> requestMap;
	private ErrorResponse errorResponse;
	private String appVersion;

	/**
	 * Constructor.
	 */
	public DetailTrade(String appVersion) {
		itemsList = new ArrayList<DetailTrade.Items>();
		errorResponse = ErrorResponse.getInstance();
		metadata = new Vector<String[]>();
		requestMap = new HashMap<String, Object>();
		this.appVersion = appVersion;
	}

	/**
	 * Request for send.
	 * 
	 * @param token
	 * @param portfolioId
	 * @param orderId
	 * @throws JSONException
	 * @throws ApplicationException
	 */
	public void sendRequest(String token, Long portfolioId, Long orderId)
			throws JSONException, ApplicationException {
		// Nothing here resets metadata, requestMap or itemsList, so each call adds to what an
		// earlier call on this instance left behind.
		metadata.add(new String[] { "action", ACTION });
		metadata.add(new String[] { "token", token });
		metadata.add(new String[] { "app", this.appVersion });

		requestMap.put("portfolioId", portfolioId);
		requestMap.put("orderId", orderId);

		json = Request.createRequest(metadata, requestMap, null);
		String response = WebClient.sendRequest("https://www.tordara.cz/smartbroker/", json);
		json = new JSONObject(response);
		// A reply lacking a metadata object throws JSONException here, before AppData is updated.
		AppData.setAction(json.getJSONObject("metadata").getString("action"));
		AppData.setToken(Request.getToken(json));
		if (AppData.isSuccess()) {
			// orderId and the items array are read first because the loop below overwrites json
			// with each element; after the loop json is the last item.
			this.orderId = Request.getLongValue(json, "response", "orderId");
			jsonArrayItems = json.getJSONObject("response").getJSONArray(
					"items");

			// An empty items array leaves itemsList empty, while a missing one has already thrown
			// JSONException at getJSONArray.
			for (int i = 0; i < jsonArrayItems.length(); i++) {
				Items items = new Items();
				json = jsonArrayItems.getJSONObject(i);
				items.setLabel(Request.getStringValue(json, "label"));
				items.setValue(Request.getStringValue(json, "value"));
				items.setType(Request.getIntegerValue(json, "type"));
				itemsList.add(items);
			}
		} else {
			// json is still the whole reply here, so ErrorResponse finds invoker, type and message
			// under its response object.
			errorResponse.setError(json);
		}
	}

	public ArrayList<Items> getItemsList() {
		return itemsList;
	}

	public String getAction() {
		return action;
	}

	public String getToken() {
		return token;
	}

	public Long getOrderId() {
		return orderId;
	}

	/**
	 * Non-static inner class, so each entry holds a reference to its DetailTrade; sendRequest
	 * fills one per element of response.items.
	 */
	public class Items {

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
