package cz.nordevio.fio.settings;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Ulozeni nastaveni uzivatele.
 * 
 */
public class UserPreferences {

	/**
	 * Je nastaven aby musel zadavat PIN k vstupu.
	 */
	public static void setPinRequired(final Context c, final boolean val) {
		// Both the PIN flag and the read-only flag live in the "userConfig" file, and each is
		// saved synchronously with commit().
		final SharedPreferences pref = c.getSharedPreferences("userConfig", Context.MODE_PRIVATE);
		final SharedPreferences.Editor e = pref.edit();
		e.putBoolean("isPinRequired", val);
		e.commit();
	}
	
	/**
	 * Vyzjisteni, zda PIN vstupu je vyzadovany.
	 */
	public static Boolean isPinRequired(final Context c) {
		final SharedPreferences pref = c.getSharedPreferences("userConfig", Context.MODE_PRIVATE);
		// When the flag has never been stored this returns false, so no PIN is asked for.
		return pref.getBoolean("isPinRequired", false);
	}
	
	/**
	 * Vraci true, pokud je ucet uzivatele pouze pro cteni
	 */
	public static Boolean isReadOnly(final Context c) {
		final SharedPreferences pref = c.getSharedPreferences("userConfig", Context.MODE_PRIVATE);
		// When the flag has never been stored this returns false, so the account is treated as
		// writable.
		return pref.getBoolean("isReadOnly", false);
	}
	
	/**
	 * Nastaveni uctu uzivatele na pouze pro cteni.
	 */
	public static void setReadOnly(final Context c, final boolean val) {
		final SharedPreferences pref = c.getSharedPreferences("userConfig", Context.MODE_PRIVATE);
		final SharedPreferences.Editor e = pref.edit();
		e.putBoolean("isReadOnly", val);
		e.commit();
	}
	
}
