/*
 * Loads the list of calculator forms and classifies each as margin or trade from its form id. One
 * instance is shared through getInstance; sendRequest sends action, token and app version, stores
 * the reply's action and token in AppData, and on success rebuilds calcFormList from the forms
 * array, or on failure clears it and hands the reply to ErrorResponse.
 */
package cz.nordevio.fio.api;

import cz.nordevio.fio.calculator.CalcPreferences;
import cz.nordevio.framework.exception.ApplicationException;
import cz.nordevio.framework.net.WebClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListCalcForm {
	//Protocol: https

	private static ListCalcForm instance = null;

	// Konstanty
	private final String ACTION = "list-calc-form";

	// Promenne tridy
	private JSONObject json;
	private JSONArray jsonArray;
	private String token;
	private String action;
	private ArrayList<Forms> calcFormList;

	private ErrorResponse errorResponse;
	private Vector<String[]> metadata;
	private HashMap<String, Object> requestMap;
	private String appVersion;




	/**
	 * Private so that instances come only from getInstance.
	 */
	private ListCalcForm(final String appVersion)
	{
		calcFormList = null;
		errorResponse = ErrorResponse.getInstance();

		/**
		 * Vzdy ziskat novou instanci pro pripravu requestu
		 */
		metadata = new Vector<String[]>();
		requestMap = new HashMap<String, Object>();

		this.appVersion = appVersion;
	}

	/**
	 * Vrati sdilenou instanci, pri prvnim volani ji vytvori.
	 */
	public static ListCalcForm getInstance(final String appVersion )
	{
		// appVersion is used only when the first call creates the instance; getInstance("a")
		// followed by getInstance("b") returns the same object, which keeps sending "a".
		if ( instance == null )
		{
			instance = new ListCalcForm(appVersion);
		}

		return instance;
	}

	public void sendRequest(final String token) throws ApplicationException, JSONException
	{
		/**
		 * Naplnit metadata.
		 */
		metadata.add( new String[]{"action",ACTION});
		// Because the instance is shared, metadata keeps the pairs of earlier calls and each call
		// appends three more after them.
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
			System.out.println("ok");
			/**
			 * Naplnit forms.
			 */
			calcFormList = new ArrayList<Forms>();
			jsonArray = json.getJSONObject("response").getJSONArray("forms");
			for (int i = 0; i < jsonArray.length(); i++){
				json = jsonArray.getJSONObject(i);
				Forms forms = new Forms();
				// Uses getString directly, so a form without description or formId throws
				// JSONException and leaves calcFormList holding only the forms read so far.
				forms.setDescription(json.getString("description"));
				forms.setFormId(json.getString("formId"));

				// Formulare s "MARGIN" v ID jsou marzove, ostatni obchodni
				Pattern mPattern = Pattern.compile("MARGIN");
				// find matches the substring anywhere and is case-sensitive: "CZ_MARGIN_1" becomes
				// MARGIN, while "CZ_STOCK" and "cz_margin" become TRADE.
				Matcher mMatcher = mPattern.matcher(json.getString("formId"));
				if (mMatcher.find()){
					forms.setType(CalcPreferences.CalcType.MARGIN);
				}
				else {
					forms.setType(CalcPreferences.CalcType.TRADE);
				}
				calcFormList.add(forms);
			}
		}
		else {
			System.out.println("neok");
			// Null after a failure, so a stale form list is never returned.
			calcFormList = null;
			errorResponse.setError(json);
		}
	}


	/**
	 * 	****************************************
	 *  ---			GETTERS / SETTERS		---
	 *  ****************************************
	 */
	public ArrayList<Forms> getCalcFormList() {
		// Null before the first successful call and after a failed one.
		return calcFormList;
	}
	public String getAction() {
		return action;
	}
	public String getToken() {
		return token;
	}


	/**
	 * 	****************************************************
	 *  ---			CLASSES FOR NESTED VALUES 		---
	 *  ****************************************************
	 */

	public class Forms
	{
		private String formId;
		private String description;
		/**
		 * Derived from formId in sendRequest, not read from the reply.
		 */
		private CalcPreferences.CalcType type;

		public String getFormId() {
			return formId;
		}
		public void setFormId(String formId) {
			this.formId = formId;
		}
		public String getDescription() {
			return description;
		}
		public void setDescription(String description) {
			this.description = description;
		}
		public CalcPreferences.CalcType getType() {
			return type;
		}
		public void setType(CalcPreferences.CalcType type) {
			this.type = type;
		}
	}



}
