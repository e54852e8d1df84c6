/*
 * Requests a page of news items from the broker server, optionally filtered by a set of security
 * ids, and turns the response into NewsEntity objects. sendRequest builds the request from
 * metadata pairs, scalar parameters in requestMap and nested arrays in requestArray, and sends it
 * through WebClient. It then stores the returned action and token in the static AppData. On
 * success it records the paging values and fills newsList; otherwise the response goes to the
 * shared ErrorResponse. Callers read the results through the getters after sendRequest returns.
 */
package cz.nordevio.fio.api;

import android.util.Log;
import android.util.Pair;

import cz.nordevio.fio.entity.NewsEntity;
import cz.nordevio.framework.exception.ApplicationException;
import cz.nordevio.framework.net.WebClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListNews {
	
	private final String ACTION = "list-news";
	private JSONObject json;
	private String token;
	private JSONArray jsonArray;
	private ArrayList<NewsEntity> newsList = new ArrayList<NewsEntity>();
	private ErrorResponse errorResponse = ErrorResponse.getInstance();
	/**
	 * Key/value string pairs ("action", "token", "app") that Request.createRequest places in the
	 * request metadata.
	 */
	Vector<String[]> metadata = new Vector<String[]>();
	HashMap<String, Object> requestMap = new HashMap<String, Object>();
	/**
	 * Keyed by parameter name; each value is a list of objects, and each object is a list of
	 * name/value pairs.
	 */
	HashMap<String,ArrayList<ArrayList<Pair<String,Object>>>> requestArray = new HashMap<String, ArrayList<ArrayList<Pair<String,Object>>>>();;
	private String appVersion;
	private Integer currentOffset;
	private Boolean hasNext;
	
	public ListNews(String appVersion) {
		this.appVersion = appVersion;
	}
	
    /**
     * offset and count are sent as given for paging. A null idSecurity sends an explicit null
     * "securities" parameter instead of an array.
     */
    public void sendRequest(long[] idSecurity, Integer count, Integer offset, String token) throws ApplicationException, JSONException {
            metadata.add(new String[] { "action", ACTION });
            metadata.add(new String[] { "token", token });
            metadata.add(new String[] { "app", appVersion });
           
            // Both maps are cleared so that parameters from an earlier call on the same instance
            // are not sent again.
            requestMap.clear();
            requestArray.clear();
            requestMap.put("offset", offset);
            requestMap.put("count", count);

            if (idSecurity != null) {
                Log.v("List News Debug", "Input Array Is NOT NULL");
                // For idSecurity {5, 9} this builds [[("securityId", 5)], [("securityId", 9)]],
                // one single-pair object per id, stored under "securities" in requestArray. An
                // empty array yields an empty list.
                ArrayList<ArrayList<Pair<String,Object>>> secArr = new ArrayList<ArrayList<Pair<String,Object>>>();
                for (int i = 0; i < idSecurity.length; i++) {
                ArrayList<Pair<String,Object>> pairs = new ArrayList<Pair<String,Object>>();
                pairs.add(new Pair<String,Object>("securityId", idSecurity[i]));
                secArr.add(pairs);
        }
        requestArray.put("securities", secArr);
        }
        else {
        Log.v("List News Debug", "Input Array Is NULL");
                requestMap.put("securities", idSecurity);
        }

        json = Request.createRequest(metadata, requestMap, requestArray);
            String jsonTxt = WebClient.sendRequest("https://www.tordara.cz/smartbroker/", json);
            json = new JSONObject(jsonTxt);
            AppData.setAction(json.getJSONObject("metadata").getString("action"));
            AppData.setToken(Request.getToken(json));
            // Cleared before the success check, so after a failed call newsList is empty rather
            // than holding the previous page.
            newsList.clear();
            if (AppData.isSuccess()) {
        // When the call fails, hasNext and currentOffset keep their previous values, which are
        // null before the first success.
        hasNext = Request.getBooleanValue(json, "response", "hasNext");
                currentOffset = Request.getIntegerValue(json, "response", "currentOffset");
        jsonArray = json.getJSONObject("response").getJSONArray("news");
        
        for (int i = 0; i < jsonArray.length(); i++) {
                    // json is reused for each news element, so after the loop it holds the last
                    // element rather than the whole response.
                    json = jsonArray.getJSONObject(i);
                    NewsEntity news = new NewsEntity(Request.getLongValue(json, "id"),
                                    Request.getStringValue(json, "title"),
                                    Request.getStringValue(json, "perex"),
                                    Request.getStringValue(json, "date"));
                    newsList.add(news);
                }
           }
            else {
                    errorResponse.setError(json);
           }
    }
    
	/**
	 * Reads the action from the static AppData, so it reflects the most recent response stored
	 * there by any request class, not only this one.
	 */
	public String getAction() {
		return AppData.getAction();
	}

	public String getToken() {
		return token;
	}
    
	public class News {
		private Long id;
		private String title;
		private String date;
		private String perex;
	
		public Long getId() {
			return id;
		}
		public void setId(Long id) {
			this.id = id;
		}
		
		public String getTitle() {
			return title;
		}
		public void setTitle(String title) {
			this.title = title;
		}
		
		public String getDate() {
			return date;
		}
		public void setDate(String date) {
			this.date = date;
		}
		
		public String getPerex() {
			return perex;
		}
		public void setPerex(String perex) {
			this.perex = perex;
		}
	}

	public Integer getCurrentOffset() {
		return currentOffset;
	}

	public Boolean isHasNext() {
		return hasNext;
	}

	/**
	 * Returns a copy, so callers can change their list without touching newsList, which the next
	 * sendRequest clears.
	 */
	public ArrayList<NewsEntity> getNewsEntityList() {
		ArrayList<NewsEntity> r = new ArrayList<NewsEntity>(newsList);
		return r;
	}

	
}
