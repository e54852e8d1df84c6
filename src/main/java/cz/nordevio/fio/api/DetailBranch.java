/*
 * Fetches one branch by id through a "detail-branch" request and maps the reply's response object
 * into a BranchDetailEntity. sendRequest fills metadata and requestMap, posts the built request,
 * then stores the reply's action and token in AppData. A non-error reply builds the entity from
 * ten response fields; an error reply clears it and hands the reply to ErrorResponse.
 */
package cz.nordevio.fio.api;

import cz.nordevio.fio.entity.BranchDetailEntity;
import cz.nordevio.framework.exception.ApplicationException;
import cz.nordevio.framework.net.WebClient;

import java.util.HashMap;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Wraps "detail-branch"; branchDetail is null until a successful call and again after a failed one.
 */
public class DetailBranch {
	//Protocol: https

	// Konstanty
	private final String ACTION = "detail-branch";

	// Promenne tridy
	private JSONObject json;
	private BranchDetailEntity branchDetail;

	private ErrorResponse errorResponse;
	private Vector<String[]> metadata;
	private HashMap<String, Object> requestMap;
	private String appVersion;



	public DetailBranch(final String appVersion)
	{
		branchDetail = null;
		errorResponse = ErrorResponse.getInstance();

		/**
		 * Vzdy ziskat novou instanci pro pripravu requestu
		 */
		metadata = new Vector<String[]>();
		requestMap = new HashMap<String, Object>();

		this.appVersion = appVersion;
	}

	public void sendRequest(final String token, final Long id) throws ApplicationException, JSONException
	{
		/**
		 * Naplnit metadata.
		 */
		metadata.add( new String[]{"action",ACTION});
		metadata.add( new String[]{"token",token});
		metadata.add( new String[]{"app",appVersion});

		/**
		 * Naplnit requestMap.
		 */
		requestMap.put("id", id);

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
		// metadata here is the local JSONObject declared just above, which shadows the Vector
		// field for the rest of the method.
		AppData.setAction( metadata.getString("action"));
		AppData.setToken( Request.getToken(json));

		if (AppData.isSuccess()){
			/**
			 * Naplnit branchDetail.
			 */
			json = json.getJSONObject("response");
			// json was narrowed to the response object, so each getter reads a top-level key of
			// it. Nine of the ten arguments are Strings, so swapping two of them still compiles;
			// keep this order in step with BranchDetailEntity's constructor.
			branchDetail = new BranchDetailEntity(
							Request.getLongValue(json, "id"),
							Request.getStringValue(json, "name"),
							Request.getStringValue(json, "city"),
							Request.getStringValue(json, "street"),
							Request.getStringValue(json, "postalCode"),
							Request.getStringValue(json, "phone"),
							Request.getStringValue(json, "email"),
							Request.getStringValue(json, "time"),
							Request.getStringValue(json, "bTime"),
							Request.getStringValue(json, "note"));
		}
		else {
			// Cleared so that a failed call doesn't leave an older branch visible through the
			// getter.
			branchDetail = null;
			errorResponse.setError(json);
		}
	}


	/**
	 * 	****************************************
	 *  ---			GETTERS / SETTERS		---
	 *  ****************************************
	 */
	public BranchDetailEntity getBranchDetail() {
		return branchDetail;
	}


}
