/*
 * Asks the trading API which order form fields to show for given field values. sendRequest sends a
 * form id and rows of name-value pairs, then collects the field ids from the response's params
 * array into idsList. The response's token and action go to AppData, and failures go to the shared
 * ErrorResponse.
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

public class OrderVisibleFields {

	private final String ACTION = "get-order-visible-fields";
	
	private JSONObject json;
	private JSONArray jsonArray;
	
	private String appVersion;
	
	private String token;
	private String action;
	
	private ArrayList <Ids> idsList = new ArrayList <Ids>();
	private Integer id; // response id
	private ErrorResponse errorResponse = ErrorResponse.getInstance();
	
	/**
	 * Appended to on each call; createRequest writes the entries in order, so the newest token and
	 * app win in the sent metadata.
	 */
	private Vector<String[]> metadata = new Vector<String[]>();
	private HashMap<String, Object> requestMap = new HashMap<String, Object>();
	/**
	 * Its only key is fields; each inner list becomes one JSON object, e.g.
	 * [[("id","qty"),("value",5)]] is sent as [{"id":"qty","value":5}].
	 */
	private HashMap<String, ArrayList<ArrayList<Pair<String, Object>>>> requestArray = new HashMap<String,ArrayList<ArrayList<Pair<String, Object>>>>();
	
	public OrderVisibleFields(String app){
		appVersion = app;
	}
	
	public class Ids {
		private String id;

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}	
	}
	
	public void sendRequest(
			String token, 
			Integer id,
			ArrayList<ArrayList<Pair<String, Object>>> paramsArray	
		) throws ApplicationException, JSONException {
		
		//calling web services		
		metadata.add(new String[] {"action", ACTION});
		metadata.add(new String[] {"token", token });
		metadata.add(new String[] {"app", appVersion });
		
		requestMap.put("id", id);
		requestArray.put("fields", paramsArray);
		
		json = Request.createRequest(metadata, requestMap, requestArray);
		
		// sending request and storing response
		String response=WebClient.sendRequest("https://trading.example/api/", json);
		
		// setting json from response
		json= new JSONObject(response);
		
		// setting parameters of response to singleton AppData
		AppData.setAction(json.getJSONObject(Request.METADATA).getString("action"));
		AppData.setToken(Request.getToken(json));
		
		if(AppData.isSuccess())
		{
			// Stores the id echoed in the response; the id argument is only sent, never kept.
			this.id = Request.getIntegerValue(json, Request.RESPONSE, "id");
			jsonArray = json.getJSONObject(Request.RESPONSE).getJSONArray("params");
			
			for(int i=0; i<jsonArray.length(); i++)
			{
				Ids ids = new Ids();
				
				// getting json from JSONArray params[]
				json = jsonArray.getJSONObject(i);
				
				ids.setId(Request.getStringValue(json, "id"));
				
				// idsList is created once and only appended to, so a reused instance returns the
				// ids of every successful response, in order.
				idsList.add(ids);
			}				
		}
		else // set parameters of error response to AppData
		{
			errorResponse.setError(json);
		}
	}
	
	public String getAction() {
		return action;
	}
	
	public String getToken() {
		return token;
	}
	
	public Integer getId() {
		return id;
	}
	
	public ArrayList <Ids> getIdsList() {
		return idsList;
	}
}
