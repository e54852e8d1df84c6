package cz.nordevio.fio.api;

import cz.nordevio.framework.exception.ApplicationException;
import cz.nordevio.framework.net.WebClient;

import java.util.HashMap;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Logout is class for creating a logout request and getting a response from a server
 */
public class Logout {

    private final String ACTION = "logout";
    private String action;
    private String token;
    private Boolean success;
    private Vector<String[]> metadata;
    private HashMap<String, Object> requestMap;
    private String appVersion;

    private JSONObject json = new JSONObject();

    private ErrorResponse errorResponse;

    public Logout(String appVersion) {
        errorResponse = ErrorResponse.getInstance();

        metadata = new Vector<>();
        requestMap = new HashMap<>();

        this.appVersion = appVersion;
    }


    /**
     * creates request object and sends it to the server
     * gets reply stores data to Class Logout attributes or sets error to
     * {@link ErrorResponse#setError(JSONObject)}
     * global AppData attributes are set
     * @param token identification which You get at {@link Login#sendRequest(String, String, String)} method, also called token or session string
     * @param deviceId ID which identifies device
     * @throws ApplicationException
     * @throws JSONException
     */
    public void sendRequest(String token, String deviceId) throws ApplicationException, JSONException {
        // The token goes in the metadata, and deviceId goes in the request body.
        metadata.add(new String[]{"action", ACTION});
        metadata.add(new String[]{"token", token});
        metadata.add(new String[]{"app", appVersion});
        requestMap.put("deviceId", deviceId);

        json = Request.createRequest(metadata, requestMap, null);
        String response = WebClient.sendRequest("https://www.tordara.cz/smartbroker/", json);
        json = new JSONObject(response);
        AppData.setAction(json.getJSONObject("metadata").getString("action"));
        // The global success flag is set from this reply before the check. The cast expects
        // "success" to be a JSON boolean.
        AppData.setSuccess((Boolean) Request.getValue(json, "response", "success"));
        // The token from the reply replaces the global token, even on a failed logout.
        AppData.setToken(Request.getToken(json));
        if (AppData.isSuccess()) {
            // success stays null unless the reply reports success.
            success = Request.getBooleanValue(json, "response", "success");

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
}
