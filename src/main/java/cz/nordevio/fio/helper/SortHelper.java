/*
 * Saves and restores the chosen sort direction by storing the Sort constant's name in the private
 * "sorting" preferences under the key "sortBy".
 */
package cz.nordevio.fio.helper;

import android.content.Context;
import android.content.SharedPreferences;

public class SortHelper {

    private static SharedPreferences marketSortingPref;

    public static void setSort(Sort sort, Context context) {
        marketSortingPref = context.getSharedPreferences("sorting", context.MODE_PRIVATE);
        SharedPreferences.Editor marketsEditor = marketSortingPref.edit();
        marketsEditor.putString("sortBy", sort.name());
        marketsEditor.commit();
    }

    public static Sort getSort(Context context) {
        marketSortingPref = context.getSharedPreferences("sorting", context.MODE_PRIVATE);

        // Falls back to ASCENDING when nothing is saved; a stored string that is no constant's
        // name makes valueOf throw IllegalArgumentException.
        return Sort.valueOf(marketSortingPref.getString("sortBy", Sort.ASCENDING.name()));
    }

    public enum Sort {
        NONE,
        ASCENDING,
        DESCENDING
    }
}
