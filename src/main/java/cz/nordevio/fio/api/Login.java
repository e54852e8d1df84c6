package cz.nordevio.fio.api;

import cz.nordevio.framework.exception.ApplicationException;
import cz.nordevio.framework.net.WebClient;

import java.util.HashMap;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Login is class for creating a request and getting a response from a server
 * containing basic information about user
 */
public class Login {

    private final String ACTION = "login";
    private String action;
    private String token;
    private Boolean success;
    private String message;
    private Boolean demo;
    private Vector<String[]> metadata;
    private HashMap<String, Object> requestMap;
    private String appVersion;

    private JSONObject json = new JSONObject();

    private ErrorResponse errorResponse;

    public Login(String appVersion) {
        // The error sink is shared through ErrorResponse.getInstance().
        errorResponse = ErrorResponse.getInstance();
        metadata = new Vector<>();
        requestMap = new HashMap<>();
        this.appVersion = appVersion;
    }


    /**
     * creates request object and sends it to the server
     * gets reply stores data to Class Login attributes or sets error to
     * {@link ErrorResponse#setError(JSONObject)}
     * global AppData attributes are set
     *
     * @param username user name of the account
     * @param password password of the account
     * @param deviceId ID which identifies device
     * @throws ApplicationException
     * @throws JSONException
     */
    public void sendRequest(String username, String password, String deviceId) throws ApplicationException, JSONException {

        // No token entry is sent. The session token comes from the reply through Request.getToken.
        metadata.add(new String[]{"action", ACTION});
        metadata.add(new String[]{"app", appVersion});

        requestMap.put("username", username);
        requestMap.put("password", password);
        requestMap.put("deviceId", deviceId);
        json = Request.createRequest(metadata, requestMap, null);

        String response = WebClient.sendRequest("https://www.tordara.cz/smartbroker/", json);
        json = new JSONObject(response);
        AppData.setAction(json.getJSONObject("metadata").getString("action"));
        // Unlike the list requests, login sets the global success flag from this reply. The cast
        // expects "success" to be a JSON boolean.
        AppData.setSuccess((Boolean) Request.getValue(json, "response", "success"));
        AppData.setToken(Request.getToken(json));
        // Fields are filled only on success. Otherwise they keep their previous values, null on a
        // new instance.
        if (AppData.isSuccess()) {
            success = Request.getBooleanValue(json, "response", "success");
            token = Request.getToken(json);
            message = Request.getStringValue(json, "response", "message");
            demo = Request.getBooleanValue(json, "response", "demo");
        } else
            errorResponse.setError(json);
    }


    public String getLogin() {
        return action;
    }


    public String getToken() {
        return token;
    }

    public Boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public Boolean getDemo() {
        return demo;
    }

    public void setDemo(Boolean demo) {
        this.demo = demo;
    }

}
