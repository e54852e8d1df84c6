/*
 * Reads and writes app settings in the private "settings" preferences file: the default graph
 * length, under the GRAPH_LENGTH key, and the preferred market for Czech securities. Changing the
 * market through its setter also resets the static ListPortfolioSecurities.cached flag, and
 * writing that key any other way would skip this reset.
 */
package cz.nordevio.fio.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import cz.nordevio.fio.api.ListPortfolioSecurities;

/**
 * Nastaveni aplikace ulozena do souboru pres Context.
 */
public class SettingsPreferences {

	/**
	 * Delka grafu.
	 */
	public static final String GRAPH_LENGTH = "graphLenght";

	
	/**
	 * Nastaveni delky grafu.
	 */
	public static void setDefaultLengthForGraphCP(final Context c, final String value) {
		final SharedPreferences settings = c.getSharedPreferences("settings", Context.MODE_PRIVATE);
		final SharedPreferences.Editor editor = settings.edit();
		Log.v("Settings preferences Debug", "Set new GraphLength value: "+value );
		editor.putString(GRAPH_LENGTH, value);
		editor.commit();
	}

	/**
	 * Ziskani defaultni delky grafu.
	 */
	public static String getDefaultLengthForGraphCP(final Context c) {
		final SharedPreferences settings = c.getSharedPreferences("settings", Context.MODE_PRIVATE);
		// Defaults to "M1" when no graph length has been saved.
		final String res = settings.getString(GRAPH_LENGTH, "M1");
		Log.v("Settings preferences Debug", "Loaded Graph length: "+res);
		return res;
	}
	
	public static void setPreferedMarketForCzechSecurities(final Context c, final String value) {
		// Compares against the current value, which defaults to "BCCP", so re-selecting the same
		// market neither writes anything nor resets the cache flag.
		if (!getPreferedMarketForCzechSecurities(c).equals(value)) {
			Log.i("SettingsPreferences", "Setting market to: " + value);
			// Resets the shared cached flag on ListPortfolioSecurities because the market choice
			// is about to change.
			ListPortfolioSecurities.cached = false;
			
			final SharedPreferences settings = c.getSharedPreferences("settings", Context.MODE_PRIVATE);
			final SharedPreferences.Editor editor = settings.edit();
			editor.putString("preferedMarketForCzechSecurities", value);
			editor.commit();
		}
	}

	public static String getPreferedMarketForCzechSecurities(final Context c) {
		final SharedPreferences settings = c.getSharedPreferences("settings", Context.MODE_PRIVATE);
		return settings.getString("preferedMarketForCzechSecurities", "BCCP");
	}
	
}
