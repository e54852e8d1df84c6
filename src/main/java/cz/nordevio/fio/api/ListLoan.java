/*
 * Fetches the loans of one portfolio and keeps them as serializable Loan records, with an optional
 * cache held in AppPreferences as a Base64 string. sendRequest does the network round trip: it
 * sends the action, token and app version as metadata plus the portfolioId parameter, and stores
 * the reply's action and token in AppData. It then parses the loans array on success or passes the
 * reply to ErrorResponse on failure. sendRequestCache reads the stored list instead when the
 * static cached flag is set, and sendRequestCacheReset clears the flag first to force a fresh
 * request.
 */
package cz.nordevio.fio.api;

import cz.nordevio.fio.AppPreferences;
import cz.nordevio.framework.exception.ApplicationException;
import cz.nordevio.framework.net.WebClient;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListLoan {
	
	private HashMap<String, Object> requestMap;
	private Vector<String[]> metadata;
	private ErrorResponse errorResponse;

	private String appVersion;
	private final String ACTION = "list-loan";
	private String action;
	private String token;
	private ArrayList<Loan> loanList = new ArrayList<Loan>();
	private JSONObject json;
	private JSONArray jsonArray;
    
    /**
     * Static, so one flag covers every ListLoan object in the process; it becomes true only after
     * a successful non-empty fetch has been written to AppPreferences.
     */
    public static boolean cached = false;
	
	public ListLoan(String version) {
		this.metadata = new Vector<String[]>();
		this.requestMap = new HashMap<String, Object>();
		this.errorResponse = ErrorResponse.getInstance();
		this.appVersion = version;
	}
	
	public void sendRequestCacheReset(Long portfolioId, String token) 
            throws ApplicationException, JSONException {
	    
	    // Clearing the flag makes sendRequestCache take its network branch and overwrite the
	    // stored list on success.
	    cached = false;
	    sendRequestCache(portfolioId, token);
	}

	public void sendRequestCache(Long portfolioId, String token) 
			throws ApplicationException, JSONException {
		
		// The cached branch makes no request, so AppData keeps whatever action, token and success
		// state the previous call left there.
		if (cached) {
			String s = AppPreferences.getListLoans();
			// The cast holds because the stored string is written only by serializeBase64 of a
			// list of Loan in the branch below.
			loanList = (ArrayList<ListLoan.Loan>) 
					AppPreferences.deserializeBase64(s);
		}
		else {
			sendRequest(portfolioId, token);
			// An empty or failed reply is not stored and the flag stays false, so the next call
			// goes to the network again.
			if (AppData.isSuccess() && loanList.size() > 0) {
                String s = AppPreferences.serializeBase64(this.loanList);
                AppPreferences.setListLoans(s);
                cached = true;
            }
		}
	}
	
	public void sendRequest(Long portfolioId, String token) 
			throws ApplicationException, JSONException {

		this.metadata.add(new String[] { "action", this.ACTION });
		this.metadata.add(new String[] { "token", token });
        this.metadata.add(new String[] { "app", this.appVersion});
        
        // The id is stored in the parameter map as given; HashMap accepts a null value, so a null
        // id is passed on to createRequest unchanged.
        this.requestMap.put("portfolioId", portfolioId);
        
        json = Request.createRequest(metadata, requestMap, null);
        String back = WebClient.sendRequest("https://www.tordara.cz/smartbroker/", json);
        json = new JSONObject(back);
                
        AppData.setAction(json
        		.getJSONObject("metadata")
        		.getString("action"));
                
        AppData.setToken(Request.getToken(json));

        if (AppData.isSuccess()) {
            jsonArray = json
            		.getJSONObject("response")
            		.getJSONArray("loans");    
            for (int i = 0; i < jsonArray.length(); i++) {
                Loan loan = new Loan();
                // The json field now holds one loan object at a time; the error branch below only
                // runs when this loop was never reached, so it still sees the full reply.
                json = jsonArray.getJSONObject(i);

                loan.setCurrencyId(Request.getLongValue(json, "currencyId"));
                loan.setLoanType(Request.getStringValue(json, "loanType"));
                loan.setDraw(Request.getDoubleValue(json, "draw"));
                loan.setLimit(Request.getDoubleValue(json, "limit"));
                loan.setLiabilityPercentage(
                		Request.getDoubleValue(json, "liabilityPercentage"));

                loanList.add(loan);
            }
        } 
        else {
            errorResponse.setError(json);
        }
    }
	
    public String getAction() {
        return action;
    }

    public String getToken() {
        return token;
    }

    public ArrayList<Loan> getLoanList() {
        return loanList;
    }
    
    /**
     * Static nested and Serializable so that a list of these can be written to and read back from
     * AppPreferences by the cache methods; all fields are boxed and can hold null.
     */
    public static class Loan implements Serializable {
    	
    	private Long currencyId;
        private String loanType;
        private Double draw;
        private Double limit;
        private Double liabilityPercentage;
		/**
		 * @return the currencyId
		 */
		public Long getCurrencyId() {
			return currencyId;
		}
		/**
		 * @param currencyId the currencyId to set
		 */
		public void setCurrencyId(Long currencyId) {
			this.currencyId = currencyId;
		}
		/**
		 * @return the loanType
		 */
		public String getLoanType() {
			return loanType;
		}
		/**
		 * @param loanType the loanType to set
		 */
		public void setLoanType(String loanType) {
			this.loanType = loanType;
		}
		/**
		 * @return the draw
		 */
		public Double getDraw() {
			return draw;
		}
		/**
		 * @param draw the draw to set
		 */
		public void setDraw(Double draw) {
			this.draw = draw;
		}
		/**
		 * @return the limit
		 */
		public Double getLimit() {
			return limit;
		}
		/**
		 * @param limit the limit to set
		 */
		public void setLimit(Double limit) {
			this.limit = limit;
		}
		/**
		 * @return the liabilityPercentage
		 */
		public Double getLiabilityPercentage() {
			return liabilityPercentage;
		}
		/**
		 * @param liabilityPercentage the liabilityPercentage to set
		 */
		public void setLiabilityPercentage(Double liabilityPercentage) {
			this.liabilityPercentage = liabilityPercentage;
		}
    }
}
