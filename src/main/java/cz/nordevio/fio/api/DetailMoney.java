/*
 * Fetches the money figures for one currency of a portfolio: the currency code and seven amounts.
 * sendRequest puts the action, token and app version into metadata and both ids into the request
 * body, then sends the request. It stores the reply's action and token in AppData before
 * AppData.isSuccess is asked. On success each amount is read from the "response" object; otherwise
 * the reply is handed to the shared ErrorResponse. The getters only return what the last
 * successful call stored.
 */
package cz.nordevio.fio.api;

import cz.nordevio.framework.exception.ApplicationException;
import cz.nordevio.framework.net.WebClient;

import java.util.HashMap;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the money detail of one currency of a portfolio with "detail-money".
 */
public class DetailMoney {

	final private String ACTION = "detail-money";
	private String currency;
	/**
	 * Every amount is a boxed Double that is null until a successful reply sets it. Unboxing one
	 * before then throws NullPointerException.
	 */
	private Double total;
	private Double buying;
	private Double selling;
	private Double buyingPower;
	private Double withdrawals;
	private Double buyingPower2;
	private Double shortPower;
	private JSONObject json;
	private Vector<String[]> metadata;
	private HashMap<String, Object> requestMap;
	private ErrorResponse errorResponse;
	private String appVersion;

	public DetailMoney(String appVersion) {
		metadata = new Vector<String[]>();
		requestMap = new HashMap<String, Object>();
		errorResponse = ErrorResponse.getInstance();
		this.appVersion = appVersion;
	}

	/**
	 * Both ids are sent as strings.
	 */
	public void sendRequest(String portfolioId, String token, String currencyId)
			throws ApplicationException, JSONException {
		metadata.add(new String[] { "action", ACTION });
		metadata.add(new String[] { "token", token });
		metadata.add(new String[] { "app", this.appVersion });

		requestMap.put("portfolioId", portfolioId);
		requestMap.put("currencyId", currencyId);

		json = Request.createRequest(metadata, requestMap, null);
		String response = WebClient.sendRequest("https://www.tordara.cz/smartbroker/", json);
		json = new JSONObject(response);
		// This line and the next must stay before the isSuccess check, so AppData holds this
		// reply's action when it is asked.
		AppData.setAction(json.getJSONObject("metadata").getString("action"));
		AppData.setToken(Request.getToken(json));
		if (AppData.isSuccess()) {
			currency = Request.getStringValue(json, "response", "currency");
			total = Request.getDoubleValue(json, "response", "total");
			buying = Request.getDoubleValue(json, "response", "buying");
			selling = Request.getDoubleValue(json, "response", "selling");
			buyingPower = Request.getDoubleValue(json, "response", "buyingPower");
			withdrawals = Request.getDoubleValue(json, "response", "withdrawals");
			buyingPower2 = Request.getDoubleValue(json, "response", "buyingPower2");
			shortPower = Request.getDoubleValue(json, "response", "shortPower");
		} else {
			// On failure the amounts keep their previous values, so a new object left after a
			// failed call returns null from every getter.
			errorResponse.setError(json);
		}
	}

	public String getCurrency() {
		return currency;
	}

	public Double getTotal() {
		return total;
	}

	public Double getBuying() {
		return buying;
	}

	public Double getSelling() {
		return selling;
	}

	public Double getBuyingPower() {
		return buyingPower;
	}

	public Double getWithdrawals() {
		return withdrawals;
	}

	public Double getBuyingPower2() {
		return buyingPower2;
	}

	public Double getShortPower() {
		return shortPower;
	}

}
