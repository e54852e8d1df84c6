/*
 * Static helpers shared by the app's screens: number formatting with space grouping and comma
 * decimals, conversion between UTC "yyyy-MM-dd'T'HH:mm:ss'Z'" strings and day-first local display
 * strings, string cleanup, priority sorting, and the login prompts for screens that need a
 * session. Each date helper builds a new SimpleDateFormat per call, and the display helpers parse
 * through getFioDate. The access helpers check BaseActivity.dialog and the token-lost flag in
 * AppData before building a message for loginDialog. The listener in loginDialog then opens the
 * login screen, ends the process, or switches to the "Trhy" tab.
 */
package cz.nordevio.fio;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Display;
import android.view.Surface;

import cz.nordevio.fio.api.AppData;
import cz.nordevio.fio.api.Elements;
import cz.nordevio.fio.api.Request;
import cz.nordevio.fio.api.SearchSecurity;
import cz.nordevio.framework.activity.BaseActivity;
import cz.nordevio.framework.activity.BaseActivityInterface;
import cz.nordevio.framework.exception.ApplicationException;
import cz.nordevio.framework.net.WebClient;
import cz.tordara.android.smartbroker.R;

import java.text.Collator;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
public class Helper {

	/**
	 * Reports a tablet when the display's natural orientation is landscape. In rotation 0 or 180
	 * the width must exceed the height, and in 90 or 270 the height must exceed the width. So
	 * 1280x800 at ROTATION_0 and 800x1280 at ROTATION_90 both give true. Equal sides and any other
	 * rotation value give false.
	 */
	public static boolean isTablet(Display display) {
		int width = display.getWidth();
		int height = display.getHeight();

		switch (display.getRotation()) {
			case Surface.ROTATION_0:
            case Surface.ROTATION_180:
				if (width > height)
					return true;
				else
					return false;
			case Surface.ROTATION_90:
            case Surface.ROTATION_270:
				if (width < height)
					return true;
				else
					return false;
			default:

				return false;
		}
	}

	public static String double2text(Object d) {
		// Always shows at least two decimals and keeps the optional places after them, so 1234.5
		// becomes "1 234,50" and 0.125 becomes "0,125".
		DecimalFormat dec = new DecimalFormat("#,##0.00##################################################################################");
		return double2textInternal(d, dec);
	}

	public static String double2textWithoutRounding(Object d) {
		// Drops trailing zeros completely, so 1234.5 gives "1 234,5" and 7.0 gives "7".
		DecimalFormat dec = new DecimalFormat("#,##0.##################################################################################");
		return double2textInternal(d, dec);
	}

	public static String double2textZeroPrecision(Object d) {
		// Rounds to whole numbers with DecimalFormat's default half-even mode, so 2.5 gives "2"
		// and 1234.6 gives "1 235".
		DecimalFormat dec = new DecimalFormat("#,##0");
		return double2textInternal(d, dec);
	}

	/**
	 * Any exception from format, such as a null or non-numeric argument, is swallowed and "-" is
	 * returned.
	 */
	private static String double2textInternal(Object d, DecimalFormat dec) {
		String result = "-";

		try {
			// The separators are fixed here so the intermediate text does not depend on the device
			// locale before the swap below.
			DecimalFormatSymbols decimalFormatSymbols = new DecimalFormatSymbols();
			decimalFormatSymbols.setDecimalSeparator('.');
			decimalFormatSymbols.setGroupingSeparator(',');
			dec.setDecimalFormatSymbols(decimalFormatSymbols);
			// The order of the two replace calls matters. Commas become spaces first, then the dot
			// becomes a comma. Done the other way round, the decimal comma would also turn into a
			// space.
			result = dec.format(d).replace(',', ' ').replace('.', ',');
		} catch (Exception e) {
		}

		return result;
	}


	/**
	 * Both dates pass through Calendars in the default time zone, so two instants on the same
	 * local calendar day match whatever their times of day.
	 */
	public static boolean isSameDay(Date date1, Date date2) {
		if (date1 == null || date2 == null) {
			throw new IllegalArgumentException("The dates must not be null");
		}
		Calendar cal1 = Calendar.getInstance();
		cal1.setTime(date1);
		Calendar cal2 = Calendar.getInstance();
		cal2.setTime(date2);
		return isSameDay(cal1, cal2);
	}

	public static boolean isSameDay(Calendar cal1, Calendar cal2) {
		if (cal1 == null || cal2 == null) {
			throw new IllegalArgumentException("The dates must not be null");
		}
		// Comparing DAY_OF_YEAR inside the same ERA and YEAR avoids separate month and day checks.
		// Null arguments throw rather than return false.
		return (cal1.get(Calendar.ERA) == cal2.get(Calendar.ERA) && cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) && cal1.get(Calendar.DAY_OF_YEAR) == cal2
				.get(Calendar.DAY_OF_YEAR));
	}

	public static String unescapeUnicode(String s) {
		int index = -1;
		String charCodeString;
		int charCode;

		while (true) {
			index = s.indexOf("\\u", index + 1);
			if (index == -1) {
				break;
			}

			// Fewer than four characters after the marker throw StringIndexOutOfBoundsException,
			// and non-hex characters throw NumberFormatException.
			charCodeString = s.substring(index + 2, index + 6);
			charCode = Integer.parseInt(charCodeString, 16);
			// replace swaps every copy of the same escape at once, so later copies are already
			// gone when the search resumes after index.
			s = s.replace("\\u" + charCodeString, String.valueOf((char) charCode));
		}
		return s;
	}

	public static String removeHtmlTags(String htmlString) {

		// The lazy match stops at the first closing bracket, so "<b>x</b>" becomes "x" rather than
		// an empty string. A tag split across lines stays, because . does not match line breaks.
		String noHTMLString = htmlString.replaceAll("\\<.*?\\>", "");	// *? = lazy
		return noHTMLString;
	}

	@SuppressLint("ParserError")
	public static Date getFioDate(String date, boolean onlyDate) {
		Date d;

		if (date != null && !date.equals(""))
		{
			DateFormat df;

			if (onlyDate == true)
			{
				df = new SimpleDateFormat("yyyy-MM-dd");
			}
			else
			{
				df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
			}

			// 'Z' is a quoted literal in the pattern, not a zone, so the zone has to be set here.
			// Without it the digits would be read as local time.
			df.setTimeZone(TimeZone.getTimeZone("Zulu"));

			try {
				d = df.parse(date);
			} catch (ParseException e) {
				d = new Date();
			}
		}
		else
		{
			// Null or empty input is replaced by the current local time as "dd.MM.yyyy HH:mm" and
			// parsed again. The recursion stops after one level because that string is never
			// empty.
			d = getFioDate(getActualDateTime(), onlyDate);
		}

		return d;
	}

	// mesic zadavat 0-11
	public static String getFioDateNotationCZString(int years, int months, int days, int hours, int minutes)
	{
		Calendar cal = Calendar.getInstance();
		// Calendar.set keeps the current seconds and milliseconds and is lenient, so out-of-range
		// values roll over: day 32 of month 0 becomes day 1 of month 1.
		cal.set(years, months, days, hours, minutes);

		DateFormat df = new SimpleDateFormat("dd.MM.yyyy HH:mm");
		return df.format(cal.getTime());
	}

	public static String getFioDateNotationCZString(int years, int months, int days, int hours, int minutes, boolean onlyDate)
	{
		Calendar cal = Calendar.getInstance();
		cal.set(years, months, days, hours, minutes);

		DateFormat df;
		// onlyDate only drops the "HH:mm" part. The Calendar is built exactly as in the
		// five-argument overload.
		if (onlyDate)
			df = new SimpleDateFormat("dd.MM.yyyy");
		else
			df = new SimpleDateFormat("dd.MM.yyyy HH:mm");

		return df.format(cal.getTime());
	}

	/**
	 * Reads a local "dd.MM.yyyy HH:mm" string and rewrites it in the UTC form, so the hour shifts
	 * by the device offset: 10:00 local at UTC+1 becomes 09:00Z. Null, empty or unparsable input
	 * throws ApplicationException.
	 */
	public static String getFioDateTimeFormat(String date) throws ApplicationException {
		if (date == null || date.equals("")) {
			throw new ApplicationException("Špatně specifikován datum");
		}

		DateFormat df = new SimpleDateFormat("dd.MM.yyyy HH:mm");
		Date parsedDate;

		try {
			parsedDate = df.parse(date);
		} catch (ParseException e) {
			throw new ApplicationException("Špatně specifikován datum");
		}

		Calendar cal = Calendar.getInstance();
		cal.setTime(parsedDate);

		DateFormat df2 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
		df2.setTimeZone(TimeZone.getTimeZone("Zulu"));
		Log.i("getFioDateTimeFormat", df2.format(cal.getTime()));

		return df2.format(cal.getTime());
	}

	public static String getFioDateTimeFormat(String date, boolean onlyDate) throws ApplicationException {
		if (date == null || date.equals("")) {
			throw new ApplicationException("Špatně specifikován datum");
		}

		DateFormat df;

		if (onlyDate == true)
		{
			df = new SimpleDateFormat("dd.MM.yyyy");
		}
		else
		{
			df = new SimpleDateFormat("dd.MM.yyyy HH:mm");
		}

		Date parsedDate;

		try {
			parsedDate = df.parse(date);
		} catch (ParseException e) {
			throw new ApplicationException("Špatně specifikován datum");
		}

		Calendar cal = Calendar.getInstance();
		cal.setTime(parsedDate);

		DateFormat df2;

		// Only the date-time branch converts to UTC. The date-only formatter keeps the default
		// zone, so the day is carried over unchanged instead of local midnight at UTC+1 moving to
		// the previous day.
		if (onlyDate == true)
		{
			df2 = new SimpleDateFormat("yyyy-MM-dd");
		}
		else
		{
			df2 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
			df2.setTimeZone(TimeZone.getTimeZone("Zulu"));
		}

		Log.i("getFioDateTimeFormat", df2.format(cal.getTime()));

		return df2.format(cal.getTime());
	}

	public static String getActualDateTime()
	{
		// Produces the local shape that getFioDateTimeFormat accepts and that getFioDate uses as
		// its fallback input.
		DateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm");
		Calendar cal = Calendar.getInstance();
		return dateFormat.format(cal.getTime());
	}

	public static String getActualDate()
	{
		DateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy");
		Calendar cal = Calendar.getInstance();
		return dateFormat.format(cal.getTime());
	}

	public static String getFioWholeDateString(String date) {

		// The guard returns an empty string instead of the current time that getFioDate would
		// substitute. Parsing is in UTC but formatting uses the default zone, so the time shown is
		// local.
		if (date != null && !date.equals("")) {

			Date d = getFioDate(date, false);

			SimpleDateFormat timeSdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
			return timeSdf.format(d);
		}

		return "";
	}

	public static String getFioWholeDateStringCZ(String date) {

		// Same flow as getFioWholeDateString, with dots instead of dashes in the output.
		if (date != null && !date.equals("")) {
			Date d = getFioDate(date, false);
			SimpleDateFormat timeSdf = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
			return timeSdf.format(d);
		}
		return "";
	}

	public static String getFioDateNoTimeStringCZ(String in)
	{
        String yr;
        String m;
        String d;
        int dashIndex;

		// Splits on the first two dashes without parsing, so "a-b-c" becomes "c.b.a". Anything
		// after the second dash, a time part included, is kept as the day. Input without a dash
		// throws StringIndexOutOfBoundsException.
		dashIndex = in.indexOf('-');
        yr = in.substring(0, dashIndex);
        int dashIndex2 = in.indexOf("-", dashIndex + 1);
        m = in.substring(dashIndex + 1, dashIndex2);
        d = in.substring(dashIndex2 + 1);

        return d + "." + m + "." + yr;
	}

	public static String getFioDateWithoutTimeString(Date date) throws ApplicationException {
		// A Date never equals a String, so only null reaches the exception.
		if (date == null || date.equals("")) {
			throw new ApplicationException("Špatně specifikován datum error");
		}

		SimpleDateFormat dateSdf = new SimpleDateFormat("yyyy-MM-dd");
		return dateSdf.format(date);
	}

	public static String getFioDateWithoutTimeStringCZ(String date) {

		if (date != null && !date.equals("")) {

			// The date-only value is midnight UTC and is then formatted in the default zone, so
			// west of UTC the day shown is one earlier than the input.
			Date d = getFioDate(date, true);
			SimpleDateFormat dateSdf = new SimpleDateFormat("dd.MM.yyyy");
			return dateSdf.format(d);
		}

		return "";
	}

	public static String getFioDateNotationCZString(Date date) throws ApplicationException {
		if (date == null || date.equals("")) {
			throw new ApplicationException("Špatně specifikován datum");
		}

		// Formats in the default time zone, which is the shape getFioDateTimeFormat reads back.
		SimpleDateFormat dateSdf = new SimpleDateFormat("dd.MM.yyyy HH:mm");
		String d = dateSdf.format(date);

		return d;
	}

	public static String getFioDateNotationCZString(Date date, boolean onlyDate) throws ApplicationException {
		if (date == null || date.equals("")) {
			throw new ApplicationException("Špatně specifikován datum");
		}

		SimpleDateFormat dateSdf;

		// The same check and formatting as the one-argument overload, with the "HH:mm" part
		// dropped when onlyDate is set.
		if (onlyDate == true)
		{
			dateSdf = new SimpleDateFormat("dd.MM.yyyy");
		}
		else
		{
			dateSdf = new SimpleDateFormat("dd.MM.yyyy HH:mm");
		}

		String d = dateSdf.format(date);

		return d;
	}

	public static String getFioOnlyTimeString(Date date) throws ApplicationException {
		if (date == null || date.equals("")) {
			throw new ApplicationException("Špatně specifikován datum");
		}

		// Keeps only hours and minutes in the default zone.
		SimpleDateFormat timeSdf = new SimpleDateFormat("HH:mm");
		String d = timeSdf.format(date);

		return d;
	}

	/**
	 * Funkce se zavolá v případě restricted accessu. Jestli byl chycen token error, respektive vypršelo sezení, vypíše o tom hlášku, jinak vypíše jen standardní hlášku o přihlášení
	 **/
	public static void resctictedAreaAccess(BaseActivityInterface activityInterface, Context context) {
		// The logout notice matters only in the lost-token branch. The overload appends
		// errorMessage only when the token was lost, so the empty string in the other branch is
		// never used.
		if (AppData.wasTokenLost())
		{
			resctictedAreaAccess(activityInterface, "Byl jste odhlášen.", context);
		}
		else
		{
			resctictedAreaAccess(activityInterface, "", context);
		}
	}

	public static void resctictedAreaAccess(BaseActivityInterface activityInterface, String errorMessage, Context context) {
		// Nothing is shown while BaseActivity.dialog is on screen, so repeated onResume calls do
		// not stack login prompts.
		if (BaseActivity.dialog == null || !BaseActivity.dialog.isShowing()) {
			String message = "";

			if (AppData.wasTokenLost())
			{
				message += errorMessage + "\n\n";
			}

			// The cast needs activityInterface to be an Activity; any other implementation throws
			// ClassCastException.
			message += ((Activity) activityInterface).getResources().getString(R.string.login_restricted_area_dialog_message);

			// stayOnPage false makes the negative button leave this screen for the "Trhy" tab.
			loginDialog(activityInterface, "", message, false, context);
		}
	}

	public static void semiRestrictedAreaAccess(BaseActivityInterface activityInterface, Context context) {
		if (BaseActivity.dialog == null || !BaseActivity.dialog.isShowing()) {
			// Unlike the restricted variant, this one has a title and keeps the user on the
			// current page if they decline.
			String title = ((Activity) activityInterface).getResources().getString(R.string.abt_nologin_dialog_title);
			String message = "";
			if (AppData.wasTokenLost())
			{
				message += "Byl jste odhlášen.\n\n";
			}

			message += ((Activity) activityInterface).getResources().getString(R.string.login_semi_restricted_area_dialog_message);

			loginDialog(activityInterface, title, message, true, context);
		}
	}

	private static void loginDialog(final BaseActivityInterface activityInterface, String title, String message, final boolean stayOnPage, Context context) {
		// A single listener serves all three buttons and captures activityInterface and
		// stayOnPage. Building the dialog itself is left to showYesNoDialog.
		final DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
					case DialogInterface.BUTTON_POSITIVE:
						Log.i("loginDialog", "YES button");
						Helper.goToLoginActivity(activityInterface);
						AppData.isDialogShow = false;
						break;

					case DialogInterface.BUTTON_NEUTRAL:	// střed
						Log.i("loginDialog", "Force close");
						// The token and cached data are cleared before System.exit(0), because
						// nothing after that call runs; the break is never reached.
						AppData.setToken(null);
						AppPreferences.setAllCachedDataCleared();
						System.exit(0);
						break;

					case DialogInterface.BUTTON_NEGATIVE:
						Log.i("loginDialog", "NO button");
						AppData.isDialogShow = false;

						// Declining clears the token-lost flag, so the next prompt no longer
						// starts with the logout notice.
						AppData.resetTokenLostFlag();

						if (!stayOnPage) {
							TabsActivity.goingFromPrivate = true;
							System.out.println("ooops");
							// indexOf returns -1 when no tab named "Trhy" is registered, and
							// switchTab receives that value unchanged.
							TabsActivity.switchTab(TabsActivity.tabs.indexOf("Trhy"));
						}

						break;
				}
			}
		};

		activityInterface.showYesNoDialog(title, message, listener, context);
	}

	public static void logout() {
		// Marks the logout and drops the service token before switching tabs, then notifies with
		// code 1 and clears LocalService.userLogged last.
		AppData.setLogoutFlag(true);
		AppData.localService.setToken(null);
		TabsActivity.switchTab(TabsActivity.tabs.indexOf("Trhy"));
		AppData.localService.loggedNotify(1);
		LocalService.userLogged = false;
	}

	public static void goToLoginActivity(BaseActivityInterface currentActivity) {
        // The Activity cast supplies the Intent context, so the argument must be an Activity.
        Intent i = new Intent((Activity) currentActivity, LoginActivity.class);
        currentActivity.startDialogActivity(i);
	}

	/**
	 * Sends a list-markets request carrying the token and counts it as active when the response
	 * holds a non-empty token. ApplicationException and JSONException are rethrown unchanged, so
	 * callers see failures rather than false.
	 */
	public static boolean isTokenActive(String token) throws ApplicationException, JSONException {
		Vector<String[]> metadata = new Vector<String[]>();
		HashMap<String, Object> requestMap = new HashMap<String, Object>();

		metadata.add(new String[] { "action", "list-markets" });
		metadata.add(new String[] { "token", token });
		metadata.add(new String[] { "app", AppData.appVersion });

		try {
			JSONObject json = Request.createRequest(metadata, requestMap, null);
			String response = WebClient.sendRequest("https://www.broker.example/api/", json);
			JSONObject responseJson = new JSONObject(response);
			String responseToken = Request.getToken(responseJson);

			if (responseToken != null && !responseToken.equals(""))
			{
				return true;
			}
			else
			{
				return false;
			}
		} catch (ApplicationException e) {
			throw e;
		} catch (JSONException e) {
			throw e;
		}
	}

	public static String getIMEI(Activity a)
	{
		TelephonyManager tm = (TelephonyManager) a.getSystemService(Context.TELEPHONY_SERVICE);
		// Reads the device identifier from the telephony service of the given Activity.
		return tm.getDeviceId();
	}

	/**
	 * Sort elements by priority
	 */
	public static ArrayList<Elements> sortByPriority(ArrayList<Elements> list) {
		// Sorts in place and returns the same list. Collections.sort is stable, so equal
		// priorities keep their order. A null priority throws NullPointerException.
		Collections.sort(list, new Comparator<Elements>() {
			public int compare(Elements e1, Elements e2) {
				return e1.getPriority().compareTo(e2.getPriority());
			}
		});

		return list;
	}

	public static ArrayList<SearchSecurity.Securities> sortSecuritiesByPriority(ArrayList<SearchSecurity.Securities> list) {
		// Same in-place, stable sort as the Elements version, applied to search results.
		Collections.sort(list, new Comparator<SearchSecurity.Securities>() {
			public int compare(SearchSecurity.Securities t1, SearchSecurity.Securities t2) {
				return t1.getPriority().compareTo(t2.getPriority());
			}
		});

		return list;
	}

	/**
	 * Sort elements by priority
	 */
	public static LinkedHashMap<String, Elements> sortByPriority(HashMap<String, Elements> map) {
		// Copies the values, sorts them, and rebuilds a LinkedHashMap keyed by each element's
		// getId, so iteration follows priority. Elements sharing an id collapse into one entry:
		// the later value sits at the earlier position.
		List<Elements> list = new LinkedList<Elements>(map.values());

		Collections.sort(list, new Comparator<Elements>() {
			public int compare(Elements e1, Elements e2) {
				return e1.getPriority().compareTo(e2.getPriority());
			}
		});

		LinkedHashMap<String, Elements> sortedMap = new LinkedHashMap<String, Elements>();

		for (int i = 0; i < list.size(); i++) {
			sortedMap.put(list.get(i).getId(), list.get(i));
		}

		return sortedMap;
	}

	/**
	 * Compares two condition values as numbers when both are numbers, so "10" is greater than
	 * "9", and as text otherwise.
	 */
	public static int compareConditionValues(Object value1, Object value2) {
		try {
			// If either side fails to parse, the whole pair falls back to String.compareTo, so
			// "10" against "abc" compares as text. A null argument throws NullPointerException
			// from toString.
			return Double.compare(Double.parseDouble(value1.toString()), Double.parseDouble(value2.toString()));
		} catch (NumberFormatException e) {
			return value1.toString().compareTo(value2.toString());
		}
	}

	/**
	 * Comparator for list
	 */
	public class ListComparator implements Comparator<String> {
		/**
		 * The comparator is a non-static inner class, so instances need an enclosing Helper. A
		 * Czech Collator is created on each comparison, which places č after c as Czech ordering
		 * does.
		 */
		@Override
		public int compare(String item, String item2) {
			Collator collator = Collator.getInstance(new Locale("cs", "CZ"));
			return collator.compare(item, item2);
		}
	}

}
