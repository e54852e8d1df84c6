/*
 * Asks the API for the current form id of normal or direct orders. sendRequest posts the action,
 * token and app version, updates the AppData action and token from the reply, and stores formId on
 * success; otherwise it passes the reply to ErrorResponse. The caller reads the result through
 * getFormId after the call.
 */
package cz.nordevio.fio.api;

import cz.nordevio.framework.exception.ApplicationException;
import cz.nordevio.framework.net.WebClient;

import java.util.HashMap;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

public class GetOrderVersion {
    private final String NORMAL_ACTION = "get-order-version";
    private final String DIRECT_ACTION = "get-direct-order-version";
    private JSONObject json = new JSONObject();
    private ErrorResponse errorResponse = ErrorResponse.getInstance();
    private Vector<String[]> metadata = new Vector<String[]>();
    private HashMap<String, Object> requestMap = new HashMap<String, Object>();

    private String action;
    private String token;
    private Long formId;
    private String appVersion;

    /**
     * This enum is a separate type from GetOrderForm.OrderType, so a value of one cannot be passed
     * where the other is expected.
     */
    public static enum OrderType {
        NORMAL, DIRECT;
    }

    public GetOrderVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void sendRequest(String token, OrderType orderType) throws ApplicationException, JSONException {
        switch (orderType) {
            case NORMAL:
                metadata.add(new String[]{"action", NORMAL_ACTION});
                break;
            case DIRECT:
                metadata.add(new String[]{"action", DIRECT_ACTION});
                break;
        }
        metadata.add(new String[]{"token", token});
        metadata.add(new String[]{"app", appVersion});
        json = Request.createRequest(metadata, requestMap, null);
        String response = WebClient.sendRequest("https://api.broker.example/smartbroker/", json);
        json = new JSONObject(response);
        AppData.setAction(json.getJSONObject("metadata").getString("action"));
        // Every call posts a new request, so the token is refreshed from each reply.
        AppData.setToken(Request.getToken(json));

        // When the call fails, formId keeps whatever value an earlier successful call stored.
        if (AppData.isSuccess())
            formId = Request.getLongValue(json, "response", "formId");
        else
            errorResponse.setError(json);
    }

    public String getLogin() {
        return action;
    }

    public String getToken() {
        return token;
    }

    public Long getFormId() {
        return formId;
    }
}
