/*
 * Keeps the currently selected market as process-wide static fields: id, title, market name, a
 * hasNext flag and whether the flow started from a dialog. Every accessor reads or writes the one
 * shared static, so all callers see the same value.
 */
package cz.nordevio.fio.markets;

public class MarketEntities {

	private static Long id;
	private static String title;
	private static boolean startFromDialog;
	private static String market;
	private static Boolean hasNext;

	/**
	 * Returns the boxed Boolean, which stays null until setHasNext is called, so unboxing it to
	 * boolean would throw NullPointerException.
	 */
	public static Boolean hasNext() {

		return hasNext;

	}

	public static void setHasNext(Boolean hasNext) {

		MarketEntities.hasNext = hasNext;

	}

	public static boolean isStartFromDialog() {

		return startFromDialog;

	}

	public static void setStartFromDialog(boolean startFromDialog) {

		MarketEntities.startFromDialog = startFromDialog;

	}

	public static Long getId() {

		return id;

	}

	public static void setId(Long id) {

		MarketEntities.id = id;

	}

	public static String getTitle() {

		return title;

	}

	public static void setTitle(String title) {

		MarketEntities.title = title;

	}

	public static String getMarket() {

		return market;

	}

	public static void setMarket(String market) {

		MarketEntities.market = market;

	}

}
