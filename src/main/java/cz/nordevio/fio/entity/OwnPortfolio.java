/*
 * Stores the user's favourite securities and a first-run flag in private shared preferences.
 * Favourites live in the usersPortfolio file, each security id saved as a long under its own
 * decimal string key, so adding it twice overwrites it and membership is a key lookup. The
 * first-run flag lives in a separate file and reads as true until it is set.
 */
package cz.nordevio.fio.entity;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;

public class OwnPortfolio {

	private static SharedPreferences prefUsersPortfolio;
	private static SharedPreferences firstStartPref;
	
	public static final String OWN_PORTFOLIO_NAME = "Oblíbené CP"; 
	public static final Long OWN_PORTFOLIO_ID = 0L;
	
	public static void addToOwnPortfolio(Context context, Long secId, String name) {
		prefUsersPortfolio = context.getSharedPreferences("usersPortfolio", Context.MODE_PRIVATE);
		SharedPreferences.Editor usersPortfolioEditor = prefUsersPortfolio.edit();
		usersPortfolioEditor.putLong(String.valueOf(secId), secId);
		
		// commit writes synchronously and returns true on success; only then is the log line
		// printed.
		if(usersPortfolioEditor.commit()) {
			System.out.println("CP :"+name+" ID: "+secId+" pridan");
		}
	}

	public static void removeFromOwnPortfolio(Context context, Long secId, String name) {
		prefUsersPortfolio = context.getSharedPreferences("usersPortfolio", Context.MODE_PRIVATE);
		SharedPreferences.Editor usersPortfolioEditor = prefUsersPortfolio.edit();
		
		usersPortfolioEditor.remove(String.valueOf(secId));
		
		if(usersPortfolioEditor.commit()) {
			System.out.println("CP :"+name+" ID: "+secId+" odstranen");
		}
	}

	@SuppressWarnings("unchecked")
	public static HashMap<String, Long> getOwnPortfolio(Context context) {
		prefUsersPortfolio = context.getSharedPreferences("usersPortfolio", Context.MODE_PRIVATE);
		// getAll returns every entry; the cast relies on each stored value being a long, which
		// holds while addToOwnPortfolio is the only writer to this file.
		HashMap<String, Long> returnMap = (HashMap<String, Long>) prefUsersPortfolio.getAll();
		return returnMap;
	}
	
	public static void setFirstRun(Context context, boolean isFirst) {
		firstStartPref = context.getSharedPreferences("firstRun", Context.MODE_PRIVATE);
		SharedPreferences.Editor firtsStartEditor = firstStartPref.edit();
		firtsStartEditor.putBoolean("first", isFirst);
		
		firtsStartEditor.commit();
	}
	
	public static boolean isFirstRun(Context context) {
		firstStartPref = context.getSharedPreferences("firstRun", Context.MODE_PRIVATE);
		// Reads as true when the flag was never written.
		return firstStartPref.getBoolean("first", true);
	}
	
	public static boolean isInOwnPortfolio(Context context, Long secId,
			String name) {
		HashMap<String, Long> usersPortfolio = getOwnPortfolio(context);
		
		return usersPortfolio.containsKey(String.valueOf(secId));
	}

}
