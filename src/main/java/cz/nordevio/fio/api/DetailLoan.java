/*
 * Fetches the loan of one currency in a portfolio through a "detail-loan" request. It exposes the
 * loan type, provider, currency, next refresh date and six amounts through getters. sendRequest
 * posts the portfolio and currency ids and stores the reply's action and token in AppData. On a
 * non-error reply it reads every value from the reply's "response" object; an error reply goes to
 * ErrorResponse.
 */
package cz.nordevio.fio.api;

import cz.nordevio.framework.exception.ApplicationException;
import cz.nordevio.framework.net.WebClient;

import java.util.HashMap;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the loan detail of one currency of a portfolio with "detail-loan".
 */
public class DetailLoan {

	final private String ACTION = "detail-loan";
	/**
	 * All result fields start null and are set only by a non-error reply; an error reply leaves
	 * the values of any earlier call in place.
	 */
	private String loanType;
	private String provider;
	private String currency;
	private String nextRefreshDate;
	private Double limit;
	private Double draw;
	private Double shortPosition;
	private Double liabilityAmount;
	private Double liabilityRequested;
	private Double liabilityPercentage;
	private JSONObject json;
	private Vector<String[]> metadata;
	private HashMap<String, Object> requestMap;
	private ErrorResponse errorResponse;
	private String appVersion;

	public DetailLoan(String appVersion) {
		metadata = new Vector<String[]>();
		requestMap = new HashMap<String, Object>();
		errorResponse = ErrorResponse.getInstance();
		this.appVersion = appVersion;
	}

	/**
	 * token is the second parameter, between the two ids. portfolioId is a boxed Long and may be
	 * null, while currencyId is a primitive.
	 */
	public void sendRequest(Long portfolioId, String token, long currencyId)
			throws ApplicationException, JSONException {
		metadata.add(new String[] { "action", ACTION });
		metadata.add(new String[] { "token", token });
		metadata.add(new String[] { "app", this.appVersion });

		requestMap.put("portfolioId", portfolioId);
		requestMap.put("currencyId", currencyId);

		json = Request.createRequest(metadata, requestMap, null);
		String response = WebClient.sendRequest("https://www.tordara.cz/smartbroker/", json);
		json = new JSONObject(response);
		AppData.setAction(json.getJSONObject("metadata").getString("action"));
		AppData.setToken(Request.getToken(json));
		if (AppData.isSuccess()) {
			// Each value is looked up under "response" through the three-argument getters, so json
			// keeps the whole reply instead of being narrowed as in DetailBranch.
			loanType = Request.getStringValue(json, "response", "loanType");
			provider = Request.getStringValue(json, "response", "provider");
			currency = Request.getStringValue(json, "response", "currency");
			nextRefreshDate = Request.getStringValue(json, "response", "nextRefreshDate");
			limit = Request.getDoubleValue(json, "response", "limit");
			draw = Request.getDoubleValue(json, "response", "draw");
			shortPosition = Request.getDoubleValue(json, "response", "shortPosition");
			liabilityAmount = Request.getDoubleValue(json, "response", "liabilityAmount");
			liabilityRequested = Request.getDoubleValue(json, "response", "liabilityRequested");
			liabilityPercentage = Request.getDoubleValue(json, "response", "liabilityPercentage");
		} else {
			errorResponse.setError(json);
		}
	}

	public String getLoanType() {
		return loanType;
	}

	public String getProvider() {
		return provider;
	}

	public String getCurrency() {
		return currency;
	}

	public String getNextRefreshDate() {
		return nextRefreshDate;
	}

	public Double getLimit() {
		return limit;
	}

	public Double getDraw() {
		return draw;
	}

	public Double getShortPosition() {
		return shortPosition;
	}

	public Double getLiabilityAmount() {
		return liabilityAmount;
	}

	public Double getLiabilityRequested() {
		return liabilityRequested;
	}

	public Double getLiabilityPercentage() {
		return liabilityPercentage;
	}

}
