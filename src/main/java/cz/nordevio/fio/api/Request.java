/*
 * Builds the JSON envelope sent to the trading API and reads typed values back out of responses.
 * createRequest turns metadata pairs, a flat value map and optional arrays of name-value rows into
 * {"request": {...}, "metadata": {...}}, coercing Long, Integer, Double, Boolean and String values
 * to their JSON types. The getXValue readers map JSON null and the text "null" to Java null, and
 * the convertToString helpers turn numbers and flags into request strings, keeping null as null.
 */
package cz.nordevio.fio.api;

import android.util.Pair;

import cz.nordevio.fio.Helper;
import cz.nordevio.framework.exception.ApplicationException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Request
{	
	public static final String METADATA = "metadata";
	public static final String RESPONSE = "response";
	public static final String APP_VERSION = "android-0.0.0";
	
	public static JSONObject createRequest	
		(
		Vector<String[]> metadata,
		HashMap<String, Object> request,
		HashMap<String,ArrayList<ArrayList<Pair<String, Object>>>> requestArray
		) 
		throws ApplicationException, JSONException
		{
			JSONObject jsonMetadata = new JSONObject();
			JSONObject jsonRequest = new JSONObject();
			JSONArray jsonArray = new JSONArray();
			JSONObject json = new JSONObject();
			
			// Entries are put in order, so a later pair with the same key overwrites an earlier
			// one: [["token","a"],["token","b"]] sends token b.
			for (int i = 0; i < metadata.size(); i++)
			{
				jsonMetadata.put(metadata.get(i)[0],metadata.get(i)[1]);
			}
			
			Set<String> keys = request.keySet();
			Iterator<String> i = keys.iterator();
			
			String key;
			Class<?> c;
			
			while (i.hasNext())
			{ 
				key = i.next();
				
				// JSONObject.put with a null value removes the key, so nulls are left out of the
				// request rather than sent as JSON null.
				if(request.get(key) == null)
				{
					jsonRequest.put(key, request.get(key));
					continue;
				}
				
				c = request.get(key).getClass();
				
				// Boxed values are re-parsed from their text so each is put through the matching
				// typed overload; Long 7 is sent as 7, Boolean true as true.
				if(c == Long.class)
				{
					jsonRequest.put(key, Long.parseLong(request.get(key).toString()));
					continue;
				}
				
				if(c == Integer.class)
				{
					jsonRequest.put(key, Integer.parseInt(request.get(key).toString()));
					continue;
				}
				
				if(c == Double.class)
				{
					jsonRequest.put(key, Double.parseDouble(request.get(key).toString()));
					continue;
				}
				
				if(c == Boolean.class)
				{
					jsonRequest.put(key, Boolean.parseBoolean(request.get(key).toString()));
					continue;
				}
				
				if(c == String.class)
				{
					jsonRequest.put(key, request.get(key).toString());
					continue;
				}
				
				// Any other type, such as a JSONObject or JSONArray, is put unchanged.
				jsonRequest.put(key, request.get(key));
			}
			
			// Each key maps to an array holding one object per inner list, and each pair's value
			// gets the same type coercion as the flat map.
			if(requestArray != null)
			{
				Set<String> arrayKeys = requestArray.keySet();
				i = arrayKeys.iterator();
				
				ArrayList<Pair<String, Object>> requestPairs;
				ArrayList<ArrayList<Pair<String, Object>>> requestPairsArray;
				JSONObject jsonObject;
				
				while (i.hasNext())
				{ 
					key = i.next();
					
					if(requestArray.get(key) == null)
					{
						jsonObject = new JSONObject();
						jsonObject.put(key, requestArray.get(key));
					}
					else 
					{
						requestPairsArray = requestArray.get(key);
						
						for(int j = 0; j < requestPairsArray.size(); j++ )
						{
							requestPairs =  requestPairsArray.get(j);
							jsonObject = new JSONObject();
								
							for(int k = 0; k < requestPairs.size(); k++ )
							{
								
								// A null pair value leaves that name out of its object, as in the
								// flat map.
								if(requestPairs.get(k).second == null)
								{
									jsonObject.put(requestPairs.get(k).first, requestPairs.get(k).second);
									continue;
								}
								
								c = requestPairs.get(k).second.getClass();
								
								if(c == Long.class)
								{
									jsonObject.put(requestPairs.get(k).first, Long.parseLong(requestPairs.get(k).second.toString()));
									continue;
								}
								
								if(c == Integer.class)
								{
									jsonObject.put(requestPairs.get(k).first, Integer.parseInt(requestPairs.get(k).second.toString()));
									continue;
								}
								
								if(c == Double.class)
								{
									jsonObject.put(requestPairs.get(k).first, Double.parseDouble(requestPairs.get(k).second.toString()));
									continue;
								}
							
								if(c == Boolean.class)
								{
									jsonObject.put(requestPairs.get(k).first, Boolean.parseBoolean(requestPairs.get(k).second.toString()));
									continue;
								}
								
								if(c == String.class)
								{
									jsonObject.put(requestPairs.get(k).first, requestPairs.get(k).second.toString());
									continue;
								}
								
								jsonObject.put(requestPairs.get(k).first, requestPairs.get(k).second);
							}
							
							jsonArray.put(jsonObject);
						}
					}
					
					jsonRequest.put(key, jsonArray);
				}
			}
						
			json.put("request", jsonRequest);
			json.put(METADATA, jsonMetadata);
			
			return json;
		}
	
	/**
	 * get throws JSONException if metadata or token is absent; JSONObject.NULL.equals(null) is
	 * true, so a JSON null token yields Java null, and any other value must be a String or the
	 * cast fails.
	 */
	public static String getToken(JSONObject json) throws JSONException
	{
		return !json.getJSONObject(METADATA).get("token").equals(null)?(String)json.getJSONObject(METADATA).get("token") : null;
	}
	
	// --------------------------- get value of specified variable -----------------------
	public static Double getDoubleValue(JSONObject json, String value) throws JSONException
	{
		// Each reader throws JSONException when the key or the element object is absent, returns
		// null for JSON null or the string "null", and otherwise parses the value's text: 12 or
		// "12" gives 12 through getIntegerValue, while 12.5 there throws NumberFormatException.
		Object o = json.get(value);
		return o.toString().equals("null")? null : Double.valueOf(o.toString());
	}
	
	public static Double getDoubleValue(JSONObject json, String element, String value) throws JSONException
	{
		// The three-argument forms read value from the nested object named element, e.g. (json,
		// RESPONSE, "id") reads response.id.
		Object o = json.getJSONObject(element).get(value);
		return o.toString().equals("null")? null : Double.valueOf(o.toString());
	}
	
	public static Object getValue(JSONObject json, String element, String value) throws JSONException
	{
		Object o = json.getJSONObject(element).get(value);
		// Returns the raw JSON value (Integer, String, JSONObject and so on) without conversion,
		// mapping only null to Java null.
		return o.toString().equals("null")? null : o;
	}
	
	public static Long getLongValue(JSONObject json, String value) throws JSONException
	{
		Object o = json.get(value);
		return o.toString().equals("null")? null : Long.valueOf(o.toString());
	}
	
	public static Long getLongValue(JSONObject json, String element, String value) throws JSONException
	{
		Object o = json.getJSONObject(element).get(value);
		return o.toString().equals("null")? null : Long.valueOf(o.toString());
	}
	
	public static Integer getIntegerValue(JSONObject json, String value) throws JSONException
	{
		Object o = json.get(value);
		return o.toString().equals("null")? null : Integer.valueOf(o.toString());
	}
	
	public static Integer getIntegerValue(JSONObject json, String element, String value) throws JSONException
	{
		Object o = json.getJSONObject(element).get(value);
		return o.toString().equals("null")? null : Integer.valueOf(o.toString());
	}
	
	public static Boolean getBooleanValue(JSONObject json, String value) throws JSONException
	{
		Object o = json.get(value);
		// Boolean.valueOf is true only for the text true in any case, so 1 or "yes" become false.
		return o.toString().equals("null")? null : Boolean.valueOf(o.toString());
	}
	
	public static Boolean getBooleanValue(JSONObject json, String element, String value) throws JSONException
	{
		Object o = json.getJSONObject(element).get(value);
		return o.toString().equals("null")? null : Boolean.valueOf(o.toString());
	}
	
	public static String getStringValue(JSONObject json, String value) throws JSONException
	{
		Object o = json.get(value);
		// Numbers come back as their text, e.g. 5 as "5".
		return o.toString().equals("null")? null : o.toString();
	}
	
	public static String getStringValue(JSONObject json, String element, String value) throws JSONException
	{
		Object o = json.getJSONObject(element).get(value);
		return o.toString().equals("null")? null : o.toString();
	}
	
	//-------------------- convert Object to String for Request ------------------------------
	public static String convertToString(Double d)
	{
		// Formatting is left to Helper; the three Double variants differ only in which Helper
		// method they call.
		return (d == null)? null : Helper.double2text(d);
	}
	
	public static String convertToStringWithoutRounding(Double d)
	{
		return (d == null)? null : Helper.double2textWithoutRounding(d);
	}
	
	public static String convertToStringZeroPrecision(Double d)
	{
		return (d == null)? null : Helper.double2textZeroPrecision(d);
	}
	
	public static String convertToString(Integer i)
	{
		return (i == null)? null : i.toString();
	}
	
	public static String convertToString(Long l)
	{
		return (l == null)? null : l.toString();
	}
	
	public static String convertToString(Boolean b)
	{
		return (b == null)? null : b.toString();	
	}
	
}
