/*
 * Requests the default set of securities and keeps only each entry's numeric id. sendRequest sends
 * action, token and app version, stores the reply's action and token in AppData, then appends a
 * Securities object per array element on success or hands the reply to ErrorResponse on failure.
 * securitiesList starts empty and is only appended to, so repeated calls on one instance add to
 * earlier results.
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

public class ListDefaultSecurities {
	//Protocol: https

	// Konstanty
	private final String ACTION = "list-default-securities";

	// Promenne tridy
	private JSONObject json;
	private JSONArray jsonArray;
	private String token;
	private String action;
	private ArrayList<Securities> securitiesList;

	private ErrorResponse errorResponse;
	private Vector<String[]> metadata;
	private HashMap<String, Object> requestMap;
	private String appVersion;



	public ListDefaultSecurities(final String appVersion)
	{
		// Starts empty rather than null, so getSecuritiesList never returns null.
		securitiesList = new ArrayList<ListDefaultSecurities.Securities>();
		errorResponse = ErrorResponse.getInstance();

		/**
		 * Vzdy ziskat novou instanci pro pripravu requestu
		 */
		metadata = new Vector<String[]>();
		// Nothing is ever added; createRequest receives this map empty.
		requestMap = new HashMap<String, Object>();

		this.appVersion = appVersion;
	}

	public void sendRequest(final String token) throws ApplicationException, JSONException
	{
		/**
		 * Naplnit metadata.
		 */
		metadata.add( new String[]{"action",ACTION});
		metadata.add( new String[]{"token",token});
		metadata.add( new String[]{"app",appVersion});

		/**
		 * Odeslat request a prijmout odpoved.
		 */
		json = Request.createRequest(metadata, requestMap, null);
    	String response = WebClient.sendRequest("https://trading.example/api/",json);
    	json = new JSONObject(response);

		/**
		 * Nastavit globalni status.
		 */
		JSONObject metadata = json.getJSONObject("metadata");
		AppData.setAction( metadata.getString("action"));
		AppData.setToken( Request.getToken(json));

		if (AppData.isSuccess()){
			/**
			 * Naplnit securities.
			 */
			jsonArray = json.getJSONObject("response").getJSONArray("securities");
			for (int i = 0; i < jsonArray.length(); i++){
				Securities securities = new Securities();
				// The json field is reused for each element, so after the loop it holds the last
				// security object.
				json = jsonArray.getJSONObject(i);
				// Only securityId is read; any other keys in the element are ignored.
				securities.setSecurityId( Request.getLongValue(json, "securityId"));
				securitiesList.add( securities);
			}
		}
		else {
			// On failure the list keeps whatever it held before.
			errorResponse.setError(json);
		}
	}


	/**
	 * 	****************************************
	 *  ---			GETTERS / SETTERS		---
	 *  ****************************************
	 */
	public String getAction() {
		return action;
	}
	public String getToken() {
		return token;
	}
	public ArrayList<Securities> getSecuritiesList() {
		// Returns the live list, not a copy.
		return securitiesList;
	}


	/**
	 * 	****************************************************
	 *  ---			CLASSES FOR NESTED VALUES 		---
	 *  ****************************************************
	 */

	public class Securities
	{
		/**
		 * Boxed Long holding whatever Request.getLongValue returned for the element.
		 */
		private Long securityId;

		/**
		 * 	****************************************
		 *  ---			GETTERS / SETTERS		---
		 *  ****************************************
		 */
		public Long getSecurityId() {
			return securityId;
		}
		public void setSecurityId(Long securityId) {
			this.securityId = securityId;
		}
	}


}
