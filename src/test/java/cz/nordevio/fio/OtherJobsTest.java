/*
 * Exercises the menu screens for settings, about, service request, demo account and device
 * registration, and two ways a session ends. The @Before method starts the app for every test and
 * waits until the markets screen lists "Praha", so each test begins logged out on that screen.
 * open and logout go through the activity returned by Host.openMenu and then call Host.closeMenu.
 * Results are checked on screen and in the lists Host.server fills with what it received:
 * serviceRequests, demoAccounts, deviceRegistrations and chartPeriods. imei sets the device id the
 * screens read from TelephonyManager, and the demo account and registration tests expect it back
 * in the data the server receives.
 */
package cz.nordevio.fio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.DialogInterface;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import cz.nordevio.fio.api.AppData;
import cz.tordara.android.smartbroker.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class OtherJobsTest {

	private static final String IMEI = "356938035643809";

	/** The app starts again for each test, logged out. */
	@Before
	public void start() {
		// A TabsActivity left by an earlier test is put through onPause before the app starts
		// again; on the first run the field is null and the step is skipped.
		if (TabsActivity.tabsActivity != null) {
			new Instrumentation().callActivityOnPause(TabsActivity.tabsActivity);
		}
		Host.startApp();
		Host.waitFor("the markets", () -> Host.current() instanceof MarketsActivity
				&& Host.find(Host.current().getWindow().getDecorView(), "Praha") != null);
	}

	@Test
	public void settingsChooseMarketAndChartPeriodAndEraseTheUsername() {
		LoginActivity remembered = Host.loginDialog();
		((CheckBox) remembered.findViewById(R.id.rememberMeCheckbox)).setChecked(true);
		// With remember-me checked the username is kept after login, which is why the settings
		// screen shows it.
		Host.submit(remembered, "novak", "Heslo123");
		Host.waitFor("the login", remembered::isFinishing);
		// The menu opened for the login is finished and closed by hand before settings is opened
		// through open.
		MenuActivity.getInstance().finish();
		Host.closeMenu();
		Activity settings = open("Nastavení", SettingsActivity.class);
		assertTrue(Host.text(settings), Host.text(settings).contains("novak"));
		((Spinner) settings.findViewById(R.id.set_prefered_market_spinner)).setSelection(1);
		((Spinner) settings.findViewById(R.id.set_default_graph_length)).setSelection(5);
		// Smazat erases the remembered username; the message and the settings text confirm it is
		// gone.
		Host.click(settings.getWindow().getDecorView(), "Smazat");
		assertEquals("Uživatelské jméno bylo vymazáno", Host.message());
		assertFalse(Host.text(settings).contains("novak"));

		TabsActivity.tabsActivity.getTabWidget().getChildTabViewAt(14).performClick();
		Host.waitFor("the markets", () -> Host.current() instanceof MarketsActivity);
		Host.click(Host.current().getWindow().getDecorView(), "Praha");
		Host.waitFor("the Prague securities", () -> Host.find(Host.current().getWindow().getDecorView(), "ČEZ") != null);
		Host.click(Host.current().getWindow().getDecorView(), "ČEZ");
		// The detail is expected to open on market RMS and the chart to be requested with period
		// R1, which this test links to the two spinner choices made above.
		Host.waitFor("the detail on RMS", () -> Host.current() instanceof SecuritiesDetailActivity
				&& Host.text(Host.current()).startsWith("RMS | ČEZ"));
		Host.waitFor("the chart", () -> Host.server.chartPeriods.contains("R1"));

		logout();
		LoginActivity login = Host.loginDialog();
		// An empty username field after logout shows the erase lasted.
		assertEquals("", ((TextView) login.findViewById(R.id.loginUserName)).getText().toString());
	}

	@Test
	public void aboutShowsTheVersion() {
		Activity about = open("O aplikaci", AboutAppActivity.class);
		assertTrue(Host.text(about), Host.text(about).contains("Verze 1.0"));
	}

	@Test
	public void serviceRequestIsCheckedAndSent() {
		Host.login("novak", "Heslo123");
		Activity service = open("Fio Servis", FioServiceActivity.class);
		TextView subject = (TextView) service.findViewById(R.id.et0), description = (TextView) service.findViewById(R.id.et1),
				email = (TextView) service.findViewById(R.id.et2);
		Host.waitFor("the user's e-mail", () -> email.getText().toString().equals("jan.novak@example.cz"));
		// Each row holds subject, description, e-mail and the expected dialog text; the first
		// three fail on an empty subject, a description of one space, and an address with nothing
		// after the at sign, so only the last row reaches the server and serviceRequests ends with
		// one entry.
		String[][] cases = { { "", "Nejde graf", "jan.novak@example.cz", "Vyplňte prosím předmět." },
				{ "Graf", " ", "jan.novak@example.cz", "Vyplňte prosím popis problému." },
				{ "Graf", "Nejde graf", "jan.novak@", "Zadejte prosím platnou e-mailovou adresu." },
				{ "Graf", "Nejde graf", "jan.novak@example.cz", "Váš požadavek byl odeslán." } };
		for (String[] c : cases) {
			subject.setText(c[0]);
			description.setText(c[1]);
			email.setText(c[2]);
			Host.click(service.getWindow().getDecorView(), "Odeslat");
			Host.waitFor(c[3], () -> Host.dialogText().contains(c[3]));
			// Each dialog is dismissed before the next row is tried.
			Host.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "OK");
		}
		assertEquals(1, Host.server.serviceRequests.size());
		assertEquals("Nejde graf", Host.server.serviceRequests.get(0).optString("description"));
	}

	@Test
	public void demoAccountIsCreatedAndLogsIn() {
		Activity demo = open("Demo účet", DemoAccountActivity.class);
		int[] ids = { R.id.dmo_name, R.id.dmo_surname, R.id.dmo_street, R.id.dmo_house_number, R.id.dmo_city, R.id.dmo_zip_code,
				R.id.dmo_email, R.id.dmo_phone_number };
		String[] values = { "Eva", "Malá", "Dlouhá", "12", "Brno", "602 00", "eva.mala@example.cz", "+420603111222" };
		// ids and values pair up by index, and both hold eight entries.
		for (int i = 0; i < ids.length; i++) {
			((TextView) demo.findViewById(ids[i])).setText(values[i]);
		}
		// The device id is set before submitting, since the created account is expected to carry
		// it.
		imei(demo);
		Host.click(demo.getWindow().getDecorView(), "Založit demo účet");
		Host.waitFor("the new account", () -> Host.dialogText().contains("Váš účet byl vytvořen"));
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok_button).performClick();
		// After OK the app is expected to return to tab 14.
		Host.waitFor("the markets", () -> TabsActivity.getSelected() == 14);

		// The first recorded account supplies the generated username and password used for the
		// login below.
		JSONObject account = Host.server.demoAccounts.get(0);
		assertEquals(IMEI, account.optString("deviceId"));
		Host.login(account.optString("username"), account.optString("password"));
		assertTrue(AppData.isUserLogged());
	}

	@Test
	public void deviceIsRegistered() {
		Activity register = open("Registrace zařízení", RegisterIdActivity.class);
		((TextView) register.findViewById(R.id.reg_login)).setText("novak");
		((TextView) register.findViewById(R.id.reg_memo)).setText("Telefon");
		imei(register);
		Host.click(register.getWindow().getDecorView(), "Registrovat zařízení");
		Host.waitFor("the registration", () -> Host.dialogText().contains("Zařízení bylo úspěšně zaregistrováno."));
		JSONObject sent = Host.server.deviceRegistrations.get(0);
		// Joining the three fields with spaces lets one assertion check device id, username and
		// memo together.
		assertEquals(IMEI + " novak Telefon", sent.optString("deviceId") + " " + sent.optString("username") + " " + sent.optString("memo"));
	}

	@Test
	public void sessionEndsByItselfAfterTheActiveTimeout() throws Exception {
		JSONObject novak = Host.seedUser("novak");
		// A short activeTimeout is set before login, and finally puts back 1800 even if login
		// throws, so later logins in the shared seed data are not affected.
		novak.put("activeTimeout", 4);
		try {
			Host.login("novak", "Heslo123");
		} finally {
			novak.put("activeTimeout", 1800);
		}
		assertNotNull(AppData.getToken());
		// While logged in, the local service has a foreground notification and is not stopped.
		assertNotNull(shadowOf(AppData.localService).getLastForegroundNotification());
		assertFalse(shadowOf(AppData.localService).isForegroundStopped());
		// The session must end with no further input; afterwards the token is cleared and the
		// foreground service stopped.
		Host.waitFor("the end of the session", () -> !AppData.isUserLogged());
		assertNull(AppData.getToken());
		assertTrue(shadowOf(AppData.localService).isForegroundStopped());

		// Tab 17 asks for a login, and after a timeout the prompt must carry the logged-out
		// notice.
		TabsActivity.tabsActivity.getTabWidget().getChildTabViewAt(17).performClick();
		Host.waitFor("the login dialog", () -> Host.dialogText().contains("Byl jste odhlášen."));
		Host.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Ne");
	}

	@Test
	public void longBackLogsOutToTheMarkets() {
		Host.login("novak", "Heslo123");
		open("Moje zprávy", MessageListActivity.class);
		// onKeyLongPress is called directly with a back key down event, and the alert's positive
		// button confirms the logout.
		Host.current().onKeyLongPress(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.settle();
		assertFalse(AppData.isUserLogged());
		assertEquals(14, TabsActivity.getSelected());
		TabsActivity.tabsActivity.getTabWidget().getChildTabViewAt(17).performClick();
		Host.waitFor("the login dialog", () -> Host.dialogText().contains("Tato část aplikace"));
		// Unlike the timeout case, a logout the user asked for brings a login prompt without the
		// logged-out notice.
		assertFalse(Host.dialogText().contains("odhlášen"));
		Host.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Ne");
	}

	/** The device's IMEI, as the screen's TelephonyManager reports it. */
	private static void imei(Activity screen) {
		// Sets the device id on the shadow of the screen's own TelephonyManager, which is where
		// the screen reads it.
		shadowOf((TelephonyManager) screen.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(IMEI);
	}

	private static Activity open(String item, Class<? extends Activity> screen) {
		Host.click(Host.openMenu().getWindow().getDecorView(), item);
		Host.closeMenu();
		// The wait ends once the front activity is an instance of the given class; the menu item
		// text also serves as the wait's description.
		Host.waitFor(item, () -> screen.isInstance(Host.current()));
		return Host.current();
	}

	private static void logout() {
		Host.click(Host.openMenu().getWindow().getDecorView(), "Odhlásit se");
		// The menu item first shows a confirmation dialog, whose OK button is found by id.
		Host.waitFor("the logout", () -> Host.dialogText().contains("Odhlášení"));
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok_button).performClick();
		Host.closeMenu();
	}
}
