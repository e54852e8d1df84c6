/*
 * Caches the default security id from the portfolio list request, fetching it on first use and
 * again after wipePortfolioId clears it.
 */
package cz.nordevio.fio.entity;

import cz.nordevio.fio.api.AppData;
import cz.nordevio.fio.api.ListPortfolios;
import cz.nordevio.framework.exception.ApplicationException;

import org.json.JSONException;

public class PortfolioIdHolder {

	
	private static Long id=null;
	private static ListPortfolios listPortfolios = new ListPortfolios(AppData.appVersion);
	
	
	public static void loadPortfolioId() throws ApplicationException, JSONException{
		listPortfolios.sendRequest(AppData.getToken());
		id=listPortfolios.getDefaultSecurity();
	}
	
	public static void wipePortfolioId(){
		id=null;
	}
	
	public static Long getId() throws ApplicationException, JSONException{
		// A null result from the server leaves the cache empty, so the next call asks again.
		if(id==null)
			loadPortfolioId();
		return id;
	}
	
}
