/*
 * Fetches the list of markets, each with an id and a name, from the broker service, with a cache
 * in AppPreferences shared by all instances through a static flag. sendRequest performs the
 * request and parses the reply. sendRequestCache serves the stored list when the flag is set and
 * otherwise fetches and stores it, and sendRequestCacheReset clears the flag to force a fetch. A
 * cache hit also marks AppData as successful for this action, so callers can check AppData the
 * same way in both paths.
 */
package cz.nordevio.fio.api;

import cz.nordevio.fio.AppPreferences;
import cz.nordevio.framework.exception.ApplicationException;
import cz.nordevio.framework.net.WebClient;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListMarkets {

    private HashMap<String, Object> requestMap;
    private Vector<String[]> metadata;
    private ErrorResponse errorResponse;

    private String appVersion;
    private final String ACTION = "list-markets";
    private String action;
    private String token;
    private ArrayList<Markets> marketsList = new ArrayList<Markets>();
    private JSONObject json;
    private JSONArray jsonArray;
    
    /**
     * Private and static: only this class changes it, and it is set to true only after a
     * successful, non-empty list has been saved.
     */
    private static boolean cached = false;
    
    public ListMarkets(String version) {
        this.metadata = new Vector<String[]>();
        this.requestMap = new HashMap<String, Object>();
        this.errorResponse = ErrorResponse.getInstance();
        this.appVersion = version;
    }
    
    public void sendRequestCacheReset(String token) throws ApplicationException, JSONException {
        cached = false;
        sendRequestCache(token);
    }
    
    public void sendRequestCache(String token) throws ApplicationException, JSONException {
        if (cached) {
            String s = AppPreferences.getListMarkets();
            marketsList = (ArrayList<ListMarkets.Markets>) 
                    AppPreferences.deserializeBase64(s);
            
            // An empty stored list counts as a miss. Example: the stored list has size 0, so
            // sendRequestCacheReset sets cached to false, and the nested sendRequestCache takes
            // the network branch, which cannot come back here because the flag is now false.
            if (marketsList.size() > 0) {
                // No request happened, so success and action are set here directly; the token in
                // AppData is left as it was.
                AppData.setSuccess(true);
                AppData.setAction(ACTION);
            }
            else {
                sendRequestCacheReset(token);
            }
            
            
            
        }
        else {
            sendRequest(token);
            // Only a successful, non-empty reply is stored; otherwise cached stays false and the
            // next call fetches again.
            if (AppData.isSuccess() && marketsList.size() > 0) {
                
                String s = AppPreferences.serializeBase64(this.marketsList);
                AppPreferences.setListMarkets(s);
                cached = true;
            }
        }
    }
 
    /**
     * Appends to marketsList without clearing it, so on the reset path the new markets are added
     * to the list deserialized just before.
     */
    public void sendRequest(String token) throws ApplicationException, JSONException {

        metadata.add(new String[] { "action", ACTION });
        metadata.add(new String[] { "token", token });
        metadata.add(new String[] { "app", appVersion});

        json = Request.createRequest(metadata, requestMap, null);
        
        String back = WebClient.sendRequest("https://www.tordara.cz/smartbroker/", json);
        json = new JSONObject(back);
        
        AppData.setAction(json
                .getJSONObject("metadata")
                .getString("action"));
                
        AppData.setToken(Request.getToken(json));

        if (AppData.isSuccess()) {
            jsonArray = json
                    .getJSONObject("response")
                    .getJSONArray("markets");    
            for (int i = 0; i < jsonArray.length(); i++) {
                Markets market = new Markets();
                // Each array element replaces the json field, so the full reply is no longer held
                // after the loop.
                json = jsonArray.getJSONObject(i);
                market.setMarketId(Request.getLongValue(json, "marketId"));
                market.setMarketName(Request.getStringValue(json, "marketName"));
                
                marketsList.add(market);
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

    public ArrayList<Markets> getMarketsList() {
        return marketsList;
    }
    
    /**
     * Static nested and Serializable so that the cache can store the list as a Base64 string and
     * cast it back on a hit.
     */
    public static class Markets implements Serializable {
        
        private Long marketId;
        private String marketName;
        /**
         * @return the marketId
         */
        public Long getMarketId() {
            return marketId;
        }
        /**
         * @param marketId the marketId to set
         */
        public void setMarketId(Long marketId) {
            this.marketId = marketId;
        }
        /**
         * @return the marketName
         */
        public String getMarketName() {
            return marketName;
        }
        /**
         * @param marketName the marketName to set
         */
        public void setMarketName(String marketName) {
            this.marketName = marketName;
        }
        
        
    }
    
}
