/*
 * Searches securities by text through the trading API. sendRequest sends the text and a result
 * count, then turns each entry of the response's securities array into a Securities object with
 * id, ticker, name, market, priority and detail flag. The response's token and action go to
 * AppData, and failures go to the shared ErrorResponse. findByDropdownItem maps a chosen dropdown
 * text back to its entry.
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

public class SearchSecurity {
	private final String ACTION = "search-security";
	
	private JSONObject json;
	private JSONArray jsonArray;
	
	private String appVersion;
	
	private String token;
	private String action;
	
	/**
	 * Created once and only appended to, so a reused instance returns the results of every
	 * successful search.
	 */
	private ArrayList <Securities> securitiesList = new ArrayList <Securities>();
	private ErrorResponse errorResponse;
	
	/**
	 * Appended to on each call; the newest token and app overwrite older entries when
	 * createRequest puts them in order.
	 */
	private Vector<String[]> metadata = new Vector<String[]>();
	private HashMap<String, Object> requestMap = new HashMap<String, Object>();
	
	public SearchSecurity(String appVersion) {
		this.errorResponse = ErrorResponse.getInstance();
		this.appVersion = appVersion;
	}
		
	public void sendRequest(
			String text, 
			Integer count,
			String token
		) throws ApplicationException, JSONException 
	{
		//calling web services		
		metadata.add(new String[] {"action", ACTION});
		metadata.add(new String[] {"token", token });
		metadata.add(new String[] {"app", appVersion });
		
		// A null text or count is left out of the request, because createRequest drops null values
		// through JSONObject.put.
		requestMap.put("text", text);
		requestMap.put("count", count);
				
		json = Request.createRequest(metadata, requestMap, null);
		
		// sending request and storing response
		String response=WebClient.sendRequest("https://trading.example/api/", json);
		
		// setting json from response
		json= new JSONObject(response);
		
		// setting parameters of response to singleton AppData
		AppData.setAction(json.getJSONObject(Request.METADATA).getString("action"));
		AppData.setToken(Request.getToken(json));
		
		if(AppData.isSuccess())
		{
			jsonArray = json.getJSONObject(Request.RESPONSE).getJSONArray("securities");
			
			for(int i=0; i<jsonArray.length(); i++)
			{
				Securities securities = new Securities();
				
				// getting json from JSONArray securities[]
				json = jsonArray.getJSONObject(i);
				
				// Each key must be present or JSONException is thrown, leaving securitiesList with
				// the entries added before the failing one; JSON null gives a null field.
				securities.setSecurityId(Request.getLongValue(json, "securityId"));
				securities.setTicker(Request.getStringValue(json, "ticker"));
				securities.setName(Request.getStringValue(json, "name"));
				securities.setMarket(Request.getStringValue(json, "market"));
				securities.setPriority(Request.getIntegerValue(json, "priority"));
				securities.setHasDetail(Request.getBooleanValue(json, "hasDetail"));
				
				securitiesList.add(securities);
			}				
		}
		else // set parameters of error response to AppData
		{
			errorResponse.setError(json);
		}
	}
	/**
	 * One search hit; priority and hasDetail may be null when the response sends JSON null.
	 */
	public class Securities
	{
		private Long securityId;
		private String ticker;
		private String name;
		private String market;
		private Integer priority;
		private Boolean hasDetail;
	
		public Boolean getHasDetail() {
			return hasDetail;
		}
		public void setHasDetail(Boolean hasDetail) {
			this.hasDetail = hasDetail;
		}
		public Long getSecurityId() {
			return securityId;
		}
		public void setSecurityId(Long securityId) {
			this.securityId = securityId;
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
		public String getMarket() {
			return market;
		}
		public void setMarket(String market) {
			this.market = market;
		}
		public Integer getPriority() {
			return priority;
		}
		public void setPriority(Integer priority) {
			this.priority = priority;
		}
	}
	
	public String getAction() {
		return action;
	}
	
	public String getToken() {
		return token;
	}
	
	public ArrayList <Securities> getSecuritiesList() {
		return securitiesList;
	}

	/**
	 * The entry of list shown in a dropdown as item, the text "name, ticker", or null. A dropdown
	 * that filters its items holds them at other positions than list does.
	 */
	public static Securities findByDropdownItem(ArrayList<Securities> list, Object item) {
		// A null list yields null.
		if (list != null) {
			for (Securities s : list) {
				// The text is built from name and ticker, e.g. name Alpha and ticker ALP give
				// "Alpha, ALP", and a null name gives "null, ALP"; the first match wins, and an
				// item that is not a String never matches.
				if ((s.getName() + ", " + s.getTicker()).equals(item))
					return s;
			}
		}
		return null;
	}

}
