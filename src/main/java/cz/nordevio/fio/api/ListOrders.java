/*
 * Fetches the first page of orders for a portfolio and keeps it in a cache shared with
 * ListOrdersNext. sendRequest builds metadata and parameters, sends them through WebClient, and
 * stores the response action and token in AppData. On success it records lastId and the hasNext
 * flag and parses each order into an Orders object appended to ordersList. While the static cached
 * flag is set, sendRequestCache skips the network and reads a Base64-serialized list from
 * AppPreferences; otherwise it requests fresh data and writes it back. ListOrdersNext appends
 * later pages to the same stored list and sets the same flag, so the cache holds every page loaded
 * so far.
 */
package cz.nordevio.fio.api;

import android.annotation.SuppressLint;

import cz.nordevio.fio.AppPreferences;
import cz.nordevio.framework.exception.ApplicationException;
import cz.nordevio.framework.net.WebClient;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ParserError")
public class ListOrders {
	
	public static boolean hasNext = true;
	private final String ACTION = "list-orders";
	private JSONObject json;
	private String action;
	private String token;
	private JSONArray jsonArray;
	private ArrayList<Orders> ordersList = new ArrayList<>();
	private ErrorResponse errorResponse = ErrorResponse.getInstance();
	private Vector<String[]> metadata = new Vector<String[]>();
	private HashMap<String, Object> requestMap = new HashMap<String, Object>();
	private Long lastId;
	private String appVersion;
	/**
	 * Static, so it is shared by every ListOrders instance and by ListOrdersNext, which also sets
	 * and clears it.
	 */
	public static boolean cached = false;

	public ListOrders(String appVersion) {
		this.appVersion = appVersion;
	}

	/**
	 * Clears the flag first to force a network request; a successful non-empty result refills the
	 * cache.
	 */
	public void sendRequestCacheReset(Long portfolioId, int count, String token)
			throws ApplicationException, JSONException {
		cached = false;
		sendRequestCache(portfolioId, count, token);
	}

	public void sendRequestCache(Long portfolioId, int count, String token)
			throws ApplicationException, JSONException {
		// This path does not contact the server, so AppData's action, token and success state stay
		// as the previous call left them.
		if (cached) {
			String s = AppPreferences.getListOrders();
			ordersList = (ArrayList<Orders>) AppPreferences.deserializeBase64(s);
		} else {
			// Cleared first because sendRequest only appends to ordersList.
			ordersList.clear();
			sendRequest(portfolioId, count, token);

			// A failure or an empty result leaves cached false and the stored list untouched, so
			// the next call asks the server again.
			if (AppData.isSuccess() && ordersList.size() > 0) {
				String serialized = AppPreferences.serializeBase64(ordersList);

				AppPreferences.setListOrders(serialized);
				cached = true;
			}
		}
	}

	public void sendRequest(Long portfolioId, int count, String token)
			throws ApplicationException, JSONException {
		metadata.add(new String[] { "action", ACTION });
		metadata.add(new String[] { "token", token });
		metadata.add(new String[] { "app", appVersion });

		requestMap.put("portfolioId", portfolioId);
		requestMap.put("count", count);
		// This request needs no nested arrays, so null is passed for the array parameter.
		json = Request.createRequest(metadata, requestMap, null);
		String jsonTxt = WebClient.sendRequest(
				"https://www.tordara.cz/smartbroker/", json);
		json = new JSONObject(jsonTxt);
		AppData.setAction(json.getJSONObject("metadata").getString("action"));
		AppData.setToken(Request.getToken(json));

		if (AppData.isSuccess()) {
			// ListOrdersNext sends this lastId to fetch the following page.
			lastId = Request.getLongValue(json, "response", "lastId");
			jsonArray = json.getJSONObject("response").getJSONArray("orders");
			// Stored in a static field of Orders, so a single flag serves all pages. Each
			// successful first-page or next-page request overwrites it.
			Orders.setHasNext(Request.getBooleanValue(json, "response", "hasNext"));
			for (int i = 0; i < jsonArray.length(); i++) {
				Orders orders = new Orders();

				// json is reassigned to the current element, so the full response is no longer
				// reachable after the loop.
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

				ordersList.add(orders);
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
	 * Returns the live list, not a copy; a later sendRequestCache replaces or clears it.
	 */
	public ArrayList<Orders> getOrdersList() {
		return ordersList;
	}

	/**
	 * Serializable so that lists of orders can be stored as Base64 in AppPreferences. The static
	 * hasNext is not part of the serialized state.
	 */
	public static class Orders implements Serializable {
		private Long orderId;
		private String ticker;
		public String name;
		private String direction;
		private Double desiredAmount;
		private Double satisfiedAmount;
		private String date;
		private String market;
		private Double price;
		private String currency;
		private Integer state;
		private String userIdent;
		/**
		 * Static, so there is one value shared by all orders rather than one per order.
		 */
		private static boolean hasNext;
		public Long getOrderId() {
			return orderId;
		}

		public void setOrderId(Long orderId) {
			this.orderId = orderId;
		}

		public String getTicker() {
			return ticker;
		}

		public void setTicker(String ticker) {
			this.ticker = ticker;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getDirection() {
			return direction;
		}

		public void setDirection(String direction) {
			this.direction = direction;
		}

		public Double getDesiredAmount() {
			return desiredAmount;
		}

		public void setDesiredAmount(Double desiredAmount) {
			this.desiredAmount = desiredAmount;
		}

		public Double getSatisfiedAmount() {
			return satisfiedAmount;
		}

		public void setSatisfiedAmount(Double satisfiedAmount) {
			this.satisfiedAmount = satisfiedAmount;
		}

		public String getDate() {
			return date;
		}

		public void setDate(String date) {
			this.date = date;
		}

		public String getMarket() {
			return market;
		}

		public void setMarket(String market) {
			this.market = market;
		}

		public Double getPrice() {
			return price;
		}

		public void setPrice(Double price) {
			this.price = price;
		}

		public String getCurrency() {
			return currency;
		}

		public void setCurrency(String currency) {
			this.currency = currency;
		}

		public Integer getState() {
			return state;
		}

		public void setState(Integer state) {
			this.state = state;
		}

		public String getUserIdent() {
			return userIdent;
		}

		public void setUserIdent(String userIdent) {
			this.userIdent = userIdent;
		}

		public static boolean isHasNext() {
			return hasNext;
		}

		public static void setHasNext(boolean hasNext) {
			Orders.hasNext = hasNext;
		}

	}

	public Long getLastId() {
		return lastId;
	}

}
