/*
 * Fetches the next page of a portfolio's orders, continuing after a given lastId, and merges it
 * into the orders cache that ListOrders uses. sendRequestCache first loads the stored list from
 * AppPreferences, then sendRequest appends the newly parsed orders to it. A successful non-empty
 * result is written back and sets ListOrders.cached to true. The response's lastId is kept for the
 * following page, and its hasNext flag goes into the static ListOrders.Orders field.
 */
package cz.nordevio.fio.api;

import android.annotation.SuppressLint;

import cz.nordevio.fio.AppPreferences;
import cz.nordevio.framework.exception.ApplicationException;
import cz.nordevio.framework.net.WebClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ParserError")
public class ListOrdersNext {
	
	private final String ACTION = "list-orders-next";
	private JSONObject json;
	private String action;
	private String token;
	private JSONArray jsonArray;
	private ArrayList<ListOrders.Orders> nextOrdersList = new ArrayList<>();
	private ErrorResponse errorResponse = ErrorResponse.getInstance();
	private Vector<String[]> metadata = new Vector<String[]>();
	private HashMap<String, Object> requestMap = new HashMap<String, Object>();
	private Long lastId;
	private String appVersion;

	public ListOrdersNext(String appVersion) {
		this.appVersion = appVersion;
	}

	/**
	 * Clears ListOrders.cached before requesting. This method requests from the server whatever
	 * the flag's value.
	 */
	public void sendRequestCacheReset(Long portfolioId, Long lastId, int count,
			String token) throws ApplicationException, JSONException {
		ListOrders.cached = false;
		sendRequestCache(portfolioId, lastId, count, token);
	}

	public void sendRequestCache(Long portfolioId, Long lastId, int count,
			String token) throws ApplicationException, JSONException {

		// The stored earlier pages are loaded before the request so the new page is appended after
		// them. For example, 20 stored orders plus a page of 20 gives 40 saved.
		String s = AppPreferences.getListOrders();
		nextOrdersList = (ArrayList<ListOrders.Orders>) AppPreferences.deserializeBase64(s);

		sendRequest(portfolioId, lastId, count, token);

		// nextOrdersList includes the earlier cached orders, so the list is written back even when
		// the new page is empty, as long as earlier orders exist.
		if (AppData.isSuccess() && nextOrdersList.size() > 0) {
			String serialized = AppPreferences.serializeBase64(nextOrdersList);

			AppPreferences.setListOrders(serialized);
			ListOrders.cached = true;
		}

	}

	public void sendRequest(Long portfolioId, Long lastId, int count, String token)
			throws ApplicationException, JSONException {
		metadata.add(new String[] { "action", ACTION });
		metadata.add(new String[] { "token", token });
		metadata.add(new String[] { "app", appVersion });

		requestMap.put("portfolioId", portfolioId);
		// lastId comes from the previous page's response and tells the server where to continue.
		requestMap.put("lastId", lastId);
		requestMap.put("count", count);
		json = Request.createRequest(metadata, requestMap, null);
		String jsonTxt = WebClient.sendRequest(
				"https://www.tordara.cz/smartbroker/", json);
		json = new JSONObject(jsonTxt);
		AppData.setAction(json.getJSONObject("metadata").getString("action"));
		AppData.setToken(Request.getToken(json));

		if (AppData.isSuccess()) {
			// this.lastId is the value to use for the next call; it differs from the lastId
			// parameter just sent.
			this.lastId = Request.getLongValue(json, "response", "lastId");
			jsonArray = json.getJSONObject("response").getJSONArray("orders");
			ListOrders.Orders.setHasNext(Request.getBooleanValue(json, "response",
					"hasNext"));
			for (int i = 0; i < jsonArray.length(); i++) {
				ListOrders.Orders orders = new ListOrders.Orders();

				json = jsonArray.getJSONObject(i);
				orders.setOrderId(Request.getLongValue(json, "orderId"));
				orders.setTicker(Request.getStringValue(json, "ticker"));
				orders.setName(Request.getStringValue(json, "name"));
				orders.setDirection(Request.getStringValue(json, "direction"));
				orders.setDesiredAmount(Request
						.getDoubleValue(json, "desiredAmount"));
				orders.setSatisfiedAmount(Request.getDoubleValue(json,
						"satisfiedAmount"));
				orders.setDate(Request.getStringValue(json, "date"));
				orders.setMarket(Request.getStringValue(json, "market"));
				orders.setPrice(Request.getDoubleValue(json, "price"));
				orders.setCurrency(Request.getStringValue(json, "currency"));
				orders.setState(Request.getIntegerValue(json, "state"));
				orders.setUserIdent(Request.getStringValue(json, "userIdent"));

				nextOrdersList.add(orders);
			}
		} else {
			errorResponse.setError(json);
		}

	}

	public String getAction() {
		return action;
	}

	public String getToken() {
		return token;
	}

	/**
	 * Returns the live list, holding the cached orders plus every page this instance has appended.
	 */
	public ArrayList<ListOrders.Orders> getNextOrdersList() {
		return nextOrdersList;
	}

	public Long getLastId() {
		return lastId;
	}

}
