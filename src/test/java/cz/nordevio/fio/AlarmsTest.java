package cz.nordevio.fio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import cz.nordevio.fio.api.AppData;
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
		Host.waitFor("the active rate alarms", () -> Host.find(alarms.getWindow().getDecorView(), "CEZ") != null);
		assertNull(Host.texts(alarms.getWindow().getDecorView()), Host.find(alarms.getWindow().getDecorView(), "AAPL"));

		Activity add = titleButton(alarms, 1);
		Host.waitFor("the alarm form", () -> ((TextView) add.findViewById(R.id.alarms_add_message)).length() > 0);
		((TextView) add.findViewById(R.id.search_edit_text)).setText("TABAK");
		add.findViewById(R.id.alarms_confirm_button).performClick();
		assertEquals("Není zadaná hodnota hlásiče!", ShadowToast.getTextOfLatestToast());
		assertNull(Host.nextIntent());

		((TextView) add.findViewById(R.id.alarms_value_edit)).setText("14000");
		add.findViewById(R.id.alarms_confirm_button).performClick();
		Activity dialog = Host.launchNext();
		Host.waitFor("the alarm added", () -> Host.find(dialog.getWindow().getDecorView(), "Hlásič byl úspěšně přidán!") != null);
		Host.click(dialog.getWindow().getDecorView(), "Ok");
		resume(add);
		assertTrue(add.isFinishing());
		resume(TabsActivity.tabsActivity);
		Host.waitFor("the new alarm in the list", () -> Host.find(alarms.getWindow().getDecorView(), "TABAK") != null);
		Host.click(alarms.getWindow().getDecorView(), "TABAK");
		Activity detail = Host.current();
		String texts = Host.texts(detail.getWindow().getDecorView());
		assertTrue(texts, texts.contains("Hlídaná hodnota kurzu | 14 000") && texts.contains("aktivní"));

		Activity cancel = titleButton(detail, 0);
		Host.waitFor("the alarm cancelled", () -> Host.find(cancel.getWindow().getDecorView(), "Hlásič byl úspěšně zrušen!") != null);
		Host.click(cancel.getWindow().getDecorView(), "OK");
		resume(detail);
		texts = Host.texts(detail.getWindow().getDecorView());
		assertTrue(texts, texts.contains("Stav hlásiče | zrušený"));
		detail.onBackPressed();
		Host.settle();
		assertEquals(alarms, Host.current());
		Host.waitFor("the cancelled alarm gone from the active ones",
				() -> Host.find(alarms.getWindow().getDecorView(), "TABAK") == null);
	}

	@Test
	public void tradeAlarmIsAddedToAnOrderAndShown() {
		Activity alarms = openAlarms(1);
		Host.waitFor("the trade alarms", () -> Host.find(alarms.getWindow().getDecorView(), "5026") != null);

		Activity add = titleButton(alarms, 1);
		Host.waitFor("the alarm form", () -> ((TextView) add.findViewById(R.id.alarms_add_message)).length() > 0);
		((Spinner) add.findViewById(R.id.alarms_orders_markets_combobox)).setSelection(1);
		add.findViewById(R.id.alarms_confirm_button).performClick();
		Activity dialog = Host.launchNext();
		Host.waitFor("the alarm added", () -> Host.find(dialog.getWindow().getDecorView(), "Hlásič byl úspěšně přidán!") != null);
		Host.click(dialog.getWindow().getDecorView(), "Ok");
		resume(add);
		assertTrue(add.isFinishing());
		resume(TabsActivity.tabsActivity);
		Host.waitFor("the new alarm in the list", () -> Host.find(alarms.getWindow().getDecorView(), "5027") != null);
		Host.click(alarms.getWindow().getDecorView(), "5027");
		String texts = Host.texts(Host.current().getWindow().getDecorView());
		assertTrue(texts, texts.contains("ID pokynu | 5027") && texts.contains("aktivní"));
	}

	/** Starts the app, logs novak in through the menu and opens the alarms page (0 rate, 1 trade). */
	private static Activity openAlarms(int page) {
		// A new start is a new process: the previous test's service and its login are gone.
		AppData.localService = null;
		LocalService.userLogged = false;
		Host.startApp();
		Host.waitFor("the markets", () -> Host.current() instanceof MarketsActivity);
		Host.key(KeyEvent.KEYCODE_MENU);
		Host.click(Host.launchNext().getWindow().getDecorView(), "Přihlásit se");
		Activity login = Host.launchNext();
		((TextView) login.findViewById(R.id.loginUserName)).setText("novak");
		((TextView) login.findViewById(R.id.loginPassword)).setText("Heslo123");
		Host.click(login.getWindow().getDecorView(), "Přihlásit");
		Host.waitFor("the login", () -> AppData.isUserLogged());
		Host.key(KeyEvent.KEYCODE_MENU);
		Host.click(Host.launchNext().getWindow().getDecorView(), "Hlásiče");
		Host.waitFor("the alarms", () -> Host.current() instanceof AlarmsBaseFragment);
		Activity alarms = Host.current();
		((ViewPager) alarms.findViewById(R.id.viewPagerAlarms)).setCurrentItem(page);
		Host.settle();
		return alarms;
	}

	/** The host resumes a screen when the dialog over it closes. */
	private static void resume(Activity a) {
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(a);
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(a);
		Host.settle();
	}

	/** Clicks a title bar button (counted from the left of the right side) and starts what it asks for, if anything. */
	private static Activity titleButton(Activity a, int index) {
		ViewGroup right = (ViewGroup) a.findViewById(R.id.title_bar_right_area);
		right.getChildAt(index).findViewById(R.id.title_bar_button_clickable_area).performClick();
		Host.settle();
		Intent next = Host.nextIntent();
		return next == null ? null : Host.launch(next);
	}
}
