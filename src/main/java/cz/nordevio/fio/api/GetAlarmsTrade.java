/*
 * Fetches the trade alarms of one portfolio and turns them into Alarms objects that carry an order
 * id. sendRequest fills metadata pairs and parameters, lets Request build the JSON body, and posts
 * it with WebClient. It records the reply's action and token in AppData. On success each entry of
 * response.alarms is appended to alarmsList for getAlarmsList; on failure the parsed reply is
 * handed to ErrorResponse.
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

public class GetAlarmsTrade
{
	private JSONObject json;
	private JSONArray jsonArray;
    /**
     * Action name placed first in the metadata pairs; it tells the service which operation is
     * wanted.
     */
    private final String ACTION = "get-alarms-trade";
	private String action;
	private String token;
    private ArrayList<Alarms> alarmsList;
    private ErrorResponse errorResponse;
	/**
	 * Name/value pairs for the request's metadata part; they are appended to, never cleared.
	 */
	private Vector<String[]> metadata;
	private HashMap<String, Object> requestMap;
	/**
	 * Passed to Request.createRequest but never filled, so the request always carries it empty.
	 */
	private HashMap<String, ArrayList<ArrayList<Pair<String, Object>>>> requestArray;
	private String appVersion;

    public GetAlarmsTrade(String appVersion)
    {
        this.alarmsList = new ArrayList<Alarms>();
        this.errorResponse = ErrorResponse.getInstance();
		this.metadata = new Vector<String[]>();
		this.requestMap = new HashMap<String, Object>();
		this.requestArray = new HashMap<String, ArrayList<ArrayList<Pair<String, Object>>>>();
	    this.appVersion = appVersion;
    }

	/**
	 * One round trip per call; metadata and alarmsList keep what earlier calls added, so reuse of
	 * an instance repeats the metadata pairs and appends new alarms after the old ones. Missing
	 * metadata, response or alarms keys throw JSONException to the caller.
	 */
	@SuppressWarnings("unused")
	public void sendRequest(String token, Long portfolioId, Boolean onlyActive) throws ApplicationException, JSONException
	{
		metadata.add(new String[]{"action", ACTION});
		metadata.add(new String[]{"token", token});
		metadata.add(new String[]{"app", appVersion});

		this.requestMap.put("portfolioId", portfolioId);
		this.requestMap.put("onlyActive", onlyActive);

		json = Request.createRequest(metadata, requestMap, requestArray);

		String response = WebClient.sendRequest("https://www.broker.example/service/", json);
		json = new JSONObject(response);

		// Action and token are stored in AppData for every reply, before the success check picks a
		// branch.
		AppData.setAction(json.getJSONObject("metadata").getString("action"));
		AppData.setToken(Request.getToken(json));

		if (AppData.isSuccess())
		{
			// Taken before the loop because json is overwritten with each alarm object inside it.
			jsonArray = json.getJSONObject("response").getJSONArray("alarms");

			for (int i = 0; i < jsonArray.length(); i++)
			{
                // Inner-class instance, tied to this GetAlarmsTrade object.
                Alarms alarms = new Alarms();

                json = jsonArray.getJSONObject(i);

                alarms.setId(Request.getLongValue(json, "id"));
                alarms.setActive(Request.getBooleanValue(json, "active"));
                alarms.setContact(Request.getStringValue(json, "contact"));
                alarms.setContactType(Request.getStringValue(json, "contactType"));
                alarms.setContactTypeId(Request.getIntegerValue(json, "contactTypeId"));
                alarms.setTicker(Request.getStringValue(json, "ticker"));
                alarms.setSecurityId(Request.getLongValue(json, "securityId"));
                alarms.setState(Request.getStringValue(json, "state"));
                alarms.setActive(Request.getBooleanValue(json, "active"));
                alarms.setDateOfAlarm(Request.getStringValue(json, "dateOfAlarm"));
                // orderId is the one value this parser reads that the rate alarms lack; type is
                // not read here, so it stays null.
                alarms.setOrderId(Request.getLongValue(json, "orderId"));

                alarmsList.add(alarms);
			}
		}
		else
		{
			// json is still the full reply at this point, because only the success branch
			// reassigns it.
			errorResponse.setError(json);
        }
	}

	public String getAction()
	{
		return action;
	}

	public ArrayList<Alarms> getAlarmsList()
	{
		// Live list; empty before a successful call, longer after each further one.
		return alarmsList;
	}

	/**
	 * Holder for one trade alarm; all fields are boxed and can be null.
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
		private Long orderId;
		private Boolean active;
		private String dateOfAlarm;

		public Long getOrderId()
		{
			return orderId;
		}

		public void setOrderId(Long orderId)
		{
			this.orderId = orderId;
		}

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
	}
}
