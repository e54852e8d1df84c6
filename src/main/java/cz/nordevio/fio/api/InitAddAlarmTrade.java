/*
 * Prepares a trade alarm form for one market: it sends the market and reads contact types, contact
 * values and a list of orders, each with a preselected entry. sendRequest sends action, token and
 * app version as metadata, posts the request, stores the reply's action and token in AppData, and
 * then either fills the lists and selections or hands the whole reply to ErrorResponse. Every
 * option is stored as an InitAddAlarmRate.Params, so this class shares that class's
 * label/value/type shape.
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

public class InitAddAlarmTrade {
	//Protocol: https

	// Konstanty
	private final String ACTION = "init-add-alarm-trade";

	// Promenne tridy
	private JSONObject json;
	private JSONArray jsonArray;
	private JSONObject jsonElement;
	private String token;
	private String action;
	private String message;
	/**
	 * Lists and selections all use InitAddAlarmRate.Params; a change to that class changes what is
	 * stored here.
	 */
	private ArrayList<InitAddAlarmRate.Params> contactTypesList;
	private InitAddAlarmRate.Params selectedContactType;
	private ArrayList<InitAddAlarmRate.Params> contactValuesList;
	private InitAddAlarmRate.Params selectedContactValue;
	private ArrayList<InitAddAlarmRate.Params> ordersList;
	private InitAddAlarmRate.Params selectedOrder;

	private ErrorResponse errorResponse;
	private Vector<String[]> metadata;
	private HashMap<String, Object> requestMap;
	private HashMap<String, ArrayList<ArrayList<Pair<String, Object>>>> requestArray;
	private String appVersion;




	public InitAddAlarmTrade(final String appVersion)
	{
		contactTypesList = new ArrayList<InitAddAlarmRate.Params>();
		// Params is an inner class of InitAddAlarmRate, so each one is created through a separate
		// InitAddAlarmRate built with AppData.appVersion, whose own lists and request parts are
		// allocated and then dropped.
		selectedContactType = new InitAddAlarmRate(AppData.appVersion).new Params();
		contactValuesList = new ArrayList<InitAddAlarmRate.Params>();
		selectedContactValue = new InitAddAlarmRate(AppData.appVersion).new Params();
		ordersList = new ArrayList<InitAddAlarmRate.Params>();
		selectedOrder = new InitAddAlarmRate(AppData.appVersion).new Params();
		errorResponse = ErrorResponse.getInstance();

		/**
		 * Vzdy ziskat novou instanci pro pripravu requestu
		 */
		metadata = new Vector<String[]>();
		requestMap = new HashMap<String, Object>();
		requestArray = new HashMap<String, ArrayList<ArrayList<Pair<String,Object>>>>();

		// Only this value, not AppData.appVersion, is sent as the app metadata entry.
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
		// Pairs are appended to the instance's Vector, so a second call on the same object sends
		// another action, token and app set after the first.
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
    	// Network failures surface as ApplicationException to the caller; a non-JSON reply fails
    	// on the next line with JSONException.
    	String response = WebClient.sendRequest("https://trading.example/api/",json);
    	json = new JSONObject(response);

		/**
		 * Nastavit globalni status.
		 */
		JSONObject metadata = json.getJSONObject("metadata");
		// The local JSONObject named metadata hides the request Vector field for the rest of the
		// method.
		AppData.setAction( metadata.getString("action"));
		AppData.setToken( Request.getToken(json));

		// AppData already holds this reply's action and token when isSuccess is asked, and the
		// token stays updated even on failure.
		if (AppData.isSuccess()){
			/**
			 * Nastavit message.
			 */
			message = Request.getStringValue(json, "response", "message");

			/**
			 * Naplnit contactTypes.
			 */
			jsonArray = json.getJSONObject("response").getJSONArray("contactTypes");
			for (int i = 0; i < jsonArray.length(); i++){
				// Each option needs its own separate InitAddAlarmRate as the enclosing instance;
				// items are appended, so repeated calls accumulate.
				InitAddAlarmRate.Params params = new InitAddAlarmRate(AppData.appVersion).new Params();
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
			// A missing selectedContactType leaves the preset Params with null fields instead of
			// throwing.
			if (jsonElement != null){
				selectedContactType.setLabel( Request.getStringValue(jsonElement, "label"));
				selectedContactType.setType( Request.getIntegerValue(jsonElement, "type"));
				selectedContactType.setValue( Request.getStringValue(jsonElement, "value"));
			}

			/**
			 * Naplnit contactValues.
			 */
			jsonArray = json.getJSONObject("response").getJSONArray("contactValues");
			// A missing contactValues array throws JSONException after contactTypes is already
			// filled.
			for (int i = 0; i < jsonArray.length(); i++){
				InitAddAlarmRate.Params params = new InitAddAlarmRate(AppData.appVersion).new Params();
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
			 * Naplnit orders.
			 */
			jsonArray = json.getJSONObject("response").getJSONArray("orders");
			// orders is required; its absence throws JSONException and selectedOrder is never
			// read.
			for (int i = 0; i < jsonArray.length(); i++){
				InitAddAlarmRate.Params params = new InitAddAlarmRate(AppData.appVersion).new Params();
				jsonElement = jsonArray.getJSONObject(i);
				params.setLabel( Request.getStringValue(jsonElement, "label"));
				params.setType( Request.getIntegerValue(jsonElement, "type"));
				params.setValue( Request.getStringValue(jsonElement, "value"));
				ordersList.add(params);
			}

			/**
			 * Nastavit selectedOrder.
			 */
			jsonElement = json.getJSONObject("response").getJSONObject("selectedOrder");
			// selectedOrder is read with getJSONObject, so a reply without it throws JSONException
			// after all three lists are filled.
			selectedOrder.setLabel( Request.getStringValue(jsonElement, "label"));
			selectedOrder.setType( Request.getIntegerValue(jsonElement, "type"));
			selectedOrder.setValue( Request.getStringValue(jsonElement, "value"));
		}
		else {
			// On failure the lists, selections and message keep their previous contents.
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
	public ArrayList<InitAddAlarmRate.Params> getContactTypesList() {
		// Returns the live list, not a copy.
		return contactTypesList;
	}
	public InitAddAlarmRate.Params getSelectedContactType() {
		return selectedContactType;
	}
	public ArrayList<InitAddAlarmRate.Params> getContactValuesList() {
		return contactValuesList;
	}
	public InitAddAlarmRate.Params getSelectedContactValue() {
		return selectedContactValue;
	}
	public ArrayList<InitAddAlarmRate.Params> getOrdersList() {
		return ordersList;
	}
	public InitAddAlarmRate.Params getSelectedOrder() {
		return selectedOrder;
	}


}
