/*
 * Robolectric UI tests for alarms, run through the Host helpers against the broker server that
 * Host starts. One test adds a rate alarm, checks how bad input is rejected, then opens the alarm
 * and cancels it. The other test adds a trade alarm to an order that already has one. Both use
 * openAlarms, which starts the app fresh, logs in and selects a page of the alarms pager.
 */
package cz.nordevio.fio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.widget.Spinner;
import android.widget.TextView;

import cz.tordara.android.smartbroker.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AlarmsTest {

	@Test
	public void rateAlarmIsAddedShownAndCancelled() {
		Activity alarms = openAlarms(0);
		// The list loads in the background, so the test polls for it. Host.text serves as the
		// assert message, so a failure prints the whole screen.
		Host.waitFor("the active rate alarms", () -> Host.find(alarms.getWindow().getDecorView(), "CEZ") != null);
		assertNull(Host.text(alarms), Host.find(alarms.getWindow().getDecorView(), "AAPL"));

		// The button at index 1 opens the add form. The app only asks for that activity, so
		// launchNext has to start it.
		Host.titleButton(alarms, 1);
		Activity add = Host.launchNext();
		// A filled message view marks that the form has finished loading its data.
		Host.waitFor("the alarm form", () -> ((TextView) add.findViewById(R.id.alarms_add_message)).length() > 0);
		((TextView) add.findViewById(R.id.search_edit_text)).setText("TABAK");
		add.findViewById(R.id.alarms_confirm_button).performClick();
		assertEquals("Není zadaná hodnota hlásiče!", ShadowToast.getTextOfLatestToast());
		// A rejected form only shows a toast; no confirmation activity is requested.
		assertNull(Host.nextIntent());
		// a value that is no number, with a dot for thousands: the same message
		((TextView) add.findViewById(R.id.alarms_value_edit)).setText("14.000,50");
		add.findViewById(R.id.alarms_confirm_button).performClick();
		// Only the toast count is checked here: the second toast shows that the value was rejected
		// again.
		assertEquals(2, ShadowToast.shownToastCount());
		assertNull(Host.nextIntent());

		((TextView) add.findViewById(R.id.alarms_value_edit)).setText("14000");
		add.findViewById(R.id.alarms_confirm_button).performClick();
		// The result is reported in a separate dialog-style activity, not in a Dialog.
		Activity dialog = Host.launchNext();
		Host.waitFor("the alarm added", () -> Host.find(dialog.getWindow().getDecorView(), "Hlásič byl úspěšně přidán!") != null);
		Host.click(dialog.getWindow().getDecorView(), "Ok");
		// Closing the dialog activity does not resume the screen under it, so Host.resume replays
		// that. The form then finishes by itself.
		Host.resume(add);
		assertTrue(add.isFinishing());
		// Resuming the tabs is what makes the alarms list reload and show the new alarm.
		Host.resume(TabsActivity.tabsActivity);
		Host.waitFor("the new alarm in the list", () -> Host.find(alarms.getWindow().getDecorView(), "TABAK") != null);
		Host.click(alarms.getWindow().getDecorView(), "TABAK");
		Activity detail = Host.current();
		String texts = Host.text(detail);
		// Host.text joins labels and values with " | ". The value is shown with a space as
		// thousands separator: 14000 becomes "14 000".
		assertTrue(texts, texts.contains("Hlídaná hodnota kurzu | 14 000") && texts.contains("aktivní"));

		Host.titleButton(detail, 0);
		Activity cancel = Host.launchNext();
		Host.waitFor("the alarm cancelled", () -> Host.find(cancel.getWindow().getDecorView(), "Hlásič byl úspěšně zrušen!") != null);
		// Host.click matches text exactly, so this dialog's "OK" differs from the "Ok" of the add
		// dialog.
		Host.click(cancel.getWindow().getDecorView(), "OK");
		Host.resume(detail);
		texts = Host.text(detail);
		assertTrue(texts, texts.contains("Stav hlásiče | zrušený"));
		// Back returns within the same tab group; settle lets the switch run before the current
		// screen is compared.
		detail.onBackPressed();
		Host.settle();
		assertEquals(alarms, Host.current());
		Host.waitFor("the cancelled alarm gone from the active ones",
				() -> Host.find(alarms.getWindow().getDecorView(), "TABAK") == null);
	}

	@Test
	public void tradeAlarmIsAddedToAnOrderAndShown() {
		// Page 1 of the pager holds the trade alarms.
		Activity alarms = openAlarms(1);
		Host.waitFor("the trade alarms", () -> Host.find(alarms.getWindow().getDecorView(), "5026") != null);

		Host.titleButton(alarms, 1);
		Activity add = Host.launchNext();
		Host.waitFor("the alarm form", () -> ((TextView) add.findViewById(R.id.alarms_add_message)).length() > 0);
		// order 5026 has an active alarm already: the warning, confirmed with "Odeslat pokyn", shows once a pass
		((Spinner) add.findViewById(R.id.alarms_orders_markets_combobox)).setSelection(0);
		add.findViewById(R.id.alarms_confirm_button).performClick();
		Activity dialog = Host.launchNext();
		Host.waitFor("the alarm validated", () -> Host.find(dialog.getWindow().getDecorView(), "Odeslat pokyn") != null);
		// The same dialog activity first shows the validation with a send button, then changes in
		// place to the result, so both waits read one activity.
		assertEquals("Hlásič byl úspěšně schválen! | K pokynu 5026 už je nastaven aktivní hlásič. | Odeslat pokyn",
				Host.text(dialog));
		Host.click(dialog.getWindow().getDecorView(), "Odeslat pokyn");
		Host.waitFor("the alarm added", () -> Host.find(dialog.getWindow().getDecorView(), "Hlásič byl úspěšně přidán!") != null);
		assertEquals("Hlásič byl úspěšně přidán! | K pokynu 5026 už je nastaven aktivní hlásič. | Ok", Host.text(dialog));
		Host.click(dialog.getWindow().getDecorView(), "Ok");
		Host.resume(add);
		assertTrue(add.isFinishing());
		Host.resume(TabsActivity.tabsActivity);
		Host.waitFor("the new alarm in the list",
				() -> Host.text(alarms).contains("5026 | aktivní | EMAIL | 5026 | aktivní | EMAIL"));
		// click takes the first visible match, so the detail belongs to whichever alarm row comes
		// first.
		Host.click(alarms.getWindow().getDecorView(), "5026");
		String texts = Host.text(Host.current());
		assertTrue(texts, texts.contains("ID pokynu | 5026") && texts.contains("aktivní"));
	}

	/** Starts the app, logs novak in through the menu and opens the alarms page (0 rate, 1 trade). */
	private static Activity openAlarms(int page) {
		// startApp resets the app's statics and preferences, so every test starts logged out.
		Host.startApp();
		Host.waitFor("the markets", () -> Host.current() instanceof MarketsActivity);
		// Host.login finishes the menu and resumes the tabs; the alarms item only appears once a
		// user is logged in.
		Host.login("novak", "Heslo123");
		Host.key(KeyEvent.KEYCODE_MENU);
		// The MENU key makes the app request the menu activity, which launchNext starts.
		Host.click(Host.launchNext().getWindow().getDecorView(), "Hlásiče");
		Host.waitFor("the alarms", () -> Host.current() instanceof AlarmsBaseFragment);
		Activity alarms = Host.current();
		((ViewPager) alarms.findViewById(R.id.viewPagerAlarms)).setCurrentItem(page);
		// The new page loads its alarms in the background; settle gives it time before the callers
		// wait for rows.
		Host.settle();
		return alarms;
	}
}
