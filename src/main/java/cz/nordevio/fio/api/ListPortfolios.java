/*
 * Fetches the user's portfolios and the default portfolio id from the server. sendRequest sends
 * only metadata with an empty parameter map and stores the returned action and token in AppData.
 * On success it reads the default id and appends one Portfolios entry per array element, with its
 * id and name. On failure the response goes to ErrorResponse.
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

public class ListPortfolios {
	
	private final String ACTION = "list-portfolios";
	private JSONObject json;
	private String action;
	private String token;
	/**
	 * Holds the response's "defaultPortfolio" value; null until a request succeeds.
	 */
	private Long defaultSecurity;
	private JSONArray jsonArray;
	private ArrayList<Portfolios> portfoliosList = new ArrayList<Portfolios>();
	private ErrorResponse errorResponse = ErrorResponse.getInstance();
	Vector<String[]> metadata = new Vector<String[]>();
	HashMap<String, Object> requestMap = new HashMap<String, Object>();
	private String appVersion;
	
	public ListPortfolios(String appVersion) {
		this.appVersion = appVersion;
	}
	
    public void sendRequest(String token) throws ApplicationException, JSONException {
        metadata.add(new String[] { "action", ACTION });
        metadata.add(new String[] { "app", appVersion });
        metadata.add(new String[] { "token", token });
              
        // Nothing is ever put into requestMap in this class, so the request carries no parameters
        // beyond the metadata.
        json = Request.createRequest(metadata, requestMap, null);
        String jsonTxt = WebClient.sendRequest("https://www.tordara.cz/smartbroker/", json);
        json = new JSONObject(jsonTxt);
        AppData.setAction(json.getJSONObject("metadata").getString("action"));
        AppData.setToken(Request.getToken(json));

        if (AppData.isSuccess()){
	        	defaultSecurity = Request.getLongValue(json, "response", "defaultPortfolio");            
	           jsonArray = json.getJSONObject("response").getJSONArray("portfolios");            
	            for (int i = 0; i < jsonArray.length(); i++){
	      		Portfolios portfolios = new Portfolios();
	      		
	      		// json now points to the current element; the full response is not needed once the
	      		// default id and the array have been read.
	      		json = jsonArray.getJSONObject(i);
	      		portfolios.setId(Request.getLongValue(json, "id"));
	          portfolios.setName(Request.getStringValue(json, "name"));
	          
	      		portfoliosList.add(portfolios);
       }
            }
      	else {
	            	errorResponse.setError(json);
            	}
    }	
	
	public String getAction() {
		return action;
	}

	public String getToken() {
		return token;
	}
	
	public Long getDefaultSecurity() {
		return defaultSecurity;
	}

	/**
	 * Returns the live list; each sendRequest call appends to it.
	 */
	public ArrayList<Portfolios> getPortfoliosList() {
		return portfoliosList;
	}
	
	public static class Portfolios {
		private Long id;
		private String name;

		public Long getId() {
			return id;
		}
		public void setId(Long id) {
			this.id = id;
		}
		
		public String getName() {
			return name;
		}
		public void setName(String name) {
			this.name = name;
		}
	}
}
