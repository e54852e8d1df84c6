/*
 * Sends a currency conversion between two currency ids, with a direction given as text and an
 * amount, as either a validating or an executing action. sendRequest picks the action name from
 * the execute flag, adds pinCode only for execution, and puts the ids, direction and amount in
 * requestMap. After the reply's action and token are stored in AppData, a non-error reply yields
 * success plus error and warning lists, and an error reply goes to ErrorResponse. isExecute then
 * tells the caller which of the two actions the results belong to.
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

/**
 * CurrencyConvert - converts money between two currencies of the portfolio
 * Without the execute flag the conversion is only validated
 * With the execute flag the conversion is executed using provided PIN code
 */
public class CurrencyConvert {

    private final String VALIDATE_ACTION = "validate-currency-convert";
    private final String EXECUTE_ACTION = "execute-currency-convert";
    private Boolean success;

    /**
     * Reports the mode of the last sendRequest. It is assigned only after the reply has been
     * parsed, so it stays false if the call throws earlier.
     */
    private boolean execute = false;
    private Vector<String[]> metadata;
    private HashMap<String, Object> requestMap;
    private String appVersion;

    private JSONObject json;
    private JSONArray jsonArrayErrors;
    private JSONArray jsonArrayWarnings;
    private ErrorResponse errorResponse;
    private ArrayList<Errors> errorsList = new ArrayList<>();
    private ArrayList<Warnings> warningList = new ArrayList<>();


    public CurrencyConvert(String appVersion) {
        errorResponse = ErrorResponse.getInstance();
        metadata = new Vector<>();
        requestMap = new HashMap<>();
        this.appVersion = appVersion;
    }

    public void sendRequest(String token,
                            Long fromCurrencyId,
                            Long toCurrencyId,
                            String direction,
                            Double amount,
                            String pinCode,
                            boolean execute) throws ApplicationException, JSONException {

        // Example: execute false sends "validate-currency-convert" and puts no pinCode; execute
        // true sends "execute-currency-convert" plus pinCode.
        if (!execute)
            metadata.add(new String[]{"action", VALIDATE_ACTION});
        else {
            metadata.add(new String[]{"action", EXECUTE_ACTION});
            requestMap.put("pinCode", pinCode);
        }
        metadata.add(new String[]{"token", token});
        metadata.add(new String[]{"app", appVersion});

        requestMap.put("fromCurrencyId", fromCurrencyId);
        requestMap.put("toCurrencyId", toCurrencyId);
        requestMap.put("direction", direction);
        requestMap.put("amount", amount);

        json = Request.createRequest(metadata, requestMap, null);

        String response = WebClient.sendRequest("https://www.tordara.cz/smartbroker/", json);
        json = new JSONObject(response);
        AppData.setAction(json.getJSONObject("metadata").getString("action"));
        AppData.setToken(Request.getToken(json));
        // Assigned for error replies too, so isExecute holds whatever the outcome.
        this.execute = execute;
        if (AppData.isSuccess()) {
            success = Request.getBooleanValue(json, "response", "success");

            // "errors" is required; "warnings" may be missing, as in MoneyTransfer.
            jsonArrayErrors = json.getJSONObject("response").getJSONArray("errors");
            // The catch also covers a "warnings" value that isn't an array, since getJSONArray
            // throws JSONException in both cases.
            try {
                jsonArrayWarnings = json.getJSONObject("response").getJSONArray("warnings");
            } catch (JSONException e) {
                jsonArrayWarnings = new JSONArray();
            }
            for (int i = 0; i < jsonArrayErrors.length(); i++) {
                Errors errors = new Errors();
                json = jsonArrayErrors.getJSONObject(i);
                errors.setDescription(Request.getStringValue(json, "description"));
                errorsList.add(errors);
            }
            for (int i = 0; i < jsonArrayWarnings.length(); i++) {
                Warnings warnings = new Warnings();
                json = jsonArrayWarnings.getJSONObject(i);
                warnings.setDescription(Request.getStringValue(json, "description"));
                warningList.add(warnings);
            }

        } else
            errorResponse.setError(json);
    }

    /**
     * success is a Boolean but this returns boolean: while success is still null, as after an
     * error reply, unboxing it throws NullPointerException.
     */
    public boolean getSuccess() {
        return success;
    }

    public ArrayList<Errors> getErrorsList() {
        return errorsList;
    }

    public ArrayList<Warnings> getWarningList() {
        return warningList;
    }

    public boolean isExecute() {
        return execute;
    }
}
