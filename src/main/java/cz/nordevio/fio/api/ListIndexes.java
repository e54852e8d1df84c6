/*
 * Fetches stock index quotes from the broker service and collects them as Indexes objects holding
 * an id, ticker, value and change. sendRequest builds the request metadata from a fixed action,
 * the caller's token and the app version, and posts it through WebClient. It stores the reply's
 * action and token in AppData. When AppData reports success, it parses the indexes array;
 * otherwise the reply goes to the shared ErrorResponse. Results are read afterwards through
 * getIndexesList, with success checked through AppData.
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

public class ListIndexes {
    
    private HashMap<String, Object> requestMap;
    private Vector<String[]> metadata;

    private String appVersion;
    private final String ACTION = "list-indexes";
    private String action;
    private String token;
    /**
     * Filled only by sendRequest and never cleared, so each call appends its indexes after those
     * already in the list.
     */
    private ArrayList<Indexes> indexesList = new ArrayList<Indexes>();
    private JSONObject json;
    private JSONArray jsonArray;
    private ErrorResponse errorResponse = ErrorResponse.getInstance();
    
    public ListIndexes(String version) {
        this.metadata = new Vector<String[]>();
        this.requestMap = new HashMap<String, Object>();
        this.appVersion = version;
    }
    
    public void sendRequest(String token) throws ApplicationException, JSONException {
        this.metadata.add(new String[] { "action", this.ACTION });
        this.metadata.add(new String[] { "token", token });
        this.metadata.add(new String[] { "app", this.appVersion} );

        // Request.createRequest combines the metadata pairs with the parameter map, which stays
        // empty because this action sends no parameters.
        json = Request.createRequest(metadata, requestMap, null);
        
        String back = WebClient.sendRequest("https://www.tordara.cz/smartbroker/", json);
        json = new JSONObject(back);
        
        // getJSONObject and getString throw JSONException when metadata or its action is missing,
        // so a malformed reply stops the call here before AppData or the list is touched.
        AppData.setAction(json
                .getJSONObject("metadata")
                .getString("action"));
                
        AppData.setToken(Request.getToken(json));

        if (AppData.isSuccess()) {
            jsonArray = json
                    .getJSONObject("response")
                    .getJSONArray("indexes");    
            // An empty indexes array adds nothing and still counts as a successful call.
            for (int i = 0; i < jsonArray.length(); i++) {
                Indexes indexes = new Indexes();
                // Reuses the json field for each index object; after the loop it holds the last
                // element, not the reply.
                json = jsonArray.getJSONObject(i);
                indexes.setIndexId(Request.getLongValue(json, "indexId"));
                indexes.setTicker(Request.getStringValue(json, "ticker"));
                indexes.setValue(Request.getDoubleValue(json, "value"));
                indexes.setChange(Request.getDoubleValue(json, "change"));
                
                indexesList.add(indexes);
            }
        }
        else {
            // The failure reply is handed over whole to ErrorResponse, and indexesList is left as
            // it was.
            errorResponse.setError(json);
        }
    }

    /**
     * @return the action
     */
    public String getAction() {
        return action;
    }

    /**
     * @return the token
     */
    public String getToken() {
        return token;
    }

    /**
     * @return the indexesList
     */
    public ArrayList<Indexes> getIndexesList() {
        return indexesList;
    }

    /**
     * Non-static inner class, so each instance needs an enclosing ListIndexes; it is a plain
     * holder filled field by field in sendRequest and does no validation of its own.
     */
    public class Indexes {
        
        private Long indexId;
        private String ticker;
        private Double value;
        private Double change;
        
        /**
         * @return the indexId
         */
        public Long getIndexId() {
            return indexId;
        }
        /**
         * @param indexId the indexId to set
         */
        public void setIndexId(Long indexId) {
            this.indexId = indexId;
        }
        /**
         * @return the ticker
         */
        public String getTicker() {
            return ticker;
        }
        /**
         * @param ticker the ticker to set
         */
        public void setTicker(String ticker) {
            this.ticker = ticker;
        }
        /**
         * @return the value
         */
        public Double getValue() {
            return value;
        }
        /**
         * @param value the value to set
         */
        public void setValue(Double value) {
            this.value = value;
        }
        /**
         * @return the change
         */
        public Double getChange() {
            return change;
        }
        /**
         * @param change the change to set
         */
        public void setChange(Double change) {
            this.change = change;
        }
        
        
        
    }

}
