/*
 * Fetches the securities held in one portfolio on a market, computes each holding's value, and
 * caches the results per portfolio. sendRequest sends the request and records the response action
 * and token in AppData. On success it parses each security and appends it to securPortfoliosList;
 * failures go to ErrorResponse. sendRequestCache keeps a static list of portfolio ids already
 * fetched and a static cached flag. A known id is served from AppPreferences with the id as key,
 * and an unknown id is fetched and then stored.
 */
package cz.nordevio.fio.api;

import android.util.Log;

import cz.nordevio.fio.AppPreferences;
import cz.nordevio.framework.exception.ApplicationException;
import cz.nordevio.framework.net.WebClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListPortfolioSecurities {
	
	private final String ACTION = "list-portfolio-securities";
	private JSONObject json;
	private String action;
	private String token;
	private JSONArray jsonArray;
	private ArrayList<Securities> securPortfoliosList = new ArrayList<Securities>();
	private ErrorResponse errorResponse = ErrorResponse.getInstance();
	Vector<String[]> metadata = new Vector<String[]>();
	HashMap<String, Object> requestMap = new HashMap<String, Object>();
	private String appVersion;
	/**
	 * Static, so every instance shares the set of ids marked as cached; the data itself lives in
	 * AppPreferences.
	 */
	private static ArrayList<Chached> cachedSecurPortfoliosLists = new ArrayList<Chached>();
	public static boolean cached = false;
	
	
	public ListPortfolioSecurities(String appVersion){
		this.appVersion = appVersion;
	}
	
	/**
	 * Setting cached to false makes sendRequestCache forget every known portfolio id, not only
	 * this one, before fetching this portfolio.
	 */
	public void sendRequestCacheReset(String token ,String market,
			Long portfolioId) throws ApplicationException, JSONException {
		cached = false;
		sendRequestCache( token , market, portfolioId);

	}

	public void sendRequestCache(String token ,String market,
			Long portfolioId) throws ApplicationException, JSONException {
		// When cached is false the id list is treated as stale, so it is emptied and each
		// portfolio is fetched again.
		if (!cached) {
			System.out.println("ListPortfolioSecurities cleared");
			cachedSecurPortfoliosLists.clear();
		}
		boolean contains = false;
		for (Chached cach : cachedSecurPortfoliosLists) {
			// The Long argument is unboxed to compare with the primitive field, so ids match by
			// value. A null portfolioId throws NullPointerException here.
			if (cach.portfolioId == portfolioId) {
				contains = true;
			}
		}
		
		if (contains) {
			// The key is only the portfolio id as text (42 becomes "42"). Market is not part of
			// the key, so a cached list is returned for any market.
			String s = AppPreferences.getPreferences(portfolioId + "");
			securPortfoliosList =(ArrayList<Securities>) AppPreferences
					.deserializeBase64(s);
			// No response was received, so the success state and action are set by hand. An empty
			// stored list is treated as missing and refetched through the reset path, which clears
			// the id list so the recursion ends in sendRequest.
			if (securPortfoliosList.size() > 0) {
				AppData.setSuccess(true);
				AppData.setAction("list-portfolio-securities");
			} else {
				sendRequestCacheReset( token ,market, portfolioId);
			}
		} else {
			sendRequest( token ,market, portfolioId);
			if (AppData.isSuccess()) {

				Chached c = new Chached();
				c.portfolioId = portfolioId;
				cachedSecurPortfoliosLists.add(c);

				// Set after any successful fetch so the next call keeps the id list instead of
				// clearing it.
				cached = true;
				System.out.println("cachedSecurPortfoliosLists "
						+ cachedSecurPortfoliosLists.size());
				

				
				String buf = AppPreferences.serializeBase64(securPortfoliosList);
				AppPreferences.setPreferences(portfolioId + "", buf);
			}
		}
		
	}	
	
	public void sendRequest(String token ,String market,
			Long idPortfolio) throws ApplicationException, JSONException {
		metadata.add(new String[] { "action", ACTION});
		metadata.add(new String[] { "app", appVersion });
		metadata.add(new String[] { "token", token });
			
		requestMap.put("idPortfolio", idPortfolio);
		requestMap.put("market", market);
       
		json = Request.createRequest(metadata, requestMap, null);
		String jsonTxt = WebClient.sendRequest("https://www.tordara.cz/smartbroker/", json);
				json = new JSONObject(jsonTxt);
		AppData.setAction(json.getJSONObject("metadata").getString("action"));
		AppData.setToken(Request.getToken(json));

		if (AppData.isSuccess()) {			
			jsonArray = json.getJSONObject("response").getJSONArray("securities");
		    
			  for (int i = 0; i < jsonArray.length(); i++){
				Securities securities = new Securities();
				
				json = jsonArray.getJSONObject(i);
				securities.setId(Request.getLongValue(json, "id"));
				securities.setDelay(Request.getIntegerValue(json, "delay"));
				securities.setTicker(Request.getStringValue(json, "ticker"));
				securities.setTitle(Request.getStringValue(json, "title"));
				securities.setMarket(Request.getStringValue(json, "market"));
				securities.setPrice(Request.getDoubleValue(json, "price"));
				securities.setAmount(Request.getDoubleValue(json, "amount"));
				securities.setChangeInPer(Request.getDoubleValue(json, "changeInPer"));
				securities.setChange(Request.getDoubleValue(json, "change"));
				securities.setVolumeInTh(Request.getDoubleValue(json, "volumeInTh"));
				securities.setDailyRangeMin(Request.getDoubleValue(json, "dailyRangeMin"));
				securities.setDailyRangeMax(Request.getDoubleValue(json, "dailyRangeMax"));
				securities.setAnnualRangeMin(Request.getDoubleValue(json, "annualRangeMin"));
				securities.setAnnualRangeMax(Request.getDoubleValue(json, "annualRangeMax"));
				securities.setBid(Request.getDoubleValue(json, "bid"));
				securities.setAsk(Request.getDoubleValue(json, "ask"));
				securities.setAssets(Request.getDoubleValue(json, "assets"));
				securities.setCurrency(Request.getStringValue(json, "currency"));
				securities.setHasDetail(Request.getBooleanValue(json, "hasDetail"));
				
				// actualValue is amount times price; for example, amount 10 and price 25.5 give
				// 255.0. It stays null if either value is missing.
				Double multiply = null;
				if (securities.getAmount() != null && securities.getPrice() != null) {
				multiply = securities.getAmount()
						* securities.getPrice();
				} 
			
				securities.setActualValue(multiply);
		
	      	securPortfoliosList.add(securities);
			  }
		} else {
			System.out.println("error");
			errorResponse.setError(json);
		}
	}
	
		/**
		 * Android's log truncates long messages, so the text is logged recursively in
		 * 4000-character pieces. A 9000-character string logs as 4000, 4000 and 1000 characters.
		 */
		public static void longInfo(String str) {
			if (str.length() > 4000) {
				Log.i("response", str.substring(0, 4000));
				longInfo(str.substring(4000));
			} else
				Log.i("response", str);
		}
		
	public String getAction() {
		return action;
	}

	public String getToken() {
		return token;
	}

	public ArrayList<Securities> getSecurPortfoliosList() {
		return securPortfoliosList;
	}

	public static ArrayList<Chached> getCachedSecurPortfoliosLists() {
		return cachedSecurPortfoliosLists;
	}

	/**
	 * One entry per portfolio id whose securities are stored in AppPreferences.
	 */
	private static class Chached {
		long portfolioId;
	}
		
}
