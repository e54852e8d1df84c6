/*
 * Fetches the rate alarms of one portfolio from the service and turns them into Alarms objects.
 * sendRequest fills metadata pairs and request parameters, has Request wrap them into a JSON body,
 * and posts it with WebClient. It then stores the reply's action and token in AppData. When
 * AppData reports success, each entry of response.alarms becomes an Alarms added to alarmsList,
 * which callers read afterwards through getAlarmsList; otherwise the parsed reply goes to the
 * ErrorResponse instance.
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

public class GetAlarmsRate
{
	/**
	 * Holds the outgoing request first, then the parsed reply, and inside the loop each alarm
	 * object in turn, so after the call it points at whatever was assigned last.
	 */
	private JSONObject json;
	private JSONArray jsonArray;
	private final String ACTION = "get-alarms-rate";
	private String action;
	private String token;
	private ArrayList<Alarms> alarmsList;
	private ErrorResponse errorResponse;
	/**
	 * Ordered name/value pairs for the request's metadata part, added as action, token, app.
	 */
	private Vector<String[]> metadata;
	private HashMap<String, Object> requestMap;
	/**
	 * Passed to Request.createRequest as its third argument; nothing here puts entries into it, so
	 * it always goes in empty.
	 */
	private HashMap<String, ArrayList<ArrayList<Pair<String, Object>>>> requestArray;
	private String appVersion;

	public GetAlarmsRate(String appVersion)
	{
		this.alarmsList = new ArrayList<Alarms>();
		this.errorResponse = ErrorResponse.getInstance();
		this.metadata = new Vector<String[]>();
		this.requestMap = new HashMap<String, Object>();
		this.requestArray = new HashMap<String, ArrayList<ArrayList<Pair<String, Object>>>>();
		this.appVersion = appVersion;
	}

	/**
	 * Runs one round trip and fills alarmsList. Nothing clears metadata or alarmsList, so a second
	 * call on the same instance adds a second set of metadata pairs and appends its alarms after
	 * the first call's. A reply without the metadata, response or alarms keys makes org.json throw
	 * JSONException, which reaches the caller.
	 */
	@SuppressWarnings("unused")
	public void sendRequest(String token, Long portfolioId, Boolean onlyActive) throws ApplicationException, JSONException
	{
		metadata.add(new String[]{"action", ACTION});
		metadata.add(new String[]{"token", token});
		metadata.add(new String[]{"app", appVersion});

		// Both values are stored even when null, since HashMap accepts null values.
		this.requestMap.put("portfolioId", portfolioId);
		this.requestMap.put("onlyActive", onlyActive);

		json = Request.createRequest(metadata, requestMap, requestArray);

		String response = WebClient.sendRequest("https://www.broker.example/service/", json);
		json = new JSONObject(response);

		// The reply's action and token are written to AppData on every reply, success or not,
		// before the branch below is chosen.
		AppData.setAction(json.getJSONObject("metadata").getString("action"));
		AppData.setToken(Request.getToken(json));

		if (AppData.isSuccess())
		{
			// Read before the loop, because the loop reuses json for each alarm and the top-level
			// reply is no longer reachable after the first pass.
			jsonArray = json.getJSONObject("response").getJSONArray("alarms");

			for (int i = 0; i < jsonArray.length(); i++)
			{
				// Alarms is an inner class, so each one is bound to this GetAlarmsRate instance.
				Alarms alarms = new Alarms();

				json = jsonArray.getJSONObject(i);

				alarms.setId(Request.getLongValue(json, "id"));
				alarms.setType(Request.getIntegerValue(json, "type"));
				alarms.setActive(Request.getBooleanValue(json, "active"));
				alarms.setContact(Request.getStringValue(json, "contact"));
				alarms.setContactType(Request.getStringValue(json, "contactType"));
				alarms.setContactTypeId(Request.getIntegerValue(json, "contactTypeId"));
				alarms.setState(Request.getStringValue(json, "state"));
				alarms.setTicker(Request.getStringValue(json, "ticker"));
				alarms.setSecurityId(Request.getLongValue(json, "securityId"));
				alarms.setValue(Request.getDoubleValue(json, "value"));
				alarms.setActive(Request.getBooleanValue(json, "active"));
				alarms.setDateOfAlarm(Request.getStringValue(json, "dateOfAlarm"));
				alarms.setDateFrom(Request.getStringValue(json, "dateFrom"));
				alarms.setDateTo(Request.getStringValue(json, "dateTo"));

				alarmsList.add(alarms);
			}
		}
		else
		{
			// json still holds the whole parsed reply here, since the loop that overwrites it only
			// runs in the success branch.
			errorResponse.setError(json);
		}
	}

	public String getAction()
	{
		return action;
	}

	public ArrayList<Alarms> getAlarmsList()
	{
		// Returns the live list, not a copy; it is empty until a successful sendRequest and grows
		// with each later one.
		return alarmsList;
	}

	/**
	 * Holder for one alarm as read from the reply; every field is a boxed type, so each can hold
	 * null.
	 */
	public class Alarms
	{
		private Long id;
		private Integer type;
		private String state;
		private Integer contactTypeId;
		private String contactType;
		private String contact;
		private Long securityId;
		private String ticker;
		private Double value;
		private Boolean active;
		private String dateOfAlarm;
		private String dateFrom;
		private String dateTo;

		public Long getId()
		{
			return id;
		}

		public void setId(Long id)
		{
			this.id = id;
		}

		public Integer getType()
		{
			return type;
		}

		public void setType(Integer type)
		{
			this.type = type;
		}

		public String getState()
		{
			return state;
		}

		public void setState(String state)
		{
			this.state = state;
		}

		public Integer getContactTypeId()
		{
			return contactTypeId;
		}

		public void setContactTypeId(Integer contactTypeId)
		{
			this.contactTypeId = contactTypeId;
		}

		public String getContactType()
		{
			return contactType;
		}

		public void setContactType(String contactType)
		{
			this.contactType = contactType;
		}

		public String getContact()
		{
			return contact;
		}

		public void setContact(String contact)
		{
			this.contact = contact;
		}

		public Long getSecurityId()
		{
			return securityId;
		}

		public void setSecurityId(Long securityId)
		{
			this.securityId = securityId;
		}

		public String getTicker()
		{
			return ticker;
		}

		public void setTicker(String ticker)
		{
			this.ticker = ticker;
		}

		public Double getValue()
		{
			return value;
		}

		public void setValue(Double value)
		{
			this.value = value;
		}

		public Boolean getActive()
		{
			return active;
		}

		public void setActive(Boolean active)
		{
			this.active = active;
		}

		public String getDateOfAlarm()
		{
			return dateOfAlarm;
		}

		public void setDateOfAlarm(String dateOfAlarm)
		{
			this.dateOfAlarm = dateOfAlarm;
		}

		public String getDateFrom()
		{
			return dateFrom;
		}

		public void setDateFrom(String dateFrom)
		{
			this.dateFrom = dateFrom;
		}

		public String getDateTo()
		{
			return dateTo;
		}

		public void setDateTo(String dateTo)
		{
			this.dateTo = dateTo;
		}
	}
}
