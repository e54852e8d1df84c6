/*
 * Requests the field set for a currency order and turns it into Fields objects. sendRequest sends
 * both currency ids, the direction, the amount and the PIN code, and records the reply's action
 * and token in AppData. On success it reads response.id into id and appends each response.fields
 * entry to fieldsList; otherwise the reply goes to ErrorResponse. Callers read the result through
 * getId and getFieldsList.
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

public class GetOrderFields
{
	private JSONObject json;
	private JSONArray jsonArray;
	private final String ACTION = "get-order-fields";
	private String action;
	private String token;
	private Long id;
	private ArrayList<Fields> fieldsList;
	private ErrorResponse errorResponse;
	private Vector<String[]> metadata;
	private HashMap<String, Object> requestMap;
	private String appVersion;

	public GetOrderFields(String appVersion)
	{
		// Created once per instance; sendRequest only appends to it.
		this.fieldsList = new ArrayList<Fields>();
		this.errorResponse = ErrorResponse.getInstance();
		this.metadata = new Vector<String[]>();
		this.requestMap = new HashMap<String, Object>();
		this.appVersion = appVersion;
	}

	/**
	 * Metadata pairs and fieldsList carry over between calls on one instance, so a repeat call
	 * sends duplicate metadata and adds its fields after the earlier ones. Missing metadata,
	 * response or fields keys throw JSONException.
	 */
	@SuppressWarnings("unused")
	public void sendRequest(String token, Long fromCurrencyId, Long toCurrencyId, String direction, Double amount, String pinCode) throws ApplicationException, JSONException
	{
		metadata.add(new String[]{"action", ACTION});
		metadata.add(new String[]{"token", token});
		metadata.add(new String[]{"app", appVersion});

		requestMap.put("fromCurrencyId", fromCurrencyId);
		requestMap.put("amount", amount);
		requestMap.put("toCurrencyId", toCurrencyId);
		requestMap.put("direction", direction);
		requestMap.put("pinCode", pinCode);

		json = Request.createRequest(metadata, requestMap, null);

		String response = WebClient.sendRequest("https://www.broker.example/service/", json);
		json = new JSONObject(response);

		AppData.setAction(json.getJSONObject("metadata").getString("action"));
		AppData.setToken(Request.getToken(json));

		if (AppData.isSuccess())
		{
			// Read before the loop, which reuses json for each field entry.
			this.id = Request.getLongValue(json,"response", "id");

			jsonArray = json.getJSONObject("response").getJSONArray("fields");

			for (int i = 0; i < jsonArray.length(); i++)
			{
				Fields fields = new Fields();

				json = jsonArray.getJSONObject(i);

				// The reply keys id, label and param map to fieldId, fieldLabel and parameter.
				fields.setFieldId(Request.getStringValue(json, "id"));
				fields.setFieldLabel(Request.getStringValue(json, "label"));
				fields.setValueType(Request.getIntegerValue(json, "valueType"));
				fields.setParameter(Request.getBooleanValue(json, "param"));
				fields.setAlwaysRequired(Request.getBooleanValue(json, "alwaysRequired"));

				fieldsList.add(fields);
			}
		}
		else
		{
			// json is the whole reply here, since only the success branch reassigns it.
			errorResponse.setError(json);
		}
	}

	public String getAction()
	{
		return action;
	}

	public String getToken()
	{
		return token;
	}

	public Long getId()
	{
		// Null until a successful reply; a later failed reply leaves the previous value.
		return id;
	}

	public ArrayList<Fields> getFieldsList()
	{
		return fieldsList;
	}

	/**
	 * sendRequest fills only fieldId, fieldLabel, valueType, parameter and alwaysRequired;
	 * componentType, fieldIdCmb, labelCmd and valueCmd stay null unless set through their setters.
	 */
	public class Fields
	{
		private String fieldId;
		private String fieldLabel;
		private Integer valueType;
		private Integer componentType;
		private Boolean parameter;
		private String fieldIdCmb;
		private String labelCmd;
		private String valueCmd;
		private Boolean alwaysRequired;

		public String getFieldId()
		{
			return fieldId;
		}

		public void setFieldId(String fieldId)
		{
			this.fieldId = fieldId;
		}

		public String getFieldLabel()
		{
			return fieldLabel;
		}

		public void setFieldLabel(String fieldLabel)
		{
			this.fieldLabel = fieldLabel;
		}

		public Integer getValueType()
		{
			return valueType;
		}

		public void setValueType(Integer valueType)
		{
			this.valueType = valueType;
		}

		public Integer getComponentType()
		{
			return componentType;
		}

		public void setComponentType(Integer componentType)
		{
			this.componentType = componentType;
		}

		public Boolean getParameter()
		{
			return parameter;
		}

		public void setParameter(Boolean parameter)
		{
			this.parameter = parameter;
		}

		public String getFieldIdCmb()
		{
			return fieldIdCmb;
		}

		public void setFieldIdCmb(String fieldIdCmb)
		{
			this.fieldIdCmb = fieldIdCmb;
		}

		public String getLabelCmd()
		{
			return labelCmd;
		}

		public void setLabelCmd(String labelCmd)
		{
			this.labelCmd = labelCmd;
		}

		public String getValueCmd()
		{
			return valueCmd;
		}

		public void setValueCmd(String valueCmd)
		{
			this.valueCmd = valueCmd;
		}

		public Boolean getAlwaysRequired()
		{
			return alwaysRequired;
		}

		public void setAlwaysRequired(Boolean alwaysRequired)
		{
			this.alwaysRequired = alwaysRequired;
		}
	}
}
