/*
 * Requests the bank accounts tied to one portfolio and collects each account's number and bank
 * code. sendRequest sends action, token and app version as metadata and the portfolio id in the
 * body, stores the reply's action in this object and in AppData along with the new token, then
 * either fills the account list or passes the reply to ErrorResponse.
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

public class ListBankAccounts {
	//Protocol: https

	// Konstanty
	private final String ACTION = "list-bank-accounts";

	// Promenne tridy
	private JSONObject json;
	private JSONArray jsonArray;
	private String action;
	private String token;
	/**
	 * Starts empty, never null, and is only appended to.
	 */
	private ArrayList<BankAccounts> bankAccountsList;

	private ErrorResponse errorResponse;
	/**
	 * Created once per instance, so a second sendRequest appends a second set of metadata pairs.
	 */
	private Vector<String[]> metadata;
	private HashMap<String, Object> requestMap;
	private String appVersion;



	public ListBankAccounts(final String appVersion)
	{
		bankAccountsList = new ArrayList<BankAccounts>();
		errorResponse = ErrorResponse.getInstance();

		/**
		 * Vzdy ziskat novou instanci pro pripravu requestu
		 */
		metadata = new Vector<String[]>();
		requestMap = new HashMap<String, Object>();

		this.appVersion = appVersion;
	}

	public void sendRequest(final String token, final Long portfolioId) throws ApplicationException, JSONException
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
		requestMap.put("portfolioId", portfolioId);

		/**
		 * Odeslat request a prijmout odpoved.
		 */
		json = Request.createRequest(metadata, requestMap, null);
    	// createRequest gets null as its array part here, since this request sends no array data.
    	String response = WebClient.sendRequest("https://trading.example/api/",json);
    	json = new JSONObject(response);

		/**
		 * Nastavit globalni status.
		 */
		JSONObject metadata = json.getJSONObject("metadata");
		// This class keeps the reply's action in its own field as well, so getAction returns it
		// after a call that got this far.
		action = metadata.getString("action");
		AppData.setAction(action);
		AppData.setToken( Request.getToken(json));

		if (AppData.isSuccess()){
			/**
			 * Naplnit bankAccounts.
			 */
			jsonArray = json.getJSONObject("response").getJSONArray("bankAccounts");
			// The json field is reused for each element, so after a successful call it holds the
			// last account object rather than the whole reply; with an empty array it still holds
			// the reply.
			for (int i = 0; i < jsonArray.length(); i++){
				BankAccounts bankAccounts = new BankAccounts();
				json = jsonArray.getJSONObject(i);
				bankAccounts.setAccountNumber( Request.getStringValue(json, "accountNumber"));
				bankAccounts.setBankCode( Request.getStringValue(json, "bankCode"));
				// Appended, so repeated calls on one instance accumulate accounts.
				bankAccountsList.add(bankAccounts);
			}
		}
		else {
			// On failure the account list keeps whatever it held before.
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
	public ArrayList<BankAccounts> getBankAccountsList() {
		return bankAccountsList;
	}


	/**
	 * 	****************************************************
	 *  ---			CLASSES FOR NESTED VALUES 		---
	 *  ****************************************************
	 */

	public class BankAccounts
	{
		private String accountNumber;
		private String bankCode;

		/**
		 * 	****************************************
		 *  ---			GETTERS / SETTERS		---
		 *  ****************************************
		 */
		public String getAccountNumber() {
			return accountNumber;
		}
		public String getBankCode() {
			return bankCode;
		}
		public void setAccountNumber(String accountNumber) {
			this.accountNumber = accountNumber;
		}
		public void setBankCode(String bankCode) {
			this.bankCode = bankCode;
		}
	}

}
