/*
 * Robolectric tests that open the calculator from the app's menu, fill in its margin page and its
 * trade page, and compare the result screen's text with fixed expected figures. calculator()
 * starts the app and waits until the calculator is current. Each test first clicks confirm with
 * one required field empty, and expects a toast and no started intent. It then fills that field
 * and waits for the result activity. Host waits, clicks and reads the text of the current screen,
 * and frames() advances the main looper so spinner selections are reported.
 */
package cz.nordevio.fio;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.widget.Spinner;
import android.widget.TextView;

import cz.tordara.android.smartbroker.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CalculatorTest {

	@Test
	public void marginCalculatorComputesFromTheValuesEntered() {
		Activity calc = calculator();
		Host.waitFor("the margin form", () -> Host.screen().contains("Maržový obchod | Trh | Česká republika | Tarif"));
		calc.findViewById(R.id.calc_margin_tarif_pasive_radio).performClick();
		Host.settle();
		((TextView) calc.findViewById(R.id.calc_margin_loan_edit)).setText("");
		calc.findViewById(R.id.calc_confirm_button).performClick();
		assertEquals("Zadejte výši úvěru.", ShadowToast.getTextOfLatestToast());
		// A null intent means that no result activity was started by the rejected confirm.
		assertEquals(null, Host.nextIntent());

		((TextView) calc.findViewById(R.id.calc_margin_loan_edit)).setText("200000");
		((TextView) calc.findViewById(R.id.calc_margin_amount_days_edit)).setText("60");
		((TextView) calc.findViewById(R.id.calc_margin_expected_yields_edit)).setText("10");
		calc.findViewById(R.id.calc_confirm_button).performClick();
		Host.waitFor("the margin result", () -> Host.current() instanceof CalculatorResponseActivity
				&& Host.screen().contains("Poznámka"));
		// Worked figures: 200 000 × 8,9 % × 60 / 360 = 2 966,67 CZK of interest; with an own stake
		// equal to the loan (400 000 in all), (40 000 − 2 966,67) / 200 000 = 18,52 %.
		assertEquals("CalculatorResponseActivity: Kalkulačka | Maržový obchod | Očekávaný čistý výnos | 18,52 %"
				+ " | Celková investice | 400 000,00 CZK | Minimální ručení | 60 000,00 CZK | Náklady na úvěr | 2 966,67 CZK"
				+ " | Poznámka | Výpočet je orientační. Úroková sazba 8,9 % p. a., úroky se počítají za 60 dní."
				+ " | Odeslat e-mailem", Host.screen());
	}

	@Test
	public void tradeCalculatorComputesFromTheValuesEntered() {
		Activity calc = calculator();
		((ViewPager) calc.findViewById(R.id.viewPagerCalc)).setCurrentItem(1);
		// the page's own load may end after the one that the margin page chains, and draws the form again
		Host.waitFor("the trade form", () -> Host.screen().contains("Poplatky za obchod | Trh | RM-SYSTÉM | Spread") && !loading());
		// Lays out the form first, so that the spinner reports the selection made next.
		frames();
		((Spinner) calc.findViewById(R.id.calc_trade_combobox_markets)).setSelection(2);
		frames();
		Host.waitFor("the SPAD form", () -> Host.screen().contains("BCPP – SPAD | Cena za kus | Počet kusů | Tvůrce trhu"));
		calc.findViewById(R.id.calc_market_maker_checkbox).performClick();
		((TextView) calc.findViewById(R.id.calc_trade_amount_sec_edit)).setText("100");
		calc.findViewById(R.id.calc_trade_confirm_button).performClick();
		assertEquals("Zadejte cenu.", ShadowToast.getTextOfLatestToast());
		assertEquals(null, Host.nextIntent());

		((TextView) calc.findViewById(R.id.calc_trade_price_edit)).setText("500");
		calc.findViewById(R.id.calc_trade_confirm_button).performClick();
		Host.waitFor("the trade result", () -> Host.current() instanceof CalculatorResponseActivity
				&& Host.screen().contains("Poznámka"));
		// Worked figures: 100 × 500 = 50 000 CZK, and 0,19 % of it is 95 (above the minimum of
		// 40). The market maker box halves this to 47,50, which is 0,095 % and shows rounded as
		// 0,10 %. Buying adds the fee to the volume and selling subtracts it.
		assertEquals("CalculatorResponseActivity: Kalkulačka | Poplatky za obchod | Poplatek | 47,50 CZK / 0,10 %"
				+ " | Objem obchodu | 50 000,00 CZK | Potřebné peníze na nákup | 50 047,50 CZK | Peníze z prodeje | 49 952,50 CZK"
				+ " | Poznámka | Poplatek podle ceníku pro zvolený trh: 0,19 % z objemu, nejméně 40. | Odeslat e-mailem",
				Host.screen());
	}

	/** Whether a task's progress dialog still shows. */
	private static boolean loading() {
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d instanceof ProgressDialog && d.isShowing()) {
				return true;
			}
		}
		return false;
	}

	/** Lets the clock run on, so that the views are laid out (a spinner reports its selection then). */
	private static void frames() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	private static Activity calculator() {
		// as on a device, a spinner reports a selection after its layout, to the listener set by then
		System.setProperty("robolectric.useRealSpinnerSelection", "true");
		Host.startApp();
		Host.key(KeyEvent.KEYCODE_MENU);
		Activity menu = Host.launchNext();
		Host.click(menu.getWindow().getDecorView(), "Kalkulačka");
		Host.waitFor("the calculator", () -> Host.current() instanceof CalculatorBaseFragment);
		return Host.current();
	}
}
