/*
 * Fetches the current currency exchange rates from the broker service and turns each returned rate
 * into a RatesEntity with two currency ids, two tickers and a buying and selling rate. A single
 * sendRequest call builds the request from action, token and app-version metadata and posts it
 * through WebClient. It then records the reply's action and token in the shared AppData, and
 * either fills ratesList or hands the whole reply to the shared ErrorResponse. After the call,
 * callers check AppData.isSuccess() and read getRatesList().
 */
package cz.nordevio.fio.api;

import cz.nordevio.fio.entity.RatesEntity;
import cz.nordevio.framework.exception.ApplicationException;
import cz.nordevio.framework.net.WebClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListExchangeRates {
    
    private HashMap<String, Object> requestMap;
    private Vector<String[]> metadata;

    private String appVersion;
    private final String ACTION = "list-exchange-rates";
    private String action;
    private String token;
    private ArrayList<RatesEntity> ratesList = new ArrayList<RatesEntity>();
    private JSONObject json;
    private JSONArray jsonArray;
    /**
     * Shared ErrorResponse instance; on a failed reply the raw response JSON is stored there
     * instead of an exception being thrown.
     */
    private ErrorResponse errorResponse = ErrorResponse.getInstance();
    
    public ListExchangeRates(String version) {
        this.metadata = new Vector<String[]>();
        this.requestMap = new HashMap<String, Object>();
        this.appVersion = version;
    }
    
    /**
     * The token argument is only sent in the metadata; the token AppData holds afterwards is the
     * one read from the reply.
     */
    public void sendRequest(String token) throws ApplicationException, JSONException {
        this.metadata.add(new String[] { "action", this.ACTION });
        this.metadata.add(new String[] { "token", token });
        this.metadata.add(new String[] { "app", this.appVersion} );

        json = Request.createRequest(metadata, requestMap, null);
        
        String back = WebClient.sendRequest("https://www.tordara.cz/smartbroker/", json);
        json = new JSONObject(back);
        
        // getJSONObject and getString throw JSONException when metadata or its action string is
        // missing, so a malformed reply ends the call here before any parsing.
        AppData.setAction(json
                .getJSONObject("metadata")
                .getString("action"));
                
        AppData.setToken(Request.getToken(json));

        if (AppData.isSuccess()) {
            // Starts a fresh list on each successful reply, so rates from an earlier call on the
            // same object are dropped; an empty rates array leaves the list empty.
            ratesList = new ArrayList<RatesEntity>();
            jsonArray = json
                    .getJSONObject("response")
                    .getJSONArray("rates");    
            for (int i = 0; i < jsonArray.length(); i++) {
                RatesEntity rates = new RatesEntity();
                // The json field is overwritten with each rate object, so after the loop it holds
                // the last element rather than the full reply.
                json = jsonArray.getJSONObject(i);

                rates.setCurrency1Id(Request.getLongValue(json, "currency1Id"));
                rates.setCurrency2Id(Request.getLongValue(json, "currency2Id"));
                rates.setCurrency1Ticker(Request.getStringValue(json, "currency1Ticker"));
                rates.setCurrency2Ticker(Request.getStringValue(json, "currency2Ticker"));
                rates.setBuyingRate(Request.getDoubleValue(json, "buyingRate"));
                rates.setSellingRate(Request.getDoubleValue(json, "sellingRate"));
                
                ratesList.add(rates);
            }
        }
        else {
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
     * @return the ratesList
     */
    public ArrayList<RatesEntity> getRatesList() {
        return ratesList;
    }

}
