/*
 * Validates or executes a transfer of money to another bank account in one server call, with the
 * action chosen by the execute argument. sendRequest builds the metadata and the transfer fields,
 * adds the PIN only in execute mode, posts through WebClient and records the echoed action and
 * token in AppData. On a success state it reads the success flag and turns the required "errors"
 * array and the optional "warnings" array into Errors and Warnings lists. Otherwise the response
 * goes to the ErrorResponse singleton. The getters expose those lists and the mode used by the
 * last call.
 */
package cz.nordevio.fio.api;

import android.util.Log;

import cz.nordevio.framework.exception.ApplicationException;
import cz.nordevio.framework.net.WebClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * MoneyTransfer - used for facilitating money transfer to other bank accounts
 * Without the execute flag the transfer is only validated
 * With the execute flag the transfer is executed using provided PIN code
 */
public class MoneyTransfer {

    private final String VALIDATE_ACTION = "validate-money-transfer";
    private final String EXECUTE_ACTION = "execute-money-transfer";
    private String action;
    private String token;
    private Boolean success;

    /**
     * Holds the mode of the last sendRequest; it is recorded only after a response arrives and is
     * false until then.
     */
    private boolean execute = false;
    /**
     * The request parts are added to on every call and never reset, so use one instance per
     * request.
     */
    private Vector<String[]> metadata;
    private HashMap<String, Object> requestMap;
    private String appVersion;

    private JSONObject json;
    private JSONArray jsonArrayErrors;
    private JSONArray jsonArrayWarnings;
    private JSONArray jsonArray;
    private ErrorResponse errorResponse;
    /**
     * Both lists are appended to on each successful call and never cleared.
     */
    private ArrayList<Errors> errorsList = new ArrayList<>();
    private ArrayList<Warnings> warningList = new ArrayList<>();


    public MoneyTransfer(String appVersion) {
        errorResponse = ErrorResponse.getInstance();
        metadata = new Vector<>();
        requestMap = new HashMap<>();
        this.appVersion = appVersion;
    }

    public void sendRequest(String token,
                            String currency,
                            Double amount,
                            String date,
                            String bankAccount,
                            String bankCode,
                            String variableSymbol,
                            String constantSymbol,
                            String specificSymbol,
                            String note,
                            String pinCode,
                            boolean execute) throws ApplicationException, JSONException {

        // Validation sends no PIN. For example, execute=true sends the action
        // "execute-money-transfer" and adds pinCode to the request fields.
        if (!execute)
            metadata.add(new String[]{"action", VALIDATE_ACTION});
        else {
            metadata.add(new String[]{"action", EXECUTE_ACTION});
            requestMap.put("pinCode", pinCode);
        }
        metadata.add(new String[]{"token", token});
        metadata.add(new String[]{"app", appVersion});

        requestMap.put("currency", currency);
        requestMap.put("amount", amount);
        requestMap.put("date", date);
        requestMap.put("bankAccount", bankAccount);
        requestMap.put("bankCode", bankCode);
        requestMap.put("variableSymbol", variableSymbol);
        requestMap.put("constantSymbol", constantSymbol);
        requestMap.put("specificSymbol", specificSymbol);
        requestMap.put("note", note);

        json = Request.createRequest(metadata, requestMap, null);

        String response = WebClient.sendRequest("https://www.tordara.cz/smartbroker/", json);
        json = new JSONObject(response);
        AppData.setAction(json.getJSONObject("metadata").getString("action"));
        AppData.setToken(Request.getToken(json));
        // Set only after the server has replied; if WebClient or the JSON parsing throws,
        // isExecute keeps its previous value.
        setExecute(execute);
        if (AppData.isSuccess()) {
            success = Request.getBooleanValue(json, "response", "success");

            // "errors" must be present, because getJSONArray throws a JSONException out of
            // sendRequest if it is missing; a missing "warnings" array falls back to an empty one
            // below.
            jsonArrayErrors = json.getJSONObject("response").getJSONArray("errors");
            try {
                jsonArrayWarnings = json.getJSONObject("response").getJSONArray("warnings");
            } catch (JSONException e) {
                jsonArrayWarnings = new JSONArray();
                e.printStackTrace();
            }
            for (int i = 0; i < jsonArrayErrors.length(); i++) {
                Errors errors = new Errors();
                // json now points at each array element in turn, so it no longer holds the full
                // response.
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

    public String getAction() {
        return action;
    }


    public String getToken() {
        return token;
    }


    /**
     * Unboxes success, which is assigned only after a successful response, so call this only after
     * one.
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

    public void setExecute(boolean execute) {
        this.execute = execute;
    }
}
