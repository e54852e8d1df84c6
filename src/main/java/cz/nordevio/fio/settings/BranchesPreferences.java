/*
 * Stores the user's home branch id as a long in the private "branches" preferences file, under the
 * "homeBranchId" key.
 */
package cz.nordevio.fio.settings;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Ulozeni uzivatelovo domaci pobocky.
 */
public class BranchesPreferences {

	public static void setHomeBranch(final Context c, final long value) {
		final SharedPreferences pref = c.getSharedPreferences("branches", Context.MODE_PRIVATE);
		final SharedPreferences.Editor e = pref.edit();
		e.putLong("homeBranchId", value);
		e.commit();
	}

	public static Long  getHomeBranch(final Context c) {
		final SharedPreferences pref = c.getSharedPreferences("branches", Context.MODE_PRIVATE);
		// Yields -1 when nothing has been stored yet; the result is boxed from a primitive, so it
		// is never null.
		return Long.valueOf(pref.getLong("homeBranchId", -1));
	}
	
}
