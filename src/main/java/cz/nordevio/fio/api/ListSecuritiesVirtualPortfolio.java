/*
 * Builds one quote request for a caller-supplied list of securities, posts it through WebClient
 * and turns the reply into Securities objects. sendRequest fills the metadata (action, app version
 * and token), the single market filter and the securities array, and lets Request.createRequest
 * assemble the JSON body. The echoed action and the returned token are written to the shared
 * AppData before the outcome is read back from AppData. On success the "securities" array of the
 * response is parsed; otherwise the whole response goes to the ErrorResponse singleton. Results
 * are read afterwards with getSecurPortfoliosList.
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

/**
 * ListSecuritiesVirtualPortfolio is class for creating a request and getting a response from a server
 * containing the information about securities from the virtual portfolio
 */

public class ListSecuritiesVirtualPortfolio {
    private final String ACTION = "list-securities-virtual-portfolio";
    private String action;
    private String token;

    /**
     * The request parts are instance fields that are only ever added to, so use each instance for
     * a single sendRequest; a second call would also send the first call's metadata entries.
     */
    Vector<String[]> metadata;
    HashMap<String, Object> requestMap;
    /**
     * Maps an array name to its rows, each row being a list of key/value pairs; only the
     * "securities" key is filled here.
     */
    HashMap<String, ArrayList<ArrayList<Pair<String, Object>>>> requestArray;
    private String appVersion;

    private JSONObject json;
    private JSONArray jsonArray;
    private ErrorResponse errorResponse;
    /**
     * Each successful sendRequest appends to this list; the class never clears it.
     */
    private ArrayList<Securities> securitiesList = new ArrayList<>();


    public ListSecuritiesVirtualPortfolio(String appVersion) {
        metadata = new Vector<>();
        requestMap = new HashMap<>();
        requestArray = new HashMap<>();
        errorResponse = ErrorResponse.getInstance();
        this.appVersion = appVersion;
    }


    /**
     * creates request object and sends it to the server
     * gets reply stores data to ArrayList called {@link #securitiesList} or sets error to
     * {@link ErrorResponse#setError(JSONObject)}
     *
     * @param token      session token
     * @param market     market filter sent to the server
     * @param securities List contains securities for sending to server for quotes
     * @throws ApplicationException
     * @throws JSONException
     */
    public void sendRequest(String token, String market, ArrayList<ArrayList<Pair<String, Object>>> securities) throws ApplicationException, JSONException {
        metadata.add(new String[]{"action", ACTION});
        metadata.add(new String[]{"app", appVersion});
        metadata.add(new String[]{"token", token});

        requestMap.put("market", market);

        requestArray.put("securities", securities);
        // json is reused: first the request body, then the parsed reply, then each array element
        // in turn, so after the loop it no longer holds the full response.
        json = Request.createRequest(metadata, requestMap, requestArray);

        String response = WebClient.sendRequest("https://www.tordara.cz/smartbroker/", json);
        json = new JSONObject(response);
        AppData.setAction(json.getJSONObject("metadata").getString("action"));
        // The token is stored before the success check, so the session token from the reply
        // reaches AppData even when the call fails.
        AppData.setToken(Request.getToken(json));
        // Branches on the success state held in AppData; this method writes only the action and
        // token there.
        if (AppData.isSuccess()) {
            jsonArray = json.getJSONObject("response").getJSONArray("securities");
            for (int i = 0; i < jsonArray.length(); i++) {
                Securities securities_ = new Securities();
                json = jsonArray.getJSONObject(i);
                securities_.setId(Request.getLongValue(json, "id"));
                securities_.setDelay(Request.getIntegerValue(json, "delay"));
                securities_.setTicker(Request.getStringValue(json, "ticker"));
                securities_.setTitle(Request.getStringValue(json, "title"));
                securities_.setMarket(Request.getStringValue(json, "market"));
                securities_.setPrice(Request.getDoubleValue(json, "price"));
                securities_.setChangeInPer(Request.getDoubleValue(json, "changeInPer"));
                securities_.setChange(Request.getDoubleValue(json, "change"));
                securities_.setVolumeInTh(Request.getDoubleValue(json, "volumeInTh"));
                securities_.setDailyRangeMin(Request.getDoubleValue(json, "dailyRangeMin"));
                securities_.setDailyRangeMax(Request.getDoubleValue(json, "dailyRangeMax"));
                securities_.setAnnualRangeMin(Request.getDoubleValue(json, "annualRangeMin"));
                securities_.setAnnualRangeMax(Request.getDoubleValue(json, "annualRangeMax"));
                securities_.setBid(Request.getDoubleValue(json, "bid"));
                securities_.setAsk(Request.getDoubleValue(json, "ask"));
                securities_.setAmount(Request.getDoubleValue(json, "amount"));
                securities_.setAssets(Request.getDoubleValue(json, "assets"));
                securities_.setCurrency(Request.getStringValue(json, "currency"));
                securities_.setHasDetail(Request.getBooleanValue(json, "hasDetail"));
                securitiesList.add(securities_);
            }

        } else
            errorResponse.setError(json);
    }

    public String getAction() {
        return action;
    }


    public String getToken() {
        return token;
    }

    public ArrayList<Securities> getSecurPortfoliosList() {
        return securitiesList;
    }

}
