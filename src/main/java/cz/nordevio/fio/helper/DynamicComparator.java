package cz.nordevio.fio.helper;

import java.util.Collection;

/**
 * Sorts a list by the value of a getter found by reflection: strings with Czech collation, numbers
 * by their signed value. The comparison is DynamicAbsComparator's, without the absolute value.
 */
public final class DynamicComparator {

    /**
     * Sorts in place; the collection must be a List or the cast throws ClassCastException.
     */
    public static void sort(Collection collection, String field, boolean sortAsc) {
        // The last argument, false, keeps the sign: ascending, -5 sorts before 2, whereas by
        // absolute value it would sort after.
        DynamicAbsComparator.sort(collection, field, sortAsc, false);
    }
}
