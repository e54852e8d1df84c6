/*
 * Fetches quote data for one security on a market. sendRequest sends action, token and app version
 * as metadata with securityId and market as the body, then stores the reply's action and token in
 * AppData. If AppData.isSuccess() holds, it copies the scalar quote figures from the response
 * object into fields and turns each response.additionalParameters element into a label/value/type
 * entry. Otherwise the shared ErrorResponse records the error in AppData. Callers read the results
 * through the getters after sendRequest returns.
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
 * Class for Detail Security API request.
 */
public class DetailSecurity {

	private String action, token;
	private Long securityId;
	private String securityName;
	/**
	 * All are Double objects, so on a fresh instance they stay null until a successful reply is
	 * parsed.
	 */
	private Double securityPrice, absoluteChange, percentageChange, volumeInTh,
			bid, ask, bidSize, askSize, dailyRangeMin, dailyRangeMax,
			annualRangeMin, annualRangeMax, pe, capitalizationInMil;
	final private String ACTION = "detail-security";
	private JSONObject json;
	private JSONArray jsonArray;
	private Vector<String[]> metadata;
	private HashMap<String, Object> requestMap;
	private ErrorResponse errorResponse;
	private String appVersion;

	/**
	 * Additional parameters of the security.
	 */
	private ArrayList<AdditionalParameters> additionalParamsList;

	/**
	 * Constructor.
	 */
	public DetailSecurity(String appVersion) {
		additionalParamsList = new ArrayList<DetailSecurity.AdditionalParameters>();
		errorResponse = ErrorResponse.getInstance();
		metadata = new Vector<String[]>();
		requestMap = new HashMap<String, Object>();
		this.appVersion = appVersion;
	}

	/**
	 * Method for sent a request.
	 * 
	 * @param securityId
	 * @param token
	 * @param market
	 * @throws JSONException
	 * @throws ApplicationException
	 */
	public void sendRequest(Long securityId, String token, String market)
			throws JSONException, ApplicationException {
		// These lists and maps are only appended to, never cleared, so a second sendRequest on the
		// same instance sends the earlier metadata pairs again.
		metadata.add(new String[] { "action", ACTION });
		metadata.add(new String[] { "token", token });
		metadata.add(new String[] { "app", this.appVersion });

		requestMap.put("securityId", securityId);
		requestMap.put("market", market);

		json = Request.createRequest(metadata, requestMap, null);
		String response = WebClient.sendRequest("https://www.tordara.cz/smartbroker/", json);
		json = new JSONObject(response);
		// The reply's action and token are stored before isSuccess is consulted; a reply with no
		// metadata object throws JSONException here.
		AppData.setAction(json.getJSONObject("metadata").getString("action"));
		AppData.setToken(Request.getToken(json));
		if (AppData.isSuccess()) {
			// The array and every scalar are read before the loop because the loop reassigns json
			// to each array element; a scalar read after it would be looked up in the last element
			// instead of the reply.
			jsonArray = json.getJSONObject("response").getJSONArray(
					"additionalParameters");
			this.securityId = Request.getLongValue(json, "response",
					"securityId");
			this.securityName = Request.getStringValue(json, "response",
					"securityName");
			this.securityPrice = Request.getDoubleValue(json, "response",
					"securityPrice");
			this.absoluteChange = Request.getDoubleValue(json, "response",
					"absoluteChange");
			this.percentageChange = Request.getDoubleValue(json, "response",
					"percentageChange");
			this.volumeInTh = Request.getDoubleValue(json, "response",
					"volumeInTh");
			this.bid = Request.getDoubleValue(json, "response", "bid");
			this.ask = Request.getDoubleValue(json, "response", "ask");
			this.bidSize = Request.getDoubleValue(json, "response", "bidSize");
			this.askSize = Request.getDoubleValue(json, "response", "askSize");
			this.dailyRangeMin = Request.getDoubleValue(json, "response",
					"dailyRangeMin");
			this.dailyRangeMax = Request.getDoubleValue(json, "response",
					"dailyRangeMax");
			this.annualRangeMin = Request.getDoubleValue(json, "response",
					"annualRangeMin");
			this.annualRangeMax = Request.getDoubleValue(json, "response",
					"annualRangeMax");
			this.pe = Request.getDoubleValue(json, "response", "pe");
			this.capitalizationInMil = Request.getDoubleValue(json, "response",
					"capitalizationInMil");

			// Entries keep reply order; an empty array leaves the list empty, and a missing one
			// has already thrown JSONException at getJSONArray.
			for (int i = 0; i < jsonArray.length(); i++) {
				AdditionalParameters additionalParam = new AdditionalParameters();
				json = jsonArray.getJSONObject(i);
				additionalParam.setLabel(Request.getStringValue(json, "label"));
				additionalParam.setValue(Request.getStringValue(json, "value"));
				additionalParam.setType(Request.getIntegerValue(json, "type"));
				additionalParamsList.add(additionalParam);
			}
		} else {
			// On failure the fields keep their previous values, null for a fresh instance, and
			// ErrorResponse stores response.invoker, type and message, using null or 0 for any
			// that are missing.
			errorResponse.setError(json);
		}

	}

	public String getAppVersion() {
		return appVersion;
	}

	public String getAction() {
		return action;
	}

	public String getToken() {
		return token;
	}

	public Long getSecurityId() {
		return securityId;
	}

	public String getSecurityName() {
		return securityName;
	}

	public Double getSecurityPrice() {
		return securityPrice;
	}

	public Double getAbsoluteChange() {
		return absoluteChange;
	}

	public Double getPercentageChange() {
		return percentageChange;
	}

	public Double getVolumeInTh() {
		return volumeInTh;
	}

	public Double getBid() {
		return bid;
	}

	public Double getAsk() {
		return ask;
	}

	public Double getBidSize() {
		return bidSize;
	}

	public Double getAskSize() {
		return askSize;
	}

	public Double getDailyRangeMin() {
		return dailyRangeMin;
	}

	public Double getDailyRangeMax() {
		return dailyRangeMax;
	}

	public Double getAnnualRangeMin() {
		return annualRangeMin;
	}

	public Double getAnnualRangeMax() {
		return annualRangeMax;
	}

	public Double getPe() {
		return pe;
	}

	public Double getCapitalizationInMil() {
		return capitalizationInMil;
	}

	/**
	 * Returns the field itself, so changes a caller makes to the list are seen by this instance.
	 */
	public ArrayList<AdditionalParameters> getAdditionalParamsList() {
		return additionalParamsList;
	}

	/**
	 * Non-static inner class, so each entry holds a reference to the DetailSecurity that built it;
	 * sendRequest fills it from one array element.
	 */
	public class AdditionalParameters {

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
