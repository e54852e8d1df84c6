/*
 * Fetches pages of executed trades for a portfolio and keeps a process-wide cache of all trades
 * fetched so far. sendRequest posts one page request made of the portfolio, the lastId/lastDate
 * cursor and a count. On success it replaces tradeList with that page, stores the returned cursor
 * in the static lastId/lastDate, sets Trades.hasNext and saves the page through AppPreferences.
 * sendRequestCache wraps it: once cached is true, a request with a null lastId is served from the
 * static cachedList, while a request with a cursor fetches the page and appends it. resetCache
 * clears both the flag and the list, so the next first-page request goes to the server again.
 */
package cz.nordevio.fio.api;

import android.util.Log;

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

/**
 * ListTrades is class for creating a request and getting a response from a server
 * containing executed trades
 */
public class ListTrades {

    private final String ACTION = "list-trades";
    private String action;
    private String token;
    /**
     * The paging cursor from the latest successful response is static, so it outlives single
     * ListTrades instances; sendRequest writes it through the class name because its parameters of
     * the same name shadow it.
     */
    public static Long lastId;
    public static String lastDate;
    public static boolean hasNext = true;
    /**
     * These fields are appended to and never reset, so each instance should send one request.
     */
    Vector<String[]> metadata;
    private HashMap<String, Object> requestMap;
    private String appVersion;

    private JSONObject json = new JSONObject();
    private JSONArray jsonArray;
    private ErrorResponse errorResponse;
    private ArrayList<Trades> tradeList;
    /**
     * Trades fetched since the last reset, in fetch order, shared by all instances; cached becomes
     * true after any successful fetch made while it was false.
     */
    private static ArrayList<Trades> cachedList = new ArrayList<>();
    private static boolean cached = false;




    public ListTrades(String appVersion){
        tradeList = new ArrayList<>();
        errorResponse = ErrorResponse.getInstance();
        metadata = new Vector<>();
        requestMap = new HashMap<>();
        this.appVersion = appVersion;
    }
    /**
     * Resets the cache
     */
    public static void resetCache(){
        Log.v("ListTrades", "Cache was RESET");
        cached = false;
        // The list is cleared together with the flag so that isCacheEmpty agrees with cached.
        cachedList.clear();
    }
    /**
     * Returns whether {@link #cachedList} is empty
     * @return true if nothing is cached
     */
    public static boolean isCacheEmpty() {
        Log.v("ListTrades","Cache Empty Query: "+cachedList.isEmpty());
        return cachedList.isEmpty();
    }

    public static ArrayList<Trades> getCacheCopy() {
        // The new list holds the same Trades references, so callers can reorder or remove items
        // without touching the cache, but changes to a Trades object are seen in both.
        return new ArrayList<>(cachedList);
    }

    /**
     * Example trace: on an empty cache a call with a null lastId fetches page 1, the cache becomes
     * page 1 and cached is true. A second null-lastId call copies the cache into tradeList without
     * any network call. A call with the cursor from page 1 fetches page 2; tradeList then holds
     * page 2 only, and the cache holds pages 1 and 2.
     */
    public void sendRequestCache(String token, Long portfolioId, Long lastId, String lastDate, Integer count) throws ApplicationException, JSONException {
       Log.v("ListTrades","SendRequestCache: cached="+cached);
        if(cached){
            if(lastId==null) {
                Log.v("ListTrades","Returning cache - size: "+cachedList.size());
                // tradeList is cleared and refilled rather than replaced, so a reference obtained
                // earlier from getTradeList sees the cached items.
                tradeList.clear();
                tradeList.addAll(cachedList);
            }
            else {
                // sendRequest leaves only the new page in tradeList, so only those items are
                // appended; on failure the cache stays as it was.
                sendRequest(token,portfolioId,lastId,lastDate,count);
                if(AppData.isSuccess()) {
                    for (Trades t : tradeList)
                        cachedList.add(t);
                }
                Log.v("ListTrades","Cached new items - size: "+cachedList.size());
            }
        }
        else {
            cachedList.clear();
            if(lastId==null) {
                sendRequest(token, portfolioId, lastId, lastDate, count);
                Log.v("ListTrades","Clear first batch");
                if(AppData.isSuccess()) {
                    for (Trades t : tradeList)
                        cachedList.add(t);
                    Log.v("ListTrades", "Cached new first batch - size: " + cachedList.size());
                    cached=true;
                }
            }
            else {
                // A later page was requested with nothing cached; its items still become the cache
                // and set cached, so a later null-lastId call returns only those items, not the
                // first page.
                Log.w("ListTrades","Nothing is cached and other than first batch was requested");
                sendRequest(token,portfolioId,lastId,lastDate,count);
                if(AppData.isSuccess()){
                    for (Trades t : tradeList)
                        cachedList.add(t);
                    cached=true;
                }

            }
        }

        Log.v("ListTrades","Cache size: "+cachedList.size()+" isEmpty="+cachedList.isEmpty());
    }
    /**
     * creates request object and sends it to the server
     * gets reply stores data to ArrayList called {@link #tradeList} or sets error to
     * {@link ErrorResponse#setError(JSONObject)}
     * @param token identification which You get at {@link Login#sendRequest(String, String, String)} method
     * @param portfolioId ID of your portfolio
     * @param lastId last id of executed order
     * @param lastDate last date of executed order
     * @param count max number of trades returned
     */
    public void sendRequest(String token, Long portfolioId, Long lastId, String lastDate, Integer count) throws ApplicationException, JSONException {


        metadata.add(new String[]{"action", ACTION});
        metadata.add(new String[]{"token", token});
        metadata.add(new String[]{"app", appVersion});

        requestMap.put("portfolioId", portfolioId);
        requestMap.put("lastId", lastId);
        requestMap.put("lastDate", lastDate);
        requestMap.put("count", count);
        // The null third argument means this action sends no array parameters.
        json = Request.createRequest(metadata, requestMap, null);

        String response = WebClient.sendRequest("https://www.tordara.cz/smartbroker/", json);
        json = new JSONObject(response);

        AppData.setAction(json.getJSONObject("metadata").getString("action"));
        AppData.setToken(Request.getToken(json));

        if (AppData.isSuccess()) {
            tradeList.clear();
            // The cursor and the more-pages flag change only on success, so after a failed call
            // they still describe the last good page.
            ListTrades.lastId = Request.getLongValue(json, "response", "lastId");
            ListTrades.lastDate = Request.getStringValue(json, "response", "lastDate");
            // The more-pages flag is stored in the static Trades.hasNext and read through
            // Trades.isHasNext().
            Trades.setHasNext(Request.getBooleanValue(json, "response", "hasNext"));
            jsonArray = json.getJSONObject("response").getJSONArray("trades");
            for (int i = 0; i < jsonArray.length(); i++) {
                Trades trades = new Trades();
                json = jsonArray.getJSONObject(i);

                trades.setTradeTime(Request.getStringValue(json, "tradeTime"));
                trades.setTicker(Request.getStringValue(json, "ticker"));
                trades.setSecurityName(Request.getStringValue(json, "securityName"));
                trades.setDirection(Request.getStringValue(json, "direction"));
                trades.setSecurityCount(Request.getDoubleValue(json, "securityCount"));
                trades.setSecurityPrice(Request.getDoubleValue(json, "securityPrice"));
                trades.setTotalVolume(Request.getDoubleValue(json, "totalVolume"));
                trades.setCurrency(Request.getStringValue(json, "currency"));
                trades.setMarket(Request.getStringValue(json, "market"));
                trades.setOrderId(Request.getLongValue(json, "orderId"));
                trades.setUserText(Request.getStringValue(json, "userText"));

                tradeList.add(trades);
            }
            // Only the current page is saved here, not the whole cache.
            AppPreferences.setListTrades(AppPreferences.serializeBase64(tradeList));
        } else {
            errorResponse.setError(json);
        }

    }


    public ArrayList<Trades> getTradeList() {
        return tradeList;
    }
    /**
     * divides response into several log messages. If response has more than 4000 characters,
     * it divides it to several messages and prints it
     * @param str response from server
     */
    public static void longInfo(String str) {
        // Splits recursively in 4000-character chunks. For example, a 9000-character string is
        // logged as 4000, 4000 and 1000 characters, in three entries under the tag "response". An
        // empty string yields one empty entry.
        if (str.length() > 4000) {
            Log.i("response", str.substring(0, 4000));
            longInfo(str.substring(4000));
        } else
            Log.i("response", str);
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    /**
     * Returns the static cursor, so every instance reports the value from the latest successful
     * request of any instance.
     */
    public Long getLastId() {
        return lastId;
    }

    public String getLastDate() {
        return lastDate;
    }

    /**
     * One executed trade as parsed from the "trades" array; it is Serializable, and sendRequest
     * passes a list of these to AppPreferences.serializeBase64.
     */
    public static class Trades implements Serializable {
        private String tradeTime;
        private String ticker;
        private String securityName;
        private String direction;
        private Double securityCount;
        private Double securityPrice;
        private Double totalVolume;
        private String currency;
        private String market;
        private Long orderId;
        private String userText;
        /**
         * Because it is static, this describes the last fetched page rather than any single trade.
         */
        private static boolean hasNext;

        public String getTradeTime() {
            return tradeTime;
        }

        public void setTradeTime(String tradeTime) {
            this.tradeTime = tradeTime;
        }

        public String getTicker() {
            return ticker;
        }

        public void setTicker(String ticker) {
            this.ticker = ticker;
        }

        public String getSecurityName() {
            return securityName;
        }

        public void setSecurityName(String securityName) {
            this.securityName = securityName;
        }

        public String getDirection() {
            return direction;
        }

        public void setDirection(String direction) {
            this.direction = direction;
        }

        public Double getSecurityCount() {
            return securityCount;
        }

        public void setSecurityCount(Double securityCount) {
            this.securityCount = securityCount;
        }

        public Double getSecurityPrice() {
            return securityPrice;
        }

        public void setSecurityPrice(Double securityPrice) {
            this.securityPrice = securityPrice;
        }

        public Double getTotalVolume() {
            return totalVolume;
        }

        public void setTotalVolume(Double totalVolume) {
            this.totalVolume = totalVolume;
        }

        public String getCurrency() {
            return currency;
        }

        public void setCurrency(String currency) {
            this.currency = currency;
        }

        public String getMarket() {
            return market;
        }

        public void setMarket(String market) {
            this.market = market;
        }

        public Long getOrderId() {
            return orderId;
        }

        public void setOrderId(Long orderId) {
            this.orderId = orderId;
        }

        public String getUserText() {
            return userText;
        }

        public void setUserText(String userText) {
            this.userText = userText;
        }

        public static boolean isHasNext() {
            return hasNext;
        }

        public static void setHasNext(boolean hasNext_) {
            Trades.hasNext = hasNext_;
        }
    }
}
