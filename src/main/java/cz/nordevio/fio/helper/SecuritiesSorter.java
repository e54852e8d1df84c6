/*
 * Sorts a list of Securities in place by one column chosen with OrderBy, ascending or descending,
 * and returns that same list. The static sortSecurities creates an outer instance only to build
 * the inner comparator, which compares titles and tickers with Czech collation and numeric columns
 * through a private Double helper. Each numeric column has its own rule for where missing values
 * go, given at its case. DEFAULT leaves the result at 0, and since Collections.sort is stable the
 * list keeps its order.
 */
package cz.nordevio.fio.helper;

import cz.nordevio.fio.api.Securities;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

public class SecuritiesSorter {

    public static ArrayList<Securities> sortSecurities(ArrayList<Securities> securitiesList, OrderBy orderBy, boolean ascending) {
        // The comparator is a non-static inner class, so it needs an enclosing SecuritiesSorter
        // instance, created here and then dropped.
        Collections.sort(securitiesList, new SecuritiesSorter().new SecuritiesComparator(orderBy, ascending));
        return securitiesList;
    }

    public class SecuritiesComparator implements Comparator<Securities> {

        private OrderBy orderBy;
        private boolean ascending;

        public SecuritiesComparator(OrderBy orderBy, boolean ascending) {
            this.orderBy = orderBy;
            this.ascending = ascending;
        }

        @Override
        public int compare(Securities lhs, Securities rhs) {
            int i = 0;

            // A new Czech collator is fetched for every comparison; for titles and tickers
            // descending order is the ascending result negated.
            Collator c = Collator.getInstance(new Locale("cs", "CZ"));
            switch(orderBy) {
                case TITLE:
                    i = ascending ? c.compare(lhs.getTitle(), rhs.getTitle()) : c.compare(lhs.getTitle(), rhs.getTitle()) * (-1);
                    break;

                case TICKER:
                    i = ascending ? c.compare(lhs.getTicker(), rhs.getTicker()) : c.compare(lhs.getTicker(), rhs.getTicker()) * (-1);
                    break;

                // Ascending puts securities without a percentage change after all others, while
                // descending puts them first because its null checks flip sign too; every path
                // returns, so this case never falls into CHANGE.
                case CHANGE_IN_PER:
                    if(ascending) {
                        if (lhs.getChangeInPer() == null) {
                            return (rhs.getChangeInPer() == null) ? 0 : 1;
                        } else {
                            return (rhs.getChangeInPer() == null) ? i = -1 : compare(lhs.getChangeInPer(), rhs.getChangeInPer());
                        }
                    }else {
                        if (lhs.getChangeInPer() == null) {
                            return (rhs.getChangeInPer() == null) ? 0 : -1;
                        } else {
                            return (rhs.getChangeInPer() == null) ? i = 1 : (- compare(lhs.getChangeInPer(), rhs.getChangeInPer()));
                        }
                    }

                // Missing changes go last in both directions, since this check runs before the
                // ascending one; with both present, 1.5 and 2.0 give -1 ascending and 1
                // descending.
                case CHANGE:
                    if(lhs.getChange() == null) {
                        return (rhs.getChange() == null) ? 0 : 1;
                    }else
                        if(rhs.getChange() == null) {
                            return i = -1;
                        }else {
                            if (ascending) {
                                if (lhs.getChange() == null) {
                                    return (rhs.getChange() == null) ? 0 : 1;
                                } else {
                                    return (rhs.getChange() == null) ? i = -1 : compare(lhs.getChange(), rhs.getChange());
                                }
                            } else {
                                if (lhs.getChange() == null) {
                                    return (rhs.getChange() == null) ? 0 : -1;
                                } else {
                                    return (rhs.getChange() == null) ? i = 1 : (-compare(lhs.getChange(), rhs.getChange()));
                                }
                            }
                        }

                // Volume follows the same rule as CHANGE: missing volumes go last whatever the
                // direction, and every path returns before reaching DEFAULT.
                case VOLUME_IN_TH:
                    if(lhs.getVolumeInTh() == null) {
                        return (rhs.getVolumeInTh() == null) ? 0 : 1;
                    }else
                        if(rhs.getVolumeInTh() == null) {
                            return i = -1;
                        }else {
                            if (ascending) {
                                if (lhs.getVolumeInTh() == null) {
                                    return (rhs.getVolumeInTh() == null) ? 0 : 1;
                                } else {
                                    return (rhs.getVolumeInTh() == null) ? i = -1 : compare(lhs.getVolumeInTh(), rhs.getVolumeInTh());
                                }
                            } else {
                                if (lhs.getVolumeInTh() == null) {
                                    return (rhs.getVolumeInTh() == null) ? 0 : -1;
                                } else {
                                    return (rhs.getVolumeInTh() == null) ? i = 1 : (-compare(lhs.getVolumeInTh(), rhs.getVolumeInTh()));
                                }
                            }
                        }
                case DEFAULT:
                    break;
            }
            return i;
        }

        /**
         * Three-way comparison of two Doubles, e.g. 1.5 against 2.0 gives -1; it returns 0 when
         * either is null, though every caller here checks for null first.
         */
        private int compare(Double d1, Double d2) {
            int i2 = 0;
            if(d1 != null && d2 != null) {
                if (d1 < d2) {
                    i2 = -1;
                } else if (d1.doubleValue() == d2.doubleValue()) {
                    i2 = 0;
                } else {
                    i2 = 1;
                }
            }
            return i2;
        }
    }

    /**
     * Columns a list can be sorted by; DEFAULT applies no ordering.
     */
    public enum OrderBy {
        TITLE,
        TICKER,
        CHANGE_IN_PER,
        CHANGE,
        VOLUME_IN_TH,
        DEFAULT
    }
}
