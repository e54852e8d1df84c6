/*
 * Fetches the list of branches with their id, name and coordinates. sendRequest sends only action,
 * token and app version, stores the reply's action and token in AppData, then builds BranchEntity
 * objects from the branches array on success. branchList stays null until a call succeeds; each
 * success replaces it with a fresh list, and a failure sets it back to null after handing the
 * reply to ErrorResponse.
 */
package cz.nordevio.fio.api;

import cz.nordevio.fio.entity.BranchEntity;
import cz.nordevio.framework.exception.ApplicationException;
import cz.nordevio.framework.net.WebClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListBranches {
	//Protocol: https

	// Konstanty
	private final String ACTION = "list-branches";

	// Promenne tridy
	private JSONObject json;
	private JSONArray jsonArray;
	private String token;
	private String action;
	private ArrayList<BranchEntity> branchList;

	private ErrorResponse errorResponse;
	private Vector<String[]> metadata;
	private HashMap<String, Object> requestMap;
	private String appVersion;



	public ListBranches(final String appVersion)
	{
		// Null until a successful sendRequest, so callers must check getBranchList for null.
		branchList = null;
		errorResponse = ErrorResponse.getInstance();

		/**
		 * Vzdy ziskat novou instanci pro pripravu requestu
		 */
		metadata = new Vector<String[]>();
		// No body fields are ever added; createRequest receives this map empty.
		requestMap = new HashMap<String, Object>();

		this.appVersion = appVersion;
	}

	public void sendRequest(final String token) throws ApplicationException, JSONException
	{
		/**
		 * Naplnit metadata.
		 */
		metadata.add( new String[]{"action",ACTION});
		metadata.add( new String[]{"token",token});
		metadata.add( new String[]{"app",appVersion});

		/**
		 * Odeslat request a prijmout odpoved.
		 */
		json = Request.createRequest(metadata, requestMap, null);
    	String response = WebClient.sendRequest("https://trading.example/api/",json);
    	json = new JSONObject(response);

		/**
		 * Nastavit globalni status.
		 */
		JSONObject metadata = json.getJSONObject("metadata");
		AppData.setAction( metadata.getString("action"));
		AppData.setToken( Request.getToken(json));

		if (AppData.isSuccess()){
			/**
			 * Naplnit branches.
			 */
			branchList = new ArrayList<BranchEntity>();
			jsonArray = json.getJSONObject("response").getJSONArray("branches");
			for (int i = 0; i < jsonArray.length(); i++){
				// The json field is reused for each element, so afterwards it holds the last
				// branch object.
				json = jsonArray.getJSONObject(i);
				// Constructor arguments are positional: id, name, latitude, longitude.
				BranchEntity branch = new BranchEntity(
								Request.getLongValue(json, "id"),
								Request.getStringValue(json, "name"),
								Request.getDoubleValue(json, "latitude"),
								Request.getDoubleValue(json, "longitude"));
				branchList.add(branch);
			}
		}
		else {
			// Clearing the list here means a failed refresh leaves no stale branches visible.
			branchList = null;
			errorResponse.setError(json);
		}
	}


	/**
	 * 	****************************************
	 *  ---			GETTERS / SETTERS		---
	 *  ****************************************
	 */
	public String getAction() {
		return action;
	}
	public String getToken() {
		return token;
	}
	public ArrayList<BranchEntity> getBranchList() {
		// Returns null before any successful call and after a failed one.
		return branchList;
	}


}
