/*
 * Robolectric tests of the markets tab. They cover the securities list of a market and its sort
 * chooser, the detail with its chart, and the full chart's periods and settings. They also cover
 * the global search and the in-list search, starring a security, and editing the favourites. Each
 * test starts the app fresh through openMarkets and moves between screens by clicking texts.
 * Activities the app asks for are started by Host.launchNext, or by launchFocused when the window
 * also needs focus. Row texts are compared through the names helper, sorted, wherever list order
 * is not under test.
 */
package cz.nordevio.fio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TextView;

import cz.tordara.android.smartbroker.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MarketsTest {

	@Test
	public void marketShowsItsSecuritiesSortedAsChosen() {
		openMarkets();
		String markets = Host.text(Host.current());
		// The markets list shows the seeded markets and the favourites group by name.
		assertTrue(markets, markets.contains("USA") && markets.contains("Německo") && markets.contains("Oblíbené CP"));

		Activity list = openMarket("Praha");
		// Praha lists seven securities in the data the tests run against.
		assertEquals(7, rows(list).getChildCount());
		// Tapping the column header opens the sort chooser as its own activity.
		list.findViewById(R.id.scr_column3).performClick();
		Activity choice = Host.launchNext();
		Host.click(choice.getWindow().getDecorView(), "Změna");
		Host.click(choice.getWindow().getDecorView(), "Sestupně");
		Host.click(choice.getWindow().getDecorView(), "Zavřít");
		// Resuming the tabs applies the chosen column and order to the list behind the chooser.
		Host.resume(TabsActivity.tabsActivity);
		assertEquals("Změna", ((TextView) list.findViewById(R.id.scr_column3_label)).getText().toString());
		assertEquals("ČEZ", cell(list, 0, R.id.scr_left_text_tv));
		// With the list sorted by change in descending order, the test expects these securities at
		// the top (row 0) and the bottom (row 6).
		assertEquals("Philip Morris ČR", cell(list, 6, R.id.scr_left_text_tv));
	}

	@Test
	public void detailShowsPriceAndChartAndTheFullChartItsPeriods() {
		openMarkets();
		openMarket("USA");
		Activity detail = openDetail("Apple Inc.");
		assertEquals("Apple Inc. (AAPL)", text(detail, R.id.market_security_name));
		// The price is formatted with a decimal comma.
		assertEquals("189,25", text(detail, R.id.market_security_actual_price));
		ImageView graph = (ImageView) detail.findViewById(R.id.graph);
		// The chart image is loaded in the background and set later, so the test polls for a
		// drawable.
		Host.waitFor("the chart", () -> graph.getDrawable() != null);

		graph.performClick();
		// launchFocused also gives the window focus, which launchNext does not. The controller is
		// kept so the chart can be paused and resumed below.
		ActivityController<Activity> shown = launchFocused();
		Activity chart = shown.get();
		ImageView image = (ImageView) chart.findViewById(R.id.char_chart);
		Host.waitFor("the full chart", () -> image.getDrawable() != null);
		Drawable monthly = image.getDrawable();
		// A touch-down event is sent rather than a click. The wait then compares drawables by
		// identity, so any new image counts.
		chart.findViewById(R.id.but5).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		Host.waitFor("the 6M chart", () -> image.getDrawable() != monthly);
		assertEquals(View.VISIBLE, chart.findViewById(R.id.tv5).getVisibility());
		// Only the visibility of these two labels is checked after the switch.
		assertEquals(View.INVISIBLE, chart.findViewById(R.id.tv4).getVisibility());

		Drawable line = image.getDrawable();
		Host.click(chart.getWindow().getDecorView(), "Nastavení");
		Activity settings = Host.launchNext();
		Host.click(settings.getWindow().getDecorView(), "OHLC");
		Host.click(settings.getWindow().getDecorView(), "Použít");
		// Applying the settings finishes the settings window.
		assertTrue(settings.isFinishing());
		// Pausing, resuming and refocusing the chart is what the host does when the settings
		// window closes; the chart is expected to redraw then.
		shown.pause().resume().windowFocusChanged(true);
		Host.waitFor("the OHLC chart", () -> image.getDrawable() != line);
	}

	@Test
	public void searchFindsASecurityByPartOfItsTicker() {
		openMarkets();
		// The filter button on the markets screen opens the global search.
		titleButton(Host.current(), R.drawable.title_bar_button_filter).performClick();
		Activity search = Host.launchNext();
		AutoCompleteTextView field = (AutoCompleteTextView) search.findViewById(R.id.search_edit_text);
		field.append("K");
		Host.settle();
		Host.settle(); // past the 500 ms pause after typing
		// A single character brings no suggestions and does not close the search.
		assertTrue(field.getAdapter() == null && !search.isFinishing());
		field.setText("");
		// The text is cleared and retyped so only "OMB" is searched; it matches KOMB in the middle
		// of the ticker.
		field.append("OMB");
		Host.waitFor("the search results", () -> field.getAdapter() != null && field.getAdapter().getCount() > 0);
		// Suggestions read as "name, ticker".
		assertEquals("Komerční banka, KOMB", field.getAdapter().getItem(0));
		pick(field, 0);
		assertTrue(search.isFinishing());
		// Choosing a suggestion finishes the search; resuming the tabs opens that security's
		// detail in the current tab.
		Host.resume(TabsActivity.tabsActivity);
		Host.waitFor("the found detail", () -> Host.current() instanceof SecuritiesDetailActivity
				&& text(Host.current(), R.id.market_security_name).equals("Komerční banka (KOMB)"));

		// Back leaves the detail for the markets list, where openMarket can click "Praha".
		Host.key(KeyEvent.KEYCODE_BACK);
		Activity list = openMarket("Praha");
		titleButton(list, R.drawable.title_bar_button_filter).performClick();
		Activity inList = launchFocused().get();
		// "Zobrazit" reveals the list's own search field and keeps the window open.
		Host.click(inList.getWindow().getDecorView(), "Zobrazit");
		assertFalse(inList.isFinishing());
		AutoCompleteTextView own = (AutoCompleteTextView) inList.findViewById(R.id.por_autocomplete_text);
		own.requestFocus();
		own.append("ERB");
		Host.settle();
		// A single settle is enough here, and exactly one entry must match "ERB".
		assertEquals(1, own.getAdapter().getCount());
		pick(own, 0);
		assertTrue(inList.isFinishing());
		Host.resume(TabsActivity.tabsActivity);
		Host.waitFor("the detail found in the list", () -> Host.current() instanceof SecuritiesDetailActivity
				&& text(Host.current(), R.id.market_security_name).equals("Erste Group Bank (ERBAG)"));
	}

	@Test
	public void aStarredSecurityAppearsUnderTheFavourites() {
		openMarkets();
		// The favourites start with three seeded securities.
		assertEquals("Apple Inc. | Komerční banka | ČEZ", names(rows(openMarket("Oblíbené CP")), R.id.scr_left_text_tv));
		Host.key(KeyEvent.KEYCODE_BACK);
		openMarket("Německo");
		Activity detail = openDetail("SAP SE");
		// Starring swaps the button's icon from the grey star to the active one; titleButton
		// throws if no button has that icon.
		titleButton(detail, R.drawable.star_grey).performClick();
		assertNotNull(titleButton(detail, R.drawable.star_active));
		Host.key(KeyEvent.KEYCODE_BACK);
		// Two back presses leave the detail and then the Německo list, returning to the markets
		// list.
		Host.key(KeyEvent.KEYCODE_BACK);
		assertEquals("Apple Inc. | Komerční banka | SAP SE | ČEZ", names(rows(openMarket("Oblíbené CP")), R.id.scr_left_text_tv));
	}

	@Test
	public void editingTheFavouritesRemovesAndAddsSecurities() {
		openMarkets();
		Activity list = openMarket("Oblíbené CP");
		titleButton(list, R.drawable.title_bar_button_edit).performClick();
		Activity edit = launchFocused().get();
		TableLayout table = (TableLayout) edit.findViewById(R.id.edit_portfolio_table);
		// The edit table fills asynchronously with one row for each favourite.
		Host.waitFor("the favourites", () -> table.getChildCount() == 3);
		((View) Host.find(table, "Komerční banka").getParent()).findViewById(R.id.delete_secur_button).performClick();
		AutoCompleteTextView field = (AutoCompleteTextView) edit.findViewById(R.id.search_edit_text);
		field.append("BMW");
		Host.waitFor("the search results", () -> field.getAdapter() != null && field.getAdapter().getCount() > 0);
		pick(field, 0);
		// The table already shows the removal and the addition before OK is pressed.
		assertEquals("Apple Inc. | BMW AG | ČEZ", names(table, R.id.edit_securities_name));
		Host.click(edit.getWindow().getDecorView(), "OK");
		Host.resume(TabsActivity.tabsActivity);
		// The list activity kept from before is reloaded when the tabs resume, so its rows are
		// polled until they match.
		Host.waitFor("the edited favourites", () -> names(rows(list), R.id.scr_left_text_tv).equals("Apple Inc. | BMW AG | ČEZ"));
	}

	/** Opens the markets tab as the app starts and waits for its list. */
	private static void openMarkets() {
		Host.startApp();
		Host.waitFor("the markets list", () -> Host.current() instanceof MarketsActivity
				&& Host.find(Host.current().getWindow().getDecorView(), "Praha") != null);
	}

	private static Activity openMarket(String name) {
		Host.click(Host.current().getWindow().getDecorView(), name);
		// Rows are added after the market's securities arrive, so the wait also needs at least one
		// row.
		Host.waitFor("the securities of " + name, () -> Host.current() instanceof SecuritiesActivity
				&& rows(Host.current()).getChildCount() > 0);
		return Host.current();
	}

	private static Activity openDetail(String title) {
		Host.click(Host.current().getWindow().getDecorView(), title);
		// startsWith is used because the detail shows the name followed by the ticker, as in
		// "Apple Inc. (AAPL)".
		Host.waitFor("the detail of " + title, () -> Host.current() instanceof SecuritiesDetailActivity
				&& text(Host.current(), R.id.market_security_name).startsWith(title));
		return Host.current();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The texts of one view of every row, sorted (the list's own order is not tested here). */
	private static String names(ViewGroup rows, int id) {
		// Sorting makes the result independent of row order, as the tests only compare sets of
		// names.
		ArrayList<String> t = new ArrayList<String>();
		for (int i = 0; i < rows.getChildCount(); i++) {
			t.add(((TextView) rows.getChildAt(i).findViewById(id)).getText().toString());
		}
		Collections.sort(t);
		return String.join(" | ", t);
	}

	private static LinearLayout rows(Activity list) {
		return (LinearLayout) list.findViewById(R.id.scr_list_ll);
	}

	private static String cell(Activity list, int row, int id) {
		return ((TextView) rows(list).getChildAt(row).findViewById(id)).getText().toString();
	}

	/** The title bar button with the given icon. */
	private static View titleButton(Activity a, int icon) {
		ViewGroup right = (ViewGroup) a.findViewById(R.id.title_bar_right_area);
		for (int i = 0; i < right.getChildCount(); i++) {
			ImageView iv = (ImageView) right.getChildAt(i).findViewById(R.id.title_bar_button_icon);
			// Buttons are told apart by the resource their icon was created from, which the
			// Robolectric shadow records.
			if (shadowOf(iv.getDrawable()).getCreatedFromResId() == icon) {
				return right.getChildAt(i);
			}
		}
		// Callers rely on this throw, so asserting a button exists needs no null check.
		throw new AssertionError("no title bar button " + icon);
	}

	/** Picks an entry of the drop-down as a tap on it does (the host's windows never show a filtered list by themselves). */
	private static void pick(AutoCompleteTextView field, int position) {
		field.showDropDown();
		// The popup lays out its rows only after the looper runs, so getChildAt below has views to
		// click.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// AutoCompleteTextView offers no public access to its popup list, so the field is read
		// through reflection.
		ListView list = ((ListPopupWindow) ReflectionHelpers.getField(field, "mPopup")).getListView();
		// The position must be among the rows laid out, since a missing child would be passed as
		// null.
		list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
		Host.settle();
	}

	/** Starts the activity the app asked for as the host does, and gives its window the focus. */
	@SuppressWarnings("unchecked")
	private static ActivityController<Activity> launchFocused() {
		Intent[] next = new Intent[1];
		// The one-element array lets the lambda hand the intent it found out of the wait.
		Host.waitFor("an activity start", () -> (next[0] = Host.nextIntent()) != null);
		try {
			// Like Host.launch, but it returns the controller with window focus given, so callers
			// can drive the activity's lifecycle further.
			return Robolectric.buildActivity((Class<Activity>) Class.forName(next[0].getComponent().getClassName()), next[0])
					.setup().windowFocusChanged(true);
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}
}
