/*
 * Robolectric tests of logging in and out through the menu's login window. The first test logs in
 * with remember-me checked, opens a private screen, and logs out. It then checks that the
 * login-required dialog leads to a login window that has the user name filled in and the password
 * empty. The second test checks that a wrong password and an empty field each bring up exactly one
 * message dialog and leave the user logged out. Both tests start from startApp's reset state.
 */
package cz.nordevio.fio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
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
		LoginActivity login = Host.loginDialog();
		// The menu stays open after a login made this way, unlike with Host.login, so it is kept
		// to read its items later.
		Activity menu = MenuActivity.getInstance();
		((CheckBox) login.findViewById(R.id.rememberMeCheckbox)).setChecked(true);
		Host.submit(login, "novak", "Heslo123");
		Host.waitFor("the login", login::isFinishing);

		// These three items are expected only after a successful login.
		Host.waitFor("the private items", () -> Host.text(menu).contains("Hlásiče") && Host.text(menu).contains("Moje zprávy")
				&& Host.text(menu).contains("Fio Servis"));
		assertNotNull(AppData.getToken());
		// A foreground notification on the bound service shows that it went to the foreground once
		// the user logged in.
		assertNotNull(shadowOf(AppData.localService).getLastForegroundNotification());
		Host.click(menu.getWindow().getDecorView(), "Moje zprávy");
		// The private screen is reached only once the menu closes and the tabs resume.
		Host.closeMenu();
		Host.waitFor("the messages", () -> Host.current() instanceof MessageListActivity
				&& Host.text(Host.current()).contains("Měsíční výpis z účtu"));

		// openMenu pauses the tabs first, as a dialog-style window over them would.
		Host.click(Host.openMenu().getWindow().getDecorView(), "Odhlásit se");
		// The logout result comes as a Dialog, not an activity, so it is read with dialogText.
		Host.waitFor("the logout", () -> Host.dialogText().contains("Odhlášení proběhlo úspěšně."));
		assertNull(AppData.getToken());
		assertFalse(AppData.isUserLogged());
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok_button).performClick();
		// After the menu closes, the current screen is private, so resuming it asks the user to
		// log in.
		Host.closeMenu();
		Host.waitFor("the login dialog", () -> Host.dialogText().contains("Tato část aplikace je dostupná jen po přihlášení."));
		// This dialog must only ask for a login and not mention the logout.
		assertFalse(Host.dialogText(), Host.dialogText().contains("odhlášen"));
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive_button).performClick();
		login = Host.launchNext();
		assertEquals("novak", ((TextView) login.findViewById(R.id.loginUserName)).getText().toString());
		// Only the user name is remembered; the password field comes back empty.
		assertEquals("", ((TextView) login.findViewById(R.id.loginPassword)).getText().toString());
	}

	@Test
	public void wrongPasswordAndEmptyFieldShowOnlyTheLoginMessage() {
		Host.startApp();
		Host.waitFor("the markets", () -> Host.current() instanceof MarketsActivity);
		LoginActivity login = Host.loginDialog();
		// Passwords are case-sensitive: "heslo123" is rejected for the user whose password is
		// "Heslo123".
		assertEquals("Nesprávné uživatelské jméno nebo heslo.", messages(login, "novak", "heslo123"));
		assertEquals("Zadejte uživatelské jméno a heslo.", messages(login, "novak", ""));
		assertFalse(login.isFinishing());
		assertFalse(AppData.isUserLogged());
	}

	/** Sends the login form and returns the texts of the message dialogs it brought up. */
	private static String messages(LoginActivity login, String user, String password) {
		// Counting the dialogs beforehand lets the helper read only those shown by this submit.
		int before = ShadowDialog.getShownDialogs().size();
		Host.submit(login, user, password);
		// The wait needs a showing dialog with text, and at least two dialogs shown since the
		// submit.
		Host.waitFor("the message", () -> Host.dialogText().length() > 0
				&& ShadowDialog.getShownDialogs().size() > before + 1);
		StringBuilder sb = new StringBuilder();
		for (Dialog d : ShadowDialog.getShownDialogs().subList(before, ShadowDialog.getShownDialogs().size())) {
			// Only dialogs that have an OK button count as messages; any others shown by the
			// submit are skipped.
			if (d.findViewById(R.id.dialog_ok_button) != null) {
				// Messages are joined with " / ", so an extra message would make the callers'
				// equality checks fail.
				sb.append(sb.length() > 0 ? " / " : "").append(((TextView) d.findViewById(R.id.dialog_text_tv)).getText());
				// Dismissing the dialog stops the next call's wait from being met by a message
				// left over from this one.
				d.dismiss();
			}
		}
		return sb.toString();
	}
}
