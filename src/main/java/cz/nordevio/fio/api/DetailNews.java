/*
 * Fetches the full text of one news item by id. Each call starts from empty metadata and request
 * maps, then adds the action, token and app version and the news id. The reply's action and token
 * go to AppData, and on success text is replaced; otherwise the reply goes to ErrorResponse.
 */
package cz.nordevio.fio.api;

import cz.nordevio.framework.exception.ApplicationException;
import cz.nordevio.framework.net.WebClient;

import java.util.HashMap;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the full text of one news item with "detail-news". NewsCache keeps a single instance, so
 * the request containers are cleared on each call.
 */
public class DetailNews {

	private final String ACTION = "detail-news";
	private JSONObject json;
	private String text;
	private ErrorResponse errorResponse = ErrorResponse.getInstance();
	Vector<String[]> metadata = new Vector<String[]>();
	HashMap<String, Object> requestMap = new HashMap<String, Object>();
	private String appVersion;

	public DetailNews(String appVersion) {
		this.appVersion = appVersion;
	}

	public void sendRequest(long id, String token) throws ApplicationException, JSONException {
		// Without these clears, a second call would send two action/token/app triples and the
		// previous request body.
		metadata.clear();
		requestMap.clear();
		metadata.add(new String[] { "action", ACTION });
		metadata.add(new String[] { "token", token });
		metadata.add(new String[] { "app", appVersion });

		requestMap.put("newsId", id);

		json = Request.createRequest(metadata, requestMap, null);
		String jsonTxt = WebClient.sendRequest("https://www.tordara.cz/smartbroker/", json);
		json = new JSONObject(jsonTxt);
		AppData.setAction(json.getJSONObject("metadata").getString("action"));
		AppData.setToken(Request.getToken(json));
		if (AppData.isSuccess()) {
			text = Request.getStringValue(json, "response", "text");
		} else {
			// On failure text keeps the text of the previously fetched item.
			errorResponse.setError(json);
		}
	}

	/**
	 * Returns whatever action AppData holds now, which another request made after this one may
	 * have replaced.
	 */
	public String getAction() {
		return AppData.getAction();
	}

	public String getText() {
		return text;
	}

}
