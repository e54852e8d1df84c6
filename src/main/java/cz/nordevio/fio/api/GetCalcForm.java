/*
 * Loads a form description (elements, their options, and each option's conditions) and keeps it in
 * one shared instance. getInstance hands out that object; sendRequest either posts a get-calc-form
 * request or reuses reply text saved from an earlier post, then parses it into elementsList and an
 * id-keyed elementsMap. Callers then read or change elements through the map with setElement and
 * addToElementsMap, or extend the list. Only a successful parse rebuilds both; setElementsMap
 * swaps in a whole new map.
 */
package cz.nordevio.fio.api;

import android.util.Log;

import cz.nordevio.framework.exception.ApplicationException;
import cz.nordevio.framework.net.WebClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetCalcForm
{
	private JSONObject json;
	private JSONArray jsonArray;
	private JSONArray optionsArray;
	private JSONArray conditionsArray;
	private final String ACTION = "get-calc-form";
	private String action;
	private String token;
	private String response;
	private ErrorResponse errorResponse;
	private LinkedHashMap<String, Elements> elementsMap;
	/**
	 * The one shared instance, created on the first getInstance call.
	 */
	private static GetCalcForm getCalcForm;
	private ArrayList<Elements> elementsList;
	private ArrayList<Elements.Options> optionsList;
	private ArrayList<Elements.Options.Conditions> conditionsList;
	private Vector<String[]> metadata;
	private HashMap<String, Object> requestMap;
	private String appVersion;


	private GetCalcForm(String appVersion)
	{
		this.errorResponse = ErrorResponse.getInstance();
		this.metadata = new Vector<String[]>();
		this.requestMap = new HashMap<String, Object>();
		this.appVersion = appVersion;
	}

	/**
	 * Only the first call's appVersion is used; later calls get the existing instance and their
	 * argument is ignored.
	 */
	public static GetCalcForm getInstance(String appVersion)
	{
		if (getCalcForm == null) getCalcForm = new GetCalcForm(appVersion);
		return getCalcForm;
	}

	/**
	 * The response argument only decides whether to post; the text parsed is always the stored
	 * this.response, so a caller's reply string is never read itself. A null formId also skips the
	 * post. As the instance is shared, each post appends another set of metadata pairs to the same
	 * list.
	 */
	@SuppressWarnings("unused")
	public void sendRequest(String token, String formId, String response) throws ApplicationException, JSONException
	{
		// dotaz se posle jen na prvnim vstupu, opetovne volani pouzije ulozeny response
		if (formId != null && response == null)
		{
			metadata.add(new String[]{"action", ACTION});
			metadata.add(new String[]{"token", token});
			metadata.add(new String[]{"app", appVersion});

			requestMap.put("formId", formId);

			json = Request.createRequest(metadata, requestMap, null);

			this.response = WebClient.sendRequest("https://www.broker.example/service/", json);
		}

		json = new JSONObject(this.response);

		AppData.setAction(json.getJSONObject("metadata").getString("action"));
		AppData.setToken(Request.getToken(json));

		if (AppData.isSuccess())
		{
			// A fresh list on each successful parse, so elements added earlier through
			// addToElementsList are dropped.
			elementsList = new ArrayList<Elements>();
			jsonArray = json.getJSONObject("response").getJSONArray("elements");

			for (int i = 0; i < jsonArray.length(); i++)
			{
				Elements elements = new Elements();

				json = jsonArray.getJSONObject(i);

				elements.setId(Request.getStringValue(json, "id"));
				elements.setLabel(Request.getStringValue(json, "label"));
				// These keys use org.json's strict getters, which throw JSONException when the key
				// is missing, while id, label and priority go through the Request helpers.
				elements.setElementType(json.getInt("elementType"));
				elements.setAlwaysRequired(json.getBoolean("alwaysRequired"));
				elements.setGroupId(json.getString("groupId"));
				elements.setPriority(Request.getIntegerValue(json, "priority"));
				elements.setValue(json.getString("value"));
				elements.setValueType(json.getInt("valueType"));
				elements.setDefaultVisible(json.getBoolean("defaultVisible"));

				
				// Every element needs an options array and every option a conditions array, even
				// if empty; a missing one throws.
				optionsArray = json.getJSONArray("options");
				optionsList = new ArrayList<Elements.Options>();

				for (int j = 0; j < optionsArray.length(); j++)
				{
					// Options and Conditions are inner classes, so each is created through its
					// parent element or option.
					Elements.Options options = elements.new Options();
					json = optionsArray.getJSONObject(j);

					conditionsArray = json.getJSONArray("conditions");
					conditionsList = new ArrayList<Elements.Options.Conditions>();

					for (int k = 0; k < conditionsArray.length(); k++)
					{
						json = conditionsArray.getJSONObject(k);
						Elements.Options.Conditions conditions = options.new Conditions();

						conditions.setElementId(json.getString("elementId"));
						conditions.setOperator(json.getString("operator"));
						conditions.setValue(json.getString("value"));

						conditionsList.add(conditions);
					}
					options.setConditionList(conditionsList);
					optionsList.add(options);
				}
				elements.setOptionsList(optionsList);
				elementsList.add(elements);
			}

			// Built only after the whole list has parsed; an exception midway leaves the previous
			// map in place.
			setElementsMapFromList();
		}
		else
		{
			errorResponse.setError(json);
		}
	}

	public void setElementsMap(LinkedHashMap<String, Elements> map)
	{
		this.elementsMap = map;
	}

	/**
	 * Logs str under the tag response in pieces of at most 4000 characters, recursing on the rest;
	 * 9500 characters give pieces of 4000, 4000 and 1500. A null str throws NullPointerException.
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

	/**
	 * Throws NullPointerException when no element has this key or when no map exists yet.
	 */
	public void setElement(String key, String value)
	{
		elementsMap.get(key).setValue(value);
	}

	private void setElementsMapFromList()
	{
		// LinkedHashMap keeps list order; a repeated id replaces the earlier element but keeps the
		// first one's position.
		this.elementsMap = new LinkedHashMap<String, Elements>();

		for (Elements element : elementsList)
			elementsMap.put(element.getId(), element);
	}

	public LinkedHashMap<String, Elements> getElementsMap()
	{
		return elementsMap;
	}

	public String getAction()
	{
		return action;
	}

	public String getToken()
	{
		return token;
	}

	public String getResponse()
	{
		return response;
	}

	public ArrayList<Elements> getElementsList()
	{
		return elementsList;
	}

	/**
	 * Needs the list from a successful parse; before one, elementsList is null and this throws.
	 */
	public void addToElementsList(ArrayList<Elements> elementsList)
	{
		this.elementsList.addAll(elementsList);
	}

	/**
	 * Elements with a null id are logged and skipped; an id already present replaces that entry.
	 */
	public void addToElementsMap(ArrayList<Elements> elementsList)
	{
		for (int i = 0; i < elementsList.size(); i++)
		{
			if (elementsList.get(i).getId() == null) Log.i("addToElementsMap", "element " + i + " je null");
			else elementsMap.put(elementsList.get(i).getId(), elementsList.get(i));
		}
	}
}
