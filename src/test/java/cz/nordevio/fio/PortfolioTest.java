/*
 * Drives the Portfolio tab under Robolectric against the test server's seeded users. Each test
 * logs in through openPortfolio, which switches the tab's pager to page 0 (securities), 1 (money)
 * or 2 (loans), and then checks the screen text, whose items the assertions expect joined by " |
 * ". Choices made in dialog-style activities over the tabs run inside covered(), which pauses the
 * tabs activity before the block and resumes it after. The transfer tests open the form through
 * transferForm, and one then reads the transfer the server recorded to check what the app actually
 * sent.
 */
package cz.nordevio.fio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import cz.tordara.android.smartbroker.R;

import java.time.LocalDate;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PortfolioTest {

	@Test
	public void portfolioShowsTheSecuritiesWithTheirValuesAndOpensADetail() {
		// Page 0 lists the securities. Passing the screen text as the assertion message prints
		// what was shown when the check fails.
		Activity base = openPortfolio("novak", "Heslo123", 0);
		assertTrue(Host.text(base), Host.text(base).contains("Ticker | Množství | Cena | CEZ | 50 | 1 020,00"));
		// Tapping the "Množství" (quantity) column header opens a chooser activity, and picking
		// "current value of the position" swaps that column to value.
		covered(() -> {
			Host.click(base.getWindow().getDecorView(), "Množství");
			Activity choice = Host.launchNext();
			Host.click(choice.getWindow().getDecorView(), "Aktuální hodnota dané pozice");
			Host.click(choice.getWindow().getDecorView(), "Zavřít");
		});
		// The value is quantity times price: 50 × 1 020,00 = 51 000,00 for CEZ, shown with a space
		// as the thousands separator and a comma as the decimal mark.
		Host.waitFor("the values", () -> Host.text(base).contains("Ticker | Hodnota | Cena")
				&& Host.text(base).contains("CEZ | 51 000,00 | 1 020,00"));
		// Replaces the price column with the percentage change and sorts it descending
		// ("Sestupně"), so the rows below run from +1,38 down to -0,47.
		covered(() -> {
			Host.click(base.getWindow().getDecorView(), "Cena");
			Activity choice = Host.launchNext();
			Host.click(choice.getWindow().getDecorView(), "Změna v %");
			Host.click(choice.getWindow().getDecorView(), "Sestupně");
			Host.click(choice.getWindow().getDecorView(), "Zavřít");
		});
		// sorted down by the signed change
		Host.waitFor("the changes", () -> Host.text(base).contains("Ticker | Hodnota | Změna % | SAP | 704,80 | 1,38"
				+ " | CEZ | 51 000,00 | 1,24 | AAPL | 1 892,50 | 0,72 | SIE | 892,50 | 0,62 | MONET | 51 360,00 | 0,47"
				+ " | KOMB | 25 350,00 | -0,47"));
		// Tapping a row's ticker opens that security's detail, which shows its name, ticker and
		// price.
		Host.click(base.getWindow().getDecorView(), "CEZ");
		Host.waitFor("the security detail", () -> Host.current() instanceof SecuritiesDetailActivity
				&& Host.text(Host.current()).contains("ČEZ (CEZ) | 1 020,00"));
	}

	@Test
	public void moneyBalancesAndACurrencyDetail() {
		// Page 1 lists one row per currency. For CZK these are two different amounts, 244 406,00
		// and 254 300,00, while for EUR both columns show 3 210,50.
		Activity base = openPortfolio("novak", "Heslo123", 1);
		assertTrue(Host.text(base), Host.text(base).contains("CZK | 244 406,00 | 254 300,00 | EUR | 3 210,50 | 3 210,50"));
		Host.click(base.getWindow().getDecorView(), "EUR");
		Host.waitFor("the currency detail", () -> Host.current() instanceof MoneyDetailActivity
				&& Host.text(Host.current()).contains("Měna | EUR | Celkový stav | 3 210,50"));
	}

	@Test
	public void loansAndALoanDetail() {
		// Page 2 lists the loans, with the drawn amount, the limit and a percentage for each.
		Activity base = openPortfolio("novak", "Heslo123", 2);
		assertTrue(Host.text(base), Host.text(base).contains("Maržový úvěr | 25 000,00 | 100 000,00 | 45,50"));
		Host.click(base.getWindow().getDecorView(), "Maržový úvěr");
		Host.waitFor("the loan detail", () -> Host.current() instanceof LoanDetailActivity
				&& Host.text(Host.current()).contains("Poskytovatel úvěru | Nordevio banka, a.s. | Měna úvěru | CZK"));
	}

	@Test
	public void transferOnAChosenDateIsValidatedAndExecutedWithThePin() {
		// Logs in as a different seeded user, the one the later PIN step ("2468") belongs to.
		Activity base = openPortfolio("petra", "Demo2468", 1);
		// Three days ahead keeps the chosen date from falling in the past.
		LocalDate day = LocalDate.now().plusDays(3);
		covered(() -> {
			Activity form = transferForm(base);
			((TextView) form.findViewById(R.id.trn_ammount)).setText("1000");
			form.findViewById(R.id.trn_date).performClick();
			DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
			// DatePickerDialog counts months from 0, so the ISO month value is lowered by one.
			picker.updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
			picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			// Lets the picker's result reach the form before it is sent.
			Host.settle();
			Host.click(form.getWindow().getDecorView(), "Odeslat");
			Activity validation = Host.launchNext();
			// The PIN row is shown only when the confirmation step asks for one, so the test waits
			// for it before typing.
			Host.waitFor("the PIN field", () -> validation.findViewById(R.id.trn_validation_pin_layout).getVisibility() == View.VISIBLE);
			((TextView) validation.findViewById(R.id.trn_validation_pin_edit)).setText("2468");
			validation.findViewById(R.id.trn_validation_confirm_button).performClick();
			// "Pokyn byl úspěšně odeslán" is the success message: the order was sent.
			Host.waitFor("the execution", () -> Host.text(validation).contains("Pokyn byl úspěšně odeslán"));
			Host.click(validation.getWindow().getDecorView(), "OK");
		});
		// The newest recorded transfer is the last in the list. If nothing was recorded, get(-1)
		// throws.
		JSONObject sent = Host.server.moneyTransfers.get(Host.server.moneyTransfers.size() - 1);
		// The date chosen in the picker must reach the server as the transfer's validFrom, in ISO
		// form.
		assertEquals(day.toString(), sent.optString("validFrom"));
		assertEquals("1234567890/0100", sent.optString("account"));
		// The money page must show the balance lowered by the 1000 sent.
		Host.waitFor("the lowered balance", () -> Host.text(base).contains("CZK | 93 100,00 | 99 000,00"));
	}

	@Test
	public void transferWithoutARegisteredAccountGetsTheMessage() throws Exception {
		Activity base = openPortfolio("novak", "Heslo123", 1);
		// Edits the seeded user's live data, so the form loads with no target accounts.
		JSONObject novak = Host.seedUser("novak");
		JSONArray accounts = novak.getJSONArray("bankAccounts");
		novak.put("bankAccounts", new JSONArray());
		// The finally block puts the accounts back even when the assertion fails.
		try {
			covered(() -> {
				transferForm(base);
				// The form answers with a dialog saying no target bank accounts are available,
				// instead of its spinner data.
				assertTrue(Host.dialogText(), Host.dialogText().contains("Nejsou k dispozici žádné cílové bankovní účty."));
			});
		} finally {
			novak.put("bankAccounts", accounts);
		}
	}

	/** Starts the app, logs the user in through the menu and opens the given page of the Portfolio tab. */
	private static Activity openPortfolio(String user, String password, int page) {
		TabsActivity tabs = Host.startApp();
		Host.waitFor("the markets", () -> Host.current() instanceof MarketsActivity);
		Host.login(user, password);
		// Clicks the Portfolio tab by its index in the tab widget.
		tabs.getTabWidget().getChildTabViewAt(17).performClick();
		Host.waitFor("the Portfolio tab", () -> Host.current() instanceof PortfolioMoneyBaseFragment);
		Activity base = Host.current();
		((ViewPager) base.findViewById(R.id.viewPager)).setCurrentItem(page);
		String[] shown = { "CEZ", "CZK", "Maržový úvěr" };
		// Waits for text that only the chosen page shows, so the caller sees that page's data
		// loaded.
		Host.waitFor("page " + page, () -> Host.text(base).contains(shown[page]));
		return base;
	}

	/** Opens the transfer form from the money page's title bar and waits for its data. */
	private static Activity transferForm(Activity base) {
		// Presses the money page's title-bar button that opens the transfer form.
		Host.titleButton(base, 2);
		Activity form = Host.launchNext();
		// Returns once either the account spinner has its adapter or an error dialog starting with
		// "Chyba" (error) appears. This lets the test for the case with no accounts get its form
		// back too.
		Host.waitFor("the transfer form", () -> ((Spinner) form.findViewById(R.id.trn_account)).getAdapter() != null
				|| Host.dialogText().startsWith("Chyba"));
		return form;
	}

	/** Runs what happens in a dialog-style activity over the tabs: the tabs pause meanwhile and resume after. */
	private static void covered(Runnable r) {
		// The pause comes before the block and the resume after it, matching a real activity shown
		// over the tabs. Settling afterwards lets the tabs refresh before the next check.
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(TabsActivity.tabsActivity);
		r.run();
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(TabsActivity.tabsActivity);
		Host.settle();
	}
}
