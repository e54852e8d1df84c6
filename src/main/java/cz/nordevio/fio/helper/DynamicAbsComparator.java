/*
 * Sorts a list of beans by the value of one getter chosen by field name, finding that getter by
 * reflection on each object compared. The static sort methods build a comparator and hand it to
 * Collections.sort; compare reads the getter's return type from the first object and then picks a
 * String, int or double comparison, with null values placed first when ascending. Numbers can be
 * compared by absolute value, and the direction is applied by multiplying each result by
 * getSortOrder.
 */
package cz.nordevio.fio.helper;

import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.Collator;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public final class DynamicAbsComparator
    implements Comparator, Serializable {

    public static final int EQUAL = 0;
    public static final int LESS_THAN = (-1);
    public static final int GREATER_THAN = 1;
    /**
     * Getter name built from the field, e.g. field "price" gives "getPrice"; it is looked up again
     * for each object in compare.
     */
    private String method;
    private Collection collection;
    private boolean sortAsc;
    private boolean abs;

    private DynamicAbsComparator(Collection collection,
                                 String field, boolean sortAsc, boolean abs) {
        this.collection = collection;
        this.method = constructMethodName(field);
        this.sortAsc = sortAsc;
        this.abs = abs;
    }

    /**
     * Capitalises only the first character and prefixes get; the name must not be empty, since
     * substring(0, 1) on an empty string throws.
     */
    private static final String constructMethodName(String name) {
        StringBuffer fieldName = new StringBuffer("get");
        fieldName.append( name.substring(0, 1).toUpperCase() );
        fieldName.append( name.substring(1) );

        return fieldName.toString();
    }

    /**
     * Public entry point; compares numbers by absolute value, so -5 sorts after 3 in ascending
     * order.
     */
    public static void sort(Collection collection, String field, boolean sortAsc) {
        sort(collection, field, sortAsc, true);
    }

    /**
     * With abs false, numbers compare by their signed value (DynamicComparator).
     */
    static void sort(Collection collection, String field, boolean sortAsc, boolean abs) {
        // The collection is cast to a List and sorted in place; a collection that is not a List
        // fails with ClassCastException.
        Collections.sort((List<Object>) collection,
                new DynamicAbsComparator(collection, field, sortAsc, abs));
    }

    @Override
    public int compare(Object object1, Object object2) {
        int retval = 0;

        try {
            Method method = getMethod(object1);
            // The branch is chosen from the first object's getter alone; the second object's
            // getter is looked up by name and its result cast to the same type.
            String returnType = method.getReturnType().getName();

            boolean val1Null = false;
            boolean val2Null = false;

            if (returnType.equals("java.lang.String")) {
                String f1 = (String) invoke(method, object1);

                method = getMethod(object2);
                String f2 = (String) invoke(method, object2);
                if (f1 != null && f2 != null) {
                    // Strings are compared with Czech collation, so accented letters order by
                    // Czech rules rather than by char code.
                    Collator c = Collator.getInstance(new Locale("cs", "CZ"));
                    return c.compare(f1, f2) * getSortOrder();
                } else if (f1 == null && f2 != null) {
                    return getSortOrder() * (-1);
                } else if (f1 != null && f2 == null) {
                    return getSortOrder() * 1;
                } else if (f1 == null && f2 == null) {
                    return getSortOrder() * 0;
                }
            }

            if (returnType.equals("int")) {
                int f1 = 0;
                try {
                    // Unboxing a null result into int throws NullPointerException, which is caught
                    // and recorded as a null value instead of ending the sort.
                    f1 = (int) invoke(method, object1);

                }catch(NullPointerException npe) {
                    val1Null = true;
                }

                method = getMethod(object2);
                int f2 = 0;
                try {
                    f2 = (int) invoke(method, object2);
                }catch(NullPointerException npe) {
                    val2Null = true;
                }
                if(!val1Null && !val2Null) {
                    int retType = 0;
                    // With abs true, f1 = -5 and f2 = 3 become 5 and 3, giving GREATER_THAN, so
                    // ascending returns 1; with abs false the same pair returns -1.
                    if (abs) {
                        f1 = Math.abs(f1);
                        f2 = Math.abs(f2);
                    }
                    if (f1 == f2) retType = EQUAL;
                    if (f1 < f2) retType = LESS_THAN;
                    if (f1 > f2) retType = GREATER_THAN;
                    return getSortOrder() * retType;
                }else if(val1Null && !val2Null) {
                    return getSortOrder() * (-1);
                }else if(!val1Null && val2Null) {
                    return getSortOrder() * 1;
                }else if(val1Null && val2Null) {
                    return getSortOrder() * 0;
                }
            }

            // Both primitive double and boxed Double getters land here; a null Double is caught on
            // unboxing the same way as in the int branch.
            if (returnType.equals("double") || returnType.equals("java.lang.Double")) {
                double f1 = 0;
                try {
                    f1 = (double) invoke(method, object1);
                }catch(NullPointerException npe) {
                    val1Null = true;
                }

                method = getMethod(object2);
                double f2 = 0;
                try {
                    f2 = (double) invoke(method, object2);
                } catch (NullPointerException npe) {
                    val2Null = true;
                }

                if(!val1Null && !val2Null) {
                    if (abs) {
                        f1 = Math.abs(f1);
                        f2 = Math.abs(f2);
                    }

                    int retType = 0;
                    if (f1 == f2) retType = EQUAL;
                    if (f1 < f2) retType = LESS_THAN;
                    if (f1 > f2) retType = GREATER_THAN;

                    return getSortOrder() * retType;
                }else if(val1Null && !val2Null) {
                    return getSortOrder() * (-1);
                }else if(!val1Null && val2Null) {
                    return getSortOrder() * 1;
                }else if(val1Null && val2Null) {
                    return getSortOrder() * 0;
                }
            }

            // Any other return type, boxed Integer and long included, throws here, and since only
            // reflection exceptions are caught below, it propagates out of the sort.
            throw new RuntimeException("DynamicComparator does not currently "
                    + "support '" + returnType + "'!");
        } catch (NoSuchMethodException nsme) {
            System.out.println("Error " + nsme);
            retval = -1;
        } catch (IllegalAccessException iae) {
            System.out.println("Error " + iae);
            retval = -1;
        } catch (InvocationTargetException ite) {
            System.out.println("Error " + ite);
            retval = -1;
        }


        return retval;
    }

    public boolean equals(Object obj) {
        return true;
    }

    private final Method getMethod(Object object)
        throws NoSuchMethodException {
        // A null parameter-type array looks up a public no-argument method, inherited ones
        // included.
        return object.getClass().getMethod(method, (Class[])null);
    }

    private final static Object invoke(Method method, Object object)
        throws InvocationTargetException, IllegalAccessException {
        return method.invoke(object, (Object[])null);
    }

    /**
     * Returns 1 for ascending and -1 for descending; each branch multiplies its raw result by this
     * to reverse the order.
     */
    private int getSortOrder() {
        int retval = 1;

        if (!sortAsc) {
            retval = -1;
        }

        return retval;
    }
}
