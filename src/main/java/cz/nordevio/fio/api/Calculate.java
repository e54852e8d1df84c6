/*
 * Submits a calculator form by id with its input fields as a "fields" array, and collects the
 * computed result fields in the order the server returns them. sendRequest fills metadata and
 * requestMap as the other requests do. It also passes requestArray, which maps the key "fields" to
 * the caller's list, as the third argument of Request.createRequest. The reply's action and token
 * are stored in AppData. A non-error reply fills fieldsList from response.fields, and an error
 * reply goes to ErrorResponse and leaves the list untouched.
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
 * Sends a filled calculator form with "calculate" and keeps the result fields (name, label,
 * value) in the server's order.
 */
public class Calculate
{
	private JSONObject json;
	private JSONArray jsonArray;
	private final String ACTION = "calculate";
	private ArrayList<Fields> fieldsList;
	private ErrorResponse errorResponse;
	private Vector<String[]> metadata;
	private HashMap<String, Object> requestMap;
	/**
	 * Maps an array's key to its items, each item a list of name/value pairs; only "fields" is put
	 * here.
	 */
	private HashMap<String, ArrayList<ArrayList<Pair<String, Object>>>> requestArray;
	private String appVersion;

	public Calculate(String appVersion)
	{
		this.fieldsList = new ArrayList<Fields>();
		this.errorResponse = ErrorResponse.getInstance();
		this.metadata = new Vector<String[]>();
		this.requestMap = new HashMap<String, Object>();
		this.requestArray = new HashMap<String, ArrayList<ArrayList<Pair<String, Object>>>>();
		this.appVersion = appVersion;
	}

	/**
	 * Each inner list of fields is one {"name", "value", "type"} object of the "fields" array.
	 */
	public void sendRequest(String token, String formId, ArrayList<ArrayList<Pair<String, Object>>> fields) throws ApplicationException, JSONException
	{
		metadata.add(new String[]{"action", ACTION});
		metadata.add(new String[]{"token", token});
		metadata.add(new String[]{"app", appVersion});

		requestMap.put("formId", formId);
		requestArray.put("fields", fields);

		json = Request.createRequest(metadata, requestMap, requestArray);

		String response = WebClient.sendRequest("https://www.broker.example/service/", json);
		json = new JSONObject(response);

		AppData.setAction(json.getJSONObject("metadata").getString("action"));
		AppData.setToken(Request.getToken(json));

		if (AppData.isSuccess())
		{
			// There is no success flag, so callers learn the outcome from AppData.isSuccess(). A
			// non-error reply without a "fields" array throws JSONException.
			jsonArray = json.getJSONObject("response").getJSONArray("fields");

			for (int i = 0; i < jsonArray.length(); i++)
			{
				Fields field = new Fields();

				json = jsonArray.getJSONObject(i);

				field.setName(Request.getStringValue(json, "name"));
				field.setLabel(Request.getStringValue(json, "label"));
				field.setValue(Request.getStringValue(json, "value"));

				// Each item becomes one Fields. fieldsList is never cleared, so a second call on
				// the same instance appends to the first call's results.
				fieldsList.add(field);
			}
		}
		else
		{
			errorResponse.setError(json);
		}
	}

	public ArrayList<Fields> getFieldsList()
	{
		return fieldsList;
	}

	public class Fields
	{
		private String name;
		private String label;
		private String value;

		public String getName()
		{
			return name;
		}

		public void setName(String name)
		{
			this.name = name;
		}

		public String getLabel()
		{
			return label;
		}

		public void setLabel(String label)
		{
			this.label = label;
		}

		public String getValue()
		{
			return value;
		}

		public void setValue(String value)
		{
			this.value = value;
		}
	}
}
