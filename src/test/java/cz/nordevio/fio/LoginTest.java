package cz.nordevio.fio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.view.KeyEvent;
import android.widget.CheckBox;
import android.widget.TextView;

import cz.nordevio.fio.api.AppData;
import cz.tordara.android.smartbroker.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	@Test
	public void loginShowsThePrivateItemsAndLogoutLeadsBackToTheLoginDialog() {
		Host.startApp();
		Host.waitFor("the markets", () -> Host.current() instanceof MarketsActivity);
		Activity menu = openMenu();
		LoginActivity login = loginDialog(menu);
		((CheckBox) login.findViewById(R.id.rememberMeCheckbox)).setChecked(true);
		submit(login, "novak", "Heslo123");
		Host.waitFor("the login", login::isFinishing);

		Activity open = menu;
		Host.waitFor("the private items", () -> text(open).contains("Hlásiče") && text(open).contains("Moje zprávy")
				&& text(open).contains("Fio Servis"));
		assertNotNull(AppData.getToken());
		assertNotNull(shadowOf(AppData.localService).getLastForegroundNotification());
		Host.click(menu.getWindow().getDecorView(), "Moje zprávy");
		closeMenu();
		Host.waitFor("the messages", () -> Host.current() instanceof MessageListActivity
				&& text(Host.current()).contains("Měsíční výpis z účtu"));

		menu = openMenu();
		Host.click(menu.getWindow().getDecorView(), "Odhlásit se");
		Host.waitFor("the logout", () -> text(ShadowDialog.getLatestDialog()).contains("Odhlášení proběhlo úspěšně."));
		assertNull(AppData.getToken());
		assertFalse(AppData.isUserLogged());
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok_button).performClick();
		closeMenu();
		Host.waitFor("the login dialog", () -> text(ShadowDialog.getLatestDialog()).contains(
				"Tato část aplikace je dostupná jen po přihlášení."));
		assertFalse(text(ShadowDialog.getLatestDialog()), text(ShadowDialog.getLatestDialog()).contains("odhlášen"));
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive_button).performClick();
		login = Host.launchNext();
		assertEquals("novak", ((TextView) login.findViewById(R.id.loginUserName)).getText().toString());
		assertEquals("", ((TextView) login.findViewById(R.id.loginPassword)).getText().toString());
	}

	@Test
	public void wrongPasswordAndEmptyFieldShowOnlyTheLoginMessage() {
		Host.startApp();
		Host.waitFor("the markets", () -> Host.current() instanceof MarketsActivity);
		LoginActivity login = loginDialog(openMenu());
		assertEquals("Nesprávné uživatelské jméno nebo heslo.", messages(login, "novak", "heslo123"));
		assertEquals("Zadejte uživatelské jméno a heslo.", messages(login, "novak", ""));
		assertFalse(login.isFinishing());
		assertFalse(AppData.isUserLogged());
	}

	/** Sends the login form and returns the texts of the message dialogs it brought up. */
	private static String messages(LoginActivity login, String user, String password) {
		int before = ShadowDialog.getShownDialogs().size();
		submit(login, user, password);
		Host.waitFor("the message", () -> text(ShadowDialog.getLatestDialog()).length() > 0
				&& ShadowDialog.getShownDialogs().size() > before + 1);
		StringBuilder sb = new StringBuilder();
		for (Dialog d : ShadowDialog.getShownDialogs().subList(before, ShadowDialog.getShownDialogs().size())) {
			if (d.findViewById(R.id.dialog_ok_button) != null) {
				sb.append(sb.length() > 0 ? " / " : "").append(((TextView) d.findViewById(R.id.dialog_text_tv)).getText());
				d.dismiss();
			}
		}
		return sb.toString();
	}

	private static LoginActivity loginDialog(Activity menu) {
		Host.click(menu.getWindow().getDecorView(), "Přihlásit se");
		return Host.launchNext();
	}

	private static void submit(LoginActivity login, String user, String password) {
		((TextView) login.findViewById(R.id.loginUserName)).setText(user);
		((TextView) login.findViewById(R.id.loginPassword)).setText(password);
		Host.click(login.getWindow().getDecorView(), "Přihlásit");
	}

	/** The menu opens over the tabs, which pause meanwhile, as under a dialog-style activity. */
	private static Activity openMenu() {
		new Instrumentation().callActivityOnPause(TabsActivity.tabsActivity);
		Host.key(KeyEvent.KEYCODE_MENU);
		return Host.launchNext();
	}

	private static void closeMenu() {
		new Instrumentation().callActivityOnResume(TabsActivity.tabsActivity);
		Host.settle();
	}

	private static String text(Activity a) {
		return Host.texts(a.getWindow().getDecorView());
	}

	private static String text(Dialog d) {
		return d == null ? "" : Host.texts(d.getWindow().getDecorView());
	}
}
