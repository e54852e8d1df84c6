/*
 * Fetches, for one market, the choices a rate alarm form offers: contact types, contact values,
 * markets and alarm types, each with a preselected entry. sendRequest builds metadata (action,
 * token, app version) and a body holding the market, hands them to Request.createRequest, posts
 * the result through WebClient and parses the reply. The reply's action and token go into AppData
 * first; if AppData then reports success, every list and selection is filled from the response
 * object, otherwise the whole reply is handed to the shared ErrorResponse. Callers read the
 * results through the getters once sendRequest has returned.
 */
package cz.nordevio.fio.api;

import android.util.Pair;

import cz.nordevio.framework.exception.ApplicationException;
import cz.nordevio.framework.net.WebClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InitAddAlarmRate {
	//Protocol: https

	// Konstanty
	private final String ACTION = "init-add-alarm-rate";

	// Promenne tridy
	private JSONObject json;
	/**
	 * Scratch holders reused by every parsing loop in sendRequest; after a call they hold whatever
	 * array and element were parsed last.
	 */
	private JSONArray jsonArray;
	private JSONObject jsonElement;
	private String token;
	private String action;
	private String message;
	private ArrayList<Params> contactTypesList;
	/**
	 * Each selection starts as an empty Params with null fields and is never replaced, only filled
	 * in, so its getter never returns a null object.
	 */
	private Params selectedContactType;
	private ArrayList<Params> contactValuesList;
	private Params selectedContactValue;
	private ArrayList<Params> marketsList;
	private Params selectedMarket;
	private ArrayList<Params> alarmTypesList;
	private Params selectedAlarmType;

	private ErrorResponse errorResponse;
	/**
	 * Request parts handed to Request.createRequest; they are created once per instance, so
	 * entries added by sendRequest stay there for any later call on the same object.
	 */
	private Vector<String[]> metadata;
	private HashMap<String, Object> requestMap;
	/**
	 * No entries are ever added in this class; sendRequest passes it on empty.
	 */
	private HashMap<String, ArrayList<ArrayList<Pair<String, Object>>>> requestArray;
	private String appVersion;




	/**
	 * Allocates the empty result holders and request parts; errorResponse comes from
	 * ErrorResponse.getInstance, the same call every request class here uses.
	 */
	public InitAddAlarmRate(final String appVersion)
	{
		contactTypesList = new ArrayList<Params>();
		selectedContactType = new Params();
		contactValuesList = new ArrayList<Params>();
		selectedContactValue = new Params();
		marketsList = new ArrayList<Params>();
		selectedMarket = new Params();
		alarmTypesList = new ArrayList<Params>();
		selectedAlarmType = new Params();
		errorResponse = ErrorResponse.getInstance();

		/**
		 * Vzdy ziskat novou instanci pro pripravu requestu
		 */
		metadata = new Vector<String[]>();
		requestMap = new HashMap<String, Object>();
		requestArray = new HashMap<String, ArrayList<ArrayList<Pair<String,Object>>>>();

		this.appVersion = appVersion;
	}

	/**
	 * @param market - trh, pro ktery se alarm pripravuje
	 */
	public void sendRequest( final String token, final String market ) throws ApplicationException, JSONException
	{
		/**
		 * Naplnit metadata.
		 */
		metadata.add( new String[]{"action",ACTION});
		// Pairs are appended in the order action, token, app; a second call on this instance
		// appends three more pairs after these.
		metadata.add( new String[]{"token",token});
		metadata.add( new String[]{"app",appVersion});


		/**
		 * Naplnit requestMap.
		 */
		requestMap.put("market", market);

		/**
		 * Odeslat request a prijmout odpoved.
		 */
		json = Request.createRequest(metadata, requestMap, requestArray);
    	// ApplicationException from the network layer is not caught here and reaches the caller.
    	String response = WebClient.sendRequest("https://trading.example/api/",json);
    	// The json field now holds the parsed reply; a body that is not a JSON object raises
    	// JSONException.
    	json = new JSONObject(response);

		/**
		 * Nastavit globalni status.
		 */
		JSONObject metadata = json.getJSONObject("metadata");
		// From here on the local JSONObject named metadata hides the request Vector field; a
		// missing metadata object or action key throws JSONException before anything is stored.
		AppData.setAction( metadata.getString("action"));
		// The token is stored before the success check, so AppData holds the server's latest token
		// whether or not the call succeeds.
		AppData.setToken( Request.getToken(json));

		if (AppData.isSuccess()){
			/**
			 * Nastavit message.
			 */
			message = Request.getStringValue(json, "response", "message");

			/**
			 * Naplnit contactTypes.
			 */
			jsonArray = json.getJSONObject("response").getJSONArray("contactTypes");
			// getJSONArray throws JSONException if contactTypes is absent, leaving message set but
			// every list untouched; an empty array adds nothing. Items are appended, so repeated
			// calls on one instance accumulate entries.
			for (int i = 0; i < jsonArray.length(); i++){
				Params params = new Params();
				jsonElement = jsonArray.getJSONObject(i);
				params.setLabel( Request.getStringValue(jsonElement, "label"));
				params.setType( Request.getIntegerValue(jsonElement, "type"));
				params.setValue( Request.getStringValue(jsonElement, "value"));
				contactTypesList.add(params);
			}

			/**
			 * Nastavit selectedContactType.
			 */
			jsonElement = json.getJSONObject("response").optJSONObject("selectedContactType");
			// optJSONObject yields null for a missing key, so selectedContactType keeps its
			// earlier values, which are null fields on a new instance.
			if (jsonElement != null){
				selectedContactType.setLabel( Request.getStringValue(jsonElement, "label"));
				selectedContactType.setType( Request.getIntegerValue(jsonElement, "type"));
				selectedContactType.setValue( Request.getStringValue(jsonElement, "value"));
			}

			/**
			 * Naplnit contactValues.
			 */
			jsonArray = json.getJSONObject("response").getJSONArray("contactValues");
			// A missing contactValues array throws only after contactTypes and selectedContactType
			// are filled, leaving the object partly populated.
			for (int i = 0; i < jsonArray.length(); i++){
				Params params = new Params();
				jsonElement = jsonArray.getJSONObject(i);
				params.setLabel( Request.getStringValue(jsonElement, "label"));
				params.setType( Request.getIntegerValue(jsonElement, "type"));
				params.setValue( Request.getStringValue(jsonElement, "value"));
				contactValuesList.add(params);
			}

			/**
			 * Nastavit selectedContactValue.
			 */
			jsonElement = json.getJSONObject("response").optJSONObject("selectedContactValue");
			if (jsonElement != null){
				selectedContactValue.setLabel( Request.getStringValue(jsonElement, "label"));
				selectedContactValue.setType( Request.getIntegerValue(jsonElement, "type"));
				selectedContactValue.setValue( Request.getStringValue(jsonElement, "value"));
			}

			/**
			 * Naplnit markets.
			 */
			jsonArray = json.getJSONObject("response").getJSONArray("markets");
			for (int i = 0; i < jsonArray.length(); i++){
				Params params = new Params();
				jsonElement = jsonArray.getJSONObject(i);
				params.setLabel( Request.getStringValue( jsonElement, "label"));
				params.setType( Request.getIntegerValue( jsonElement, "type"));
				params.setValue( Request.getStringValue( jsonElement, "value"));
				marketsList.add(params);
			}

			/**
			 * Nastavit selectedMarket.
			 */
			jsonElement = json.getJSONObject("response").getJSONObject("selectedMarket");
			// Unlike the contact selections, selectedMarket is read with getJSONObject, so a reply
			// without it throws JSONException and alarm types are never parsed.
			selectedMarket.setLabel( Request.getStringValue( jsonElement, "label"));
			selectedMarket.setType( Request.getIntegerValue( jsonElement, "type"));
			selectedMarket.setValue( Request.getStringValue( jsonElement, "value"));

			/**
			 * Naplnit alarmTypes.
			 */
			jsonArray = json.getJSONObject("response").getJSONArray("alarmTypes");
			for (int i = 0; i < jsonArray.length(); i++){
				Params params = new Params();
				jsonElement = jsonArray.getJSONObject(i);
				params.setLabel( Request.getStringValue(jsonElement, "label"));
				params.setType( Request.getIntegerValue(jsonElement, "type"));
				params.setValue( Request.getStringValue(jsonElement, "value"));
				alarmTypesList.add(params);
			}

			/**
			 * Nastavit selectedAlarmType.
			 */
			jsonElement = json.getJSONObject("response").getJSONObject("selectedAlarmType");
			// Also required; reaching the end of this block means every list and selection was
			// read.
			selectedAlarmType.setLabel( Request.getStringValue(jsonElement, "label"));
			selectedAlarmType.setType( Request.getIntegerValue(jsonElement, "type"));
			selectedAlarmType.setValue( Request.getStringValue(jsonElement, "value"));
		}
		else {
			// On failure only the error holder is updated; message, lists and selections keep
			// their previous contents.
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
	public String getMessage() {
		return message;
	}
	public ArrayList<Params> getContactTypesList() {
		// Returns the live list rather than a copy, so changes the caller makes are seen by this
		// object too.
		return contactTypesList;
	}
	public Params getSelectedContactType() {
		return selectedContactType;
	}
	public ArrayList<Params> getContactValuesList() {
		return contactValuesList;
	}
	public Params getSelectedContactValue() {
		return selectedContactValue;
	}
	public ArrayList<Params> getMarketsList() {
		return marketsList;
	}
	public Params getSelectedMarket() {
		return selectedMarket;
	}
	public ArrayList<Params> getAlarmTypesList() {
		return alarmTypesList;
	}
	public Params getSelectedAlarmType() {
		return selectedAlarmType;
	}


	/**
	 * 	****************************************************
	 *  ---			CLASSES FOR NESTED VALUES 		---
	 *  ****************************************************
	 */

	public class Params
	{
		/**
		 * Params is a non-static inner class, so creating one needs an enclosing InitAddAlarmRate;
		 * it holds the label, value and type read from one option object in the reply.
		 */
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
