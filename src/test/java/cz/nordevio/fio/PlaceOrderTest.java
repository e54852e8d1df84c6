/*
 * Places buy orders through the form reached from a security's detail, then checks what the orders
 * list and order detail show. openOrderForm starts the app, logs in, goes from the markets to the
 * "Praha" list and the security's detail, then presses Nákup. confirm clicks a button and returns
 * the screen it starts through Host.launchNext, and that is how each form and validation screen is
 * opened here. The tests cover a plain order, a refused one followed by a PIN prompt for the
 * second user, and a direct order whose validity dates are picked in a DatePicker dialog and read
 * back on the detail.
 */
package cz.nordevio.fio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;

import cz.tordara.android.smartbroker.R;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PlaceOrderTest {

	@Test
	public void orderWithAmountAndPriceIsSentConfirmedAndListed() {
		Activity form = openOrderForm("novak", "Heslo123", "ČEZ");
		type(form, R.id.order_buying_amount_edittext, "7");
		// The price is typed with a comma decimal; worked example: amount 7 at 1015,5 shows in the
		// list as "1 015,50", with a space between thousands and two decimals.
		type(form, R.id.order_buying_price_edittext, "1015,5");
		Activity validation = confirm(form, "Potvrdit");
		// An OK button appearing on the validation screen marks the order as executed.
		Host.waitFor("the execution", () -> Host.find(validation.getWindow().getDecorView(), "OK") != null);
		assertTrue(Host.text(validation).contains("Pokyn byl úspěšně odeslán"));
		Host.click(validation.getWindow().getDecorView(), "OK");

		// The new order is expected as the first row of the orders list.
		String row = Host.texts(ordersList().getChildAt(0));
		assertEquals("CEZ | 7 | 1 015,50", row);
	}

	@Test
	public void emptyAmountIsRefusedAndThePinIsAskedBeforeSending() {
		Activity form = openOrderForm("petra", "Demo2468", "ČEZ");
		// With no amount typed, the validation screen lists the errors and has no confirm button,
		// so it is finished by hand.
		Activity refused = confirm(form, "Potvrdit");
		Host.waitFor("the validation", () -> Host.text(refused).contains("Chyby:"));
		String texts = Host.text(refused);
		assertTrue(texts, texts.contains("Pokyn se nepodařilo schválit!") && texts.contains("Není zadáno množství."));
		assertNull("nothing can be sent", Host.find(refused.getWindow().getDecorView(), "Potvrdit"));
		refused.finish();

		// Once an amount is given, this user gets the PIN layout made visible on the validation
		// screen before anything is sent.
		type(form, R.id.order_buying_amount_edittext, "3");
		Activity validation = confirm(form, "Potvrdit");
		Host.waitFor("the PIN", () -> validation.findViewById(R.id.ord_validation_pin_layout).getVisibility() == View.VISIBLE);
		type(validation, R.id.ord_validation_pin_edit, "2468");
		Host.click(validation.getWindow().getDecorView(), "Potvrdit");
		Host.waitFor("the execution", () -> Host.text(validation).contains("Pokyn byl úspěšně odeslán"));
	}

	@Test
	public void directOrderArrivesWithItsValidityDates() {
		Activity form = openOrderForm("novak", "Heslo123", "Komerční banka");
		Activity direct = confirm(form, "Přímý pokyn");
		Host.waitFor("the direct form", () -> Host.find(direct.getWindow().getDecorView(), "Potvrdit") != null);
		type(direct, R.id.order_direct_amount_edittext, "5");
		type(direct, R.id.order_direct_protistrana_edit, "Alfa Invest s.r.o.");
		type(direct, R.id.order_direct_ico_protistrany_edit, "12345678");
		// The dates are set relative to today, 2 and 20 days ahead, so the range is in the future
		// whenever the test runs.
		LocalDate from = LocalDate.now().plusDays(2), to = LocalDate.now().plusDays(20);
		pickDate(direct, R.id.order_direct_validity_from_edit, from);
		pickDate(direct, R.id.order_direct_validity_to_edit, to);
		Activity validation = confirm(direct, "Potvrdit");
		Host.waitFor("the execution", () -> Host.text(validation).contains("Pokyn byl úspěšně odeslán"));

		Host.click(ordersList().getChildAt(0), "KOMB");
		Host.waitFor("the order detail", () -> Host.screen().contains("Platnost do"));
		String detail = Host.screen();
		DateTimeFormatter cz = DateTimeFormatter.ofPattern("dd.MM.yyyy");
		// The detail is expected to show both dates as dd.MM.yyyy, with day and month padded to
		// two digits.
		assertTrue(detail, detail.contains("Platnost od | " + cz.format(from)) && detail.contains("Platnost do | " + cz.format(to)));
	}

	/** Logs the user in through the menu, opens the security's detail from the Trhy tab and presses Nákup. */
	private static Activity openOrderForm(String user, String password, String security) {
		Host.startApp();
		Host.waitFor("the markets", () -> Host.current() instanceof MarketsActivity
				&& Host.find(Host.current().getWindow().getDecorView(), "Praha") != null);
		Host.login(user, password);

		Host.click(Host.current().getWindow().getDecorView(), "Praha");
		Host.waitFor("the Praha securities", () -> Host.current() instanceof SecuritiesActivity
				&& Host.find(Host.current().getWindow().getDecorView(), security) != null);
		Host.click(Host.current().getWindow().getDecorView(), security);
		Host.waitFor("the detail", () -> Host.current() instanceof SecuritiesDetailActivity
				&& Host.find(Host.current().getWindow().getDecorView(), "Nákup") != null);
		Activity form = confirm(Host.current(), "Nákup");
		Host.waitFor("the order form", () -> Host.find(form.getWindow().getDecorView(), "Potvrdit") != null);
		return form;
	}

	/** Clicks the button and starts the screen it asks for. */
	private static Activity confirm(Activity a, String button) {
		Host.click(a.getWindow().getDecorView(), button);
		// Returns the activity started by the click, not the one clicked.
		return Host.launchNext();
	}

	private static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	/** Taps a date field and sets the date in the dialog it opens. */
	private static void pickDate(Activity a, int id, LocalDate date) {
		a.findViewById(id).performClick();
		// The click on the field opens the dialog, taken as the latest one; DatePicker counts
		// months from 0 while LocalDate counts from 1, so a month value of 3 is passed as 2.
		Dialog dialog = ShadowDialog.getLatestDialog();
		((DatePicker) dialog.findViewById(R.id.DatePicker)).updateDate(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
		// Nastavit applies the chosen date to the field.
		Host.click(dialog.getWindow().getDecorView(), "Nastavit");
	}

	/** Opens the orders page of the Pokyny tab and returns its list once it shows orders. */
	private static ListView ordersList() {
		// The tab at index 16 is expected to open OrderTradesActivity, as the next wait checks.
		TabsActivity.tabsActivity.getTabWidget().getChildTabViewAt(16).performClick();
		Host.waitFor("the Pokyny tab", () -> Host.current() instanceof OrderTradesActivity);
		((ViewPager) Host.current().findViewById(R.id.viewPager)).setCurrentItem(0);
		// The wait is on child views, not the adapter, so that getChildAt(0) on the returned list
		// gives a row that is actually laid out.
		Host.waitFor("the orders", () -> ((ListView) Host.current().findViewById(R.id.order_listView)).getChildCount() > 0);
		return (ListView) Host.current().findViewById(R.id.order_listView);
	}
}
