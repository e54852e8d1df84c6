/*
 * Fetches the money balances of one portfolio, one Money record per currency with total, buying
 * power and withdrawal amounts, and can cache them in AppPreferences. sendRequest sends the
 * action, token and app version plus the portfolioId parameter. It stores the reply's action both
 * in its own action field and in AppData, stores the token in AppData, and parses the money array
 * on success or passes the reply to ErrorResponse on failure. sendRequestCache returns the stored
 * list while the public static cached flag is true, and otherwise fetches and stores a successful
 * non-empty result.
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

public class ListMoney {

    private HashMap<String, Object> requestMap;
    private Vector<String[]> metadata;
    private ErrorResponse errorResponse;

    private String appVersion;
    private final String ACTION = "list-money";
    private String action;
    private String token;
    private ArrayList<Money> moneyList = new ArrayList<Money>();
    private JSONObject json;
    private JSONArray jsonArray;

    /**
     * Public and static, so other code can set it to false to force the next sendRequestCache to
     * fetch; this class sets it to true only after a non-empty list was saved.
     */
    public static boolean cached = false;

    public ListMoney(String version) {
        this.metadata = new Vector<String[]>();
        this.requestMap = new HashMap<String, Object>();
        this.errorResponse = ErrorResponse.getInstance();
        this.appVersion = version;
    }

    public void sendRequestCache(Long portfolioId, String token) 
            throws ApplicationException, JSONException {
        
        // On a cache hit no request is made and AppData is not touched, so its success state and
        // action are those left by the previous call.
        if (cached) {
            String s = AppPreferences.getListMoney();
            // The cast relies on the stored string having been written by serializeBase64 of a
            // list of Money in the branch below.
            moneyList = (ArrayList<ListMoney.Money>) 
                    AppPreferences.deserializeBase64(s);
        }
        else {
            sendRequest(portfolioId, token);
            // A failed or empty reply is not stored and the flag stays false, so the next call
            // fetches again.
            if (AppData.isSuccess() && moneyList.size() > 0) {
                String s = AppPreferences.serializeBase64(this.moneyList);
                AppPreferences.setListMoney(s);
                cached = true;
            }
        }
    }
    
    public void sendRequest(Long portfolioId, String token) 
            throws ApplicationException, JSONException {

        this.metadata.add(new String[] { "action", this.ACTION });
        this.metadata.add(new String[] { "token", token });
        this.metadata.add(new String[] { "app", this.appVersion});

        // The id is stored in the parameter map as given; a repeated call replaces it, since put
        // overwrites the old value.
        this.requestMap.put("portfolioId", portfolioId);

        json = Request.createRequest(metadata, requestMap, null);
        String back = WebClient.sendRequest("https://www.tordara.cz/smartbroker/", json);
        json = new JSONObject(back);

        // The reply's action is kept on this object as well as in AppData, so getAction reports it
        // after the call; a missing metadata object or action string throws JSONException here.
        this.action = json.getJSONObject("metadata").getString("action");
        AppData.setAction(this.action);

        AppData.setToken(Request.getToken(json));

        if (AppData.isSuccess()) {
            jsonArray = json
                    .getJSONObject("response")
                    .getJSONArray("money");    
            for (int i = 0; i < jsonArray.length(); i++) {
                Money money = new Money();
                // The json field holds one money object per pass; after the loop it no longer
                // refers to the full reply.
                json = jsonArray.getJSONObject(i);

                money.setCurrencyId(Request.getLongValue(json, "currencyId"));
                money.setCurrency(Request.getStringValue(json, "currency"));
                money.setTotal(Request.getDoubleValue(json, "total"));
                money.setBuyingPower(Request.getDoubleValue(json, "buyingPower"));
                money.setWithdrawals(Request.getDoubleValue(json, "withdrawals"));

                // Appended to the existing list, which is never cleared, so repeated calls on one
                // object accumulate entries.
                moneyList.add(money);
            }
        }
        else {
            // The whole failure reply goes to the shared ErrorResponse and moneyList is left
            // unchanged.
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
     * @return the moneyList
     */
    public ArrayList<Money> getMoneyList() {
        return moneyList;
    }

    /**
     * Static nested and Serializable so that the cache methods can write a list of these to
     * AppPreferences and read it back; every field is boxed and can hold null.
     */
    public static class Money implements Serializable {
        
        private Long currencyId;
        private String currency;
        private Double total;
        private Double buyingPower;
        private Double withdrawals;
        /**
         * @return the currencyId
         */
        public Long getCurrencyId() {
            return currencyId;
        }
        /**
         * @param currencyId the currencyId to set
         */
        public void setCurrencyId(Long currencyId) {
            this.currencyId = currencyId;
        }
        /**
         * @return the currency
         */
        public String getCurrency() {
            return currency;
        }
        /**
         * @param currency the currency to set
         */
        public void setCurrency(String currency) {
            this.currency = currency;
        }
        /**
         * @return the total
         */
        public Double getTotal() {
            return total;
        }
        /**
         * @param total the total to set
         */
        public void setTotal(Double total) {
            this.total = total;
        }
        /**
         * @return the buyingPower
         */
        public Double getBuyingPower() {
            return buyingPower;
        }
        /**
         * @param buyingPower the buyingPower to set
         */
        public void setBuyingPower(Double buyingPower) {
            this.buyingPower = buyingPower;
        }
        /**
         * @return the withdrawals
         */
        public Double getWithdrawals() {
            return withdrawals;
        }
        /**
         * @param withdrawals the withdrawals to set
         */
        public void setWithdrawals(Double withdrawals) {
            this.withdrawals = withdrawals;
        }
        
    }

}
