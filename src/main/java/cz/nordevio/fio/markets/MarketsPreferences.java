/*
 * Saves market table settings in two private SharedPreferences files. The "markets" file is a
 * watch set keyed by market title, with the id as a long value. The "columns" file stores the
 * chosen first and third column names and the matching SecuritiesSorter.OrderBy constant names.
 * getColumnOrderBy turns those names back into enum values. Each method fetches the preferences
 * again from the given Context into a static field, so the Context must be non-null on every call.
 */
package cz.nordevio.fio.markets;

import android.content.Context;
import android.content.SharedPreferences;

import cz.nordevio.fio.helper.SecuritiesSorter;

public class MarketsPreferences {

    private static SharedPreferences prefColumnSorting;
    private static SharedPreferences prefTableColumns;
    private static SharedPreferences prefMarkets;

    /**
     * The title is the key, so adding a title that is already present replaces its id. commit
     * writes synchronously before returning.
     */
    public static void addToListMarkets(Context context, Long id, String title) {
        prefMarkets = context.getSharedPreferences("markets", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefMarkets.edit();
        editor.putLong(title, id);
        editor.commit();
    }

    /**
     * Removal looks only at the title key.
     */
    public static void removeFromListMarkets(Context context, Long id, String title) {
        prefMarkets = context.getSharedPreferences("markets", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefMarkets.edit();
        editor.remove(title);
        editor.commit();
    }

    public static boolean isInList(Context context, String title) {
        prefMarkets = context.getSharedPreferences("markets", Context.MODE_PRIVATE);
        return prefMarkets.contains(title);
    }

    public static void setFirstMarketTableColumn(Context context, String column) {

        prefTableColumns = context.getSharedPreferences("columns", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefTableColumns.edit();
        editor.putString("column1", column);
        editor.commit();

        // column must be non-null. Any value other than "ticker" maps to the TITLE sort, e.g.
        // "title" stores orderBy1 = "TITLE".
        if (column.equals("ticker")) {
            editor.putString("orderBy1", SecuritiesSorter.OrderBy.TICKER.name());
        }
        else {
            editor.putString("orderBy1", SecuritiesSorter.OrderBy.TITLE.name());
        }

        editor.commit();

    }

    public static String getFirstMarketTableColumn(Context context) {
        prefTableColumns = context.getSharedPreferences("columns", Context.MODE_PRIVATE);
        // Falls back to "title" when no column was ever saved.
        return prefTableColumns.getString("column1", "title");
    }

    public static void setThirdMarketTableColumn(Context context, String column) {

        prefTableColumns = context.getSharedPreferences("columns", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefTableColumns.edit();
        editor.putString("column3", column);
        editor.commit();

        // The mapping is "change" to CHANGE, "changeInPer" to CHANGE_IN_PER, and any other name to
        // VOLUME_IN_TH.
        if (column.equals("change")) {
            editor.putString("orderBy3", SecuritiesSorter.OrderBy.CHANGE.name());
        }
        else if (column.equals("changeInPer")) {
            editor.putString("orderBy3", SecuritiesSorter.OrderBy.CHANGE_IN_PER.name());
        }
        else {
            editor.putString("orderBy3", SecuritiesSorter.OrderBy.VOLUME_IN_TH.name());
        }

        editor.commit();

    }

    public static String getThirdMarketTableColumn(Context context) {
        prefTableColumns = context.getSharedPreferences("columns", Context.MODE_PRIVATE);
        // Falls back to "changeInPer" when nothing was saved.
        return prefTableColumns.getString("column3", "changeInPer");
    }

    /**
     * For nr 1 or 3, reads the saved constant name and falls back to "DEFAULT", which valueOf maps
     * to OrderBy.DEFAULT. Any other nr gives DEFAULT directly. A stored name that matches no
     * constant makes valueOf throw IllegalArgumentException.
     */
    public static SecuritiesSorter.OrderBy getColumnOrderBy(Context context, int nr) {

        prefTableColumns = context.getSharedPreferences("columns", Context.MODE_PRIVATE);

        if (nr == 1) {
            return SecuritiesSorter.OrderBy.valueOf(prefTableColumns.getString("orderBy1", "DEFAULT"));
        }
        else if (nr == 3) {
            return SecuritiesSorter.OrderBy.valueOf(prefTableColumns.getString("orderBy3", "DEFAULT"));
        }
        else {
            return SecuritiesSorter.OrderBy.DEFAULT;
        }

    }



}
