/*
 * Fetches an order form definition from the trading API and keeps it in one shared instance.
 * sendRequest posts the market, direction, price list id and preference flag, then turns the
 * response's elements, each element's options and each option's conditions into nested objects,
 * plus a list of initial values. The token and action of every response go to AppData, and
 * failures go to the shared ErrorResponse. Screens read the lists through the getters and change
 * values with setInitValue and setElementValue, which mark the instance changed for its observers.
 */
package cz.nordevio.fio.api;

import android.util.Log;

import cz.nordevio.fio.GetOrderActivity;
import cz.nordevio.framework.exception.ApplicationException;
import cz.nordevio.framework.net.WebClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Observable;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderInit extends Observable{

	/**
	 * Only for this action does sendRequest read directOrder from the response; for ACTION_DIRECT
	 * the field keeps whatever an earlier call set, or null.
	 */
	public final static String ACTION = "init-order";
	public final static String ACTION_DIRECT = "init-direct-order"; 
	
	private ErrorResponse errorResponse = ErrorResponse.getInstance();
	
	private JSONObject json;
	private JSONArray jsonArrayElements;
	private JSONArray jsonArrayInitValues;
	private JSONArray jsonArrayOptions;
	private JSONArray jsonArrayConditions;
	
	private String appVersion;
	private HashMap<String, String> initValuesMap;
	
	private String token;
	private String action;
	private String formId;
	
	private Boolean directOrder;
	
	/**
	 * Appended to on each call and never emptied; createRequest puts the entries in order, so the
	 * newest action, token and app overwrite older ones in the sent metadata.
	 */
	Vector<String[]> metadata = new Vector<String[]>();
	HashMap<String, Object> requestMap = new HashMap<String, Object>();
	
	/**
	 * Rebuilt per option and per element while parsing, so after sendRequest these hold only the
	 * conditions of the last option and the options of the last element; each element keeps its
	 * own list through setOptionsList.
	 */
	private ArrayList <Elements.Options.Conditions> conditionsList;
	private ArrayList <Elements.Options> optionsList;
	
	private ArrayList <InitValues> initValuesList;
	private ArrayList <Elements> elementsList;
	
/** -----------------------Singleton --------------------------------- */

	private static OrderInit instance  = null;

	/**
	 * activity is not stored; only the app version is kept for the metadata.
	 */
	private OrderInit(String app,  GetOrderActivity activity) {
		appVersion = app;
	}

	/**
	 * The first call creates the instance; later calls return it and ignore both arguments, so the
	 * first app version passed stays in use.
	 */
	public static OrderInit getInstance(String app, GetOrderActivity activity) {
		if (instance == null) {
			instance= new OrderInit(app, activity);
		}
		 
		return instance;		
	}

	public class InitValues
	{
		private String id;
		private String value;
		
		public String getId() {
			return id;
		}
		
		public void setId(String id) {
			this.id = id;
		}
		
		public String getValue() {
			return value;
		}
		
		public void setValue(String value) {
			this.value = value;
		}
	
	}
	
	/**
	 * On success this replaces elementsList, initValuesList and the value map; on failure they
	 * stay as before and the response goes to ErrorResponse. A JSONException from parsing or a
	 * missing key propagates, possibly after AppData was already updated.
	 */
	public void sendRequest(
			String action,
			String token, 
			String trh,
			Integer smer,
			Long ceninaId,
			Boolean bcppPreffered	
		) throws ApplicationException, JSONException 
	{
		//calling web services		
		metadata.add(new String[] {"action", action});
		metadata.add(new String[] {"app", appVersion });
		metadata.add(new String[] {"token", token });
		
		// A null value here is dropped by JSONObject.put in createRequest, so the key is absent
		// from the request rather than sent as JSON null.
		requestMap.put("trh", trh);
		requestMap.put("smer", smer);
		requestMap.put("ceninaId", ceninaId);
		requestMap.put("bcppPreffered", bcppPreffered);
		
		json = Request.createRequest(metadata, requestMap, null);
		
		// sending request and storing response
		String response=WebClient.sendRequest("https://trading.example/api/", json);
		
		// setting json from response
		json= new JSONObject(response);
		
		// setting parameters of response to singleton AppData
		AppData.setAction(json.getJSONObject(Request.METADATA).getString("action"));

		Log.i("OrderInit", "token");
		
		// The token from this response, or null when it is JSON null, is passed to AppData before
		// the success check, so failing responses pass theirs too.
		AppData.setToken(Request.getToken(json));
		
		if(AppData.isSuccess())
		{			
			elementsList = new ArrayList <Elements>() ;
			// getString throws JSONException if formId is missing, aborting before any list is
			// built.
			formId = json.getJSONObject(Request.RESPONSE).getString("formId");

			if(action.equals(OrderInit.ACTION))
			{
				directOrder = Request.getBooleanValue(json, Request.RESPONSE, "directOrder");
			}

			jsonArrayElements = json.getJSONObject(Request.RESPONSE).getJSONArray("elements");

			// The field json is reused as a cursor: it moves to each element and then to its
			// options and conditions, so after the loop it no longer points at the response root.
			for(int i=0; i<jsonArrayElements.length(); i++)
			{
				Elements elements = new Elements();
				
				// getting json from JSONArray elements[]
				json = jsonArrayElements.getJSONObject(i);
				
				elements.setId(Request.getStringValue(json, "id"));
				elements.setLabel(Request.getStringValue(json, "label"));
				elements.setElementType(Request.getIntegerValue(json, "elementType"));
				elements.setAlwaysRequired(Request.getBooleanValue(json, "alwaysRequired"));
				elements.setGroupId(Request.getStringValue(json, "groupId"));
				elements.setValue(Request.getStringValue(json, "value"));
				elements.setValueType(Request.getIntegerValue(json, "valueType"));
				elements.setDefaultVisible(Request.getBooleanValue(json, "defaultVisible"));
				elements.setPriority(Request.getIntegerValue(json,"priority"));
				elementsList.add(elements);
				
				// getJSONArray throws if an element has no options array, so every element must
				// carry one, even an empty one; the same holds for conditions in each option.
				jsonArrayOptions = json.getJSONArray("options");
				optionsList = new ArrayList <Elements.Options>() ;
			
				for(int j=0; j<jsonArrayOptions.length(); j++)
				{
					// Options is an inner class of Elements, so each option is bound to its
					// element through elements.new.
					Elements.Options options = elements.new Options();
					
					json = jsonArrayOptions.getJSONObject(j);
					
					jsonArrayConditions = json.getJSONArray("conditions");
					conditionsList = new ArrayList <Elements.Options.Conditions>();
				
					for(int k=0; k<jsonArrayConditions.length(); k++)
					{
						json = jsonArrayConditions.getJSONObject(k);

						Elements.Options.Conditions conditions = options.new Conditions();
						
						conditions.setElementId(Request.getStringValue(json, "elementId"));
						conditions.setOperator(Request.getStringValue(json, "operator"));
						conditions.setValue(Request.getStringValue(json, "value"));
				
						conditionsList.add(conditions);
					}
			
					options.setConditionList(conditionsList);
					optionsList.add(options);
				}
				
				elements.setOptionsList(optionsList);
			}				
			
			// initValues insert to Data Structure
			json = new JSONObject(response);
			
			jsonArrayInitValues = json.getJSONObject(Request.RESPONSE).getJSONArray("initValues");
			initValuesList = new ArrayList <InitValues>() ;
			
			for(int i=0; i<jsonArrayInitValues.length(); i++)
			{
				InitValues initValues = new InitValues();
				
				json = jsonArrayInitValues.getJSONObject(i);
				
				// Each initValues entry must have id and value, or JSONException aborts the call
				// after elementsList was already replaced.
				initValues.setId(json.getString("id"));
				initValues.setValue(json.getString("value"));
				
				initValuesList.add(initValues);
			}
			
			copyListToMap();
		}
		else // set parameters of error response to AppData
		{
			errorResponse.setError(json);
		}
	}
	
	/**
	 * Rebuilds the id-to-value map from scratch; for duplicate ids the later entry wins, e.g.
	 * [(a,1),(a,2)] gives a→2.
	 */
	private void copyListToMap() 
	{
		initValuesMap= new HashMap<String, String>();
		for(InitValues initValue: initValuesList)
		{
			initValuesMap.put(initValue.getId(),initValue.getValue());
		}
		
	}
	// auxiliary function - zobrazi vice nez 4000 znaku v outputu
	public static void longInfo(String str) 
	{
	    // Each call logs 4000 characters and recurses on the rest: a 9000-character string is
	    // logged as 4000, 4000 and 1000 characters.
	    if(str.length()> 4000)
	    {
	         Log.i("response", str.substring(0, 4000));
	         longInfo(str.substring(4000));
	    }
	    else
	    {
	         Log.i("response", str);
	    }
	}
	
	public String getFormId() {
		return formId;
	}

	public ArrayList <Elements> getElements() {
		return elementsList;
	}

	/**
	 * Holds the options of the last parsed element only, not of all elements.
	 */
	public ArrayList<Elements.Options> getOptionsList() {
		return optionsList;
	}

	public ArrayList <InitValues> getInitValuesList() {
		return initValuesList;
	}

	public String getAction() {
		return action;
	}

	public String getToken() {
		return token;
	}
	/**
	 * null until an init-order response has set it; unboxing it to boolean then throws
	 * NullPointerException.
	 */
	public Boolean isDirectOrder() {
		return directOrder;
	}
	
	/**
	 * formId, directOrder and the value map survive; the list getters return null until the next
	 * successful sendRequest.
	 */
	public void clearAllLists()
	{
		elementsList = null;
		initValuesList = null;
		conditionsList = null;
		optionsList = null;
	}	
	
	/**
	 * Needs a prior successful sendRequest and no clearAllLists since, or initValuesList is null;
	 * every entry with a matching id is updated, and the id-to-value map is not.
	 */
	public void setInitValue(String id, String value) 
	{ 
		for (int i = 0; i < initValuesList.size(); i++ )
		{
			
			if (initValuesList.get(i).getId().equals(id))
			{
				initValuesList.get(i).setValue(value);
			}
			
		}
		
		// Marks the instance changed even when no id matched; observers hear of it only when
		// notifyObservers is called.
		this.setChanged();
	} 
	
	/**
	 * Same rules as setInitValue, applied to elementsList.
	 */
	public void setElementValue(String elementId, String value) 
	{ 
		for (int i = 0; i < elementsList.size(); i++ )
		{
			
			if (elementsList.get(i).getId().equals(elementId))
			{
				elementsList.get(i).setValue(value);
			}
			
		}
		
		this.setChanged();
	} 
	
}
