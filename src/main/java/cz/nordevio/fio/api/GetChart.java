/*
 * Asks the service to render a chart for one security and keeps the returned chart string.
 * sendRequest sends the period, size, market and display flags, stores the reply's action and
 * token in AppData, and on success reads response.chart, which getChart then returns; a failed
 * reply goes to ErrorResponse instead.
 */
package cz.nordevio.fio.api;

import android.util.Log;

import cz.nordevio.framework.exception.ApplicationException;
import cz.nordevio.framework.net.WebClient;

import java.util.HashMap;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

public class GetChart
{
	private JSONObject json;
	private final String ACTION = "get-chart";
	private String action;
	private String token;
	private String chart;
	private ErrorResponse errorResponse;
	private Vector<String[]> metadata;
	private HashMap<String, Object> requestMap;
	private String appVersion;

	public GetChart(String appVersion)
	{
		this.errorResponse = ErrorResponse.getInstance();
		this.metadata = new Vector<String[]>();
		this.requestMap = new HashMap<String, Object>();
		this.appVersion = appVersion;
	}

	/**
	 * Each call appends another set of metadata pairs. chart stays null after a first failed
	 * reply, and keeps the previous value if a later call fails.
	 */
	public void sendRequest(String token, String period, Integer width, Integer height, Boolean ohlc, Boolean volume, Long securityId, String market,
							Boolean showXAxis, Boolean showYAxis, Boolean showLabel) throws ApplicationException, JSONException
	{
		metadata.add(new String[]{"action", ACTION});
		metadata.add(new String[]{"token", token});
		metadata.add(new String[]{"app", appVersion});

		requestMap.put("period", period);
		requestMap.put("width", width);
		requestMap.put("height", height);
		requestMap.put("ohlc", ohlc);
		requestMap.put("volume", volume);
		requestMap.put("securityId", securityId);
		requestMap.put("market", market);
		requestMap.put("showXAxis", showXAxis);
		requestMap.put("showYAxis", showYAxis);
		requestMap.put("showLabel", showLabel);

		json = Request.createRequest(metadata, requestMap, null);

		String response = WebClient.sendRequest("https://www.broker.example/service/", json);
		json = new JSONObject(response);

		AppData.setAction(json.getJSONObject("metadata").getString("action"));
		AppData.setToken(Request.getToken(json));

		if (AppData.isSuccess())
		{
			// Reads the chart from the nested response object; the top-level json is not reused
			// here, so this is the only value taken.
			chart = Request.getStringValue(json,"response", "chart");
		}
		else
		{
			errorResponse.setError(json);
		}
	}

	/**
	 * Logs str in pieces of at most 4000 characters under the tag response, recursing on the
	 * remainder; null str throws NullPointerException.
	 */
	public static void longInfo(String str)
	{
		if (str.length() > 4000)
		{
			Log.i("response", str.substring(0, 4000));
			longInfo(str.substring(4000));
		}
		else Log.i("response", str);
	}

	public String getAction()
	{
		return action;
	}

	public String getToken()
	{
		return token;
	}

	public String getChart()
	{
		return chart;
	}
}
