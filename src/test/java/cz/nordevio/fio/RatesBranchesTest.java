/*
 * Covers the exchange-rate list and currency conversion, both logged in and logged out, as well as
 * the branch list, branch detail, branch map and the contacts screen. Navigation uses the menu key
 * through menu(), and balances are read from the Portfolio money page through money(). Intents
 * that the app would start are taken with Host.nextIntent and checked by action, data or extras.
 * Conversions and transfers go through the server, so the balances checked afterwards show the
 * amounts the server booked.
 */
package cz.nordevio.fio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

import cz.tordara.android.smartbroker.R;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class RatesBranchesTest {

	/** On a phone set to German, whose numbers group thousands with a dot, the amounts read as on any other. */
	@Test
	@Config(qualifiers = "de-rDE")
	public void ratesListAndAConversionThatChangesTheBalances() {
		// Checks the USD balance before the conversion, so the change after it can be traced.
		Host.startApp();
		Host.login("novak", "Heslo123");
		money("USD | 1 294,49 | 1 845,20");

		menu("Kurzovní lístek");
		Host.waitFor("the rates", () -> Host.current() instanceof ExchangeRatesActivity
				&& Host.find(Host.current().getWindow().getDecorView(), "EUR / USD") != null);
		// Each pair shows two rates: the buying rate first, then the selling rate.
		assertTrue(Host.screen(), Host.screen().contains("EUR / CZK | 24,62 | 25,38 | USD / CZK | 22,71 | 23,45"));
		// the buying rate: the user sells 100 USD for 2 271 CZK
		Host.click(Host.current().getWindow().getDecorView(), "22,71");
		Activity convert = Host.launchNext();
		((TextView) convert.findViewById(R.id.cur_soldVolume)).setText("120");
		// The bought amount follows the sold amount as it is typed: 120 × 22,71 = 2 725,20 CZK.
		assertEquals("2 725,20", ((TextView) convert.findViewById(R.id.cur_boughtVolume)).getText().toString());
		((TextView) convert.findViewById(R.id.cur_soldVolume)).setText("100");
		// Likewise, 100 × 22,71 = 2 271,00 CZK.
		assertEquals("2 271,00", ((TextView) convert.findViewById(R.id.cur_boughtVolume)).getText().toString());
		Host.click(convert.getWindow().getDecorView(), "Pokračovat");
		Activity validation = Host.launchNext();
		Host.waitFor("the execution", () -> Host.find(validation.getWindow().getDecorView(), "Pokyn byl úspěšně odeslán") != null);
		Host.click(validation.getWindow().getDecorView(), "OK");

		// After the conversion, CZK rose by 2 271,00: 244 406,00 → 246 677,00 and 254 300,00 → 256
		// 571,00. USD fell by 100: 1 294,49 → 1 194,49 and 1 845,20 → 1 745,20.
		money("CZK | 246 677,00 | 256 571,00 | EUR | 3 210,50 | 3 210,50 | USD | 1 194,49 | 1 745,20");
	}

	@Test
	public void ratesLoggedOutThenAConversionWithAnEmptyAmountAndWithAPin() {
		Host.startApp();
		// logged out: the login offer, the rates all the same, and no conversion on a tap
		menu("Kurzovní lístek");
		Host.waitFor("the rates", () -> Host.find(Host.current().getWindow().getDecorView(), "23,45") != null);
		// When logged out, the rates screen shows the "you must log in for this action" message.
		assertEquals("Pro tuto akci se musíte přihlásit.", Host.message());
		Host.click(Host.current().getWindow().getDecorView(), "23,45");
		// No intent means tapping a rate started no conversion.
		assertEquals(null, Host.nextIntent());
		// Dismisses the login offer with its negative button.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_negative_button).performClick();

		Host.login("petra", "Demo2468");
		// Leaving for Contacts and coming back opens the rates screen anew after the login, and
		// the test then waits until a rate is clickable.
		menu("Kontakty");
		menu("Kurzovní lístek");
		Host.waitFor("the rates, clickable", () -> Host.find(Host.current().getWindow().getDecorView(), "23,45").isClickable());
		// the selling rate: the user buys USD for CZK
		Host.click(Host.current().getWindow().getDecorView(), "23,45");
		Activity convert = Host.launchNext();
		// Sends the form with no amount entered.
		Host.click(convert.getWindow().getDecorView(), "Pokračovat");
		// The error says the quantity field holds no valid number, and no next activity is
		// started.
		assertEquals("Pole množství neobsahuje validní číslo, příkaz nelze validovat.", Host.message());
		assertEquals(null, Host.nextIntent());
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok_button).performClick();

		((TextView) convert.findViewById(R.id.cur_boughtVolume)).setText("10");
		Host.click(convert.getWindow().getDecorView(), "Pokračovat");
		Activity validation = Host.launchNext();
		// "Pokyn byl úspěšně ověřen" means the order passed validation. For this user the PIN row
		// is visible at this step.
		Host.waitFor("the validation", () -> Host.find(validation.getWindow().getDecorView(), "Pokyn byl úspěšně ověřen") != null);
		assertEquals(View.VISIBLE, validation.findViewById(R.id.trn_validation_pin_layout).getVisibility());
		((TextView) validation.findViewById(R.id.trn_validation_pin_edit)).setText("2468");
		validation.findViewById(R.id.trn_validation_confirm_button).performClick();
		Host.waitFor("the execution", () -> Host.find(validation.getWindow().getDecorView(), "Pokyn byl úspěšně odeslán") != null);
		money("CZK | 93 865,50 | 99 765,50 | USD | 510,00 | 510,00");
	}

	@Test
	public void branchesListDetailMapAndHomeBranchInContacts() {
		Host.startApp();
		menu("Pobočky");
		Host.waitFor("the branches", () -> Host.current() instanceof BranchesListActivity
				&& Host.find(Host.current().getWindow().getDecorView(), "Plzeň – Americká") != null);
		// The branches are expected in this order, which the marker indexes below rely on.
		assertTrue(Host.screen(), Host.screen().contains("Praha – Václavské náměstí | Brno – Náměstí Svobody"
				+ " | Ostrava – Masarykovo náměstí | Plzeň – Americká"));

		Host.click(Host.current().getWindow().getDecorView(), "Brno – Náměstí Svobody");
		Host.waitFor("the detail", () -> Host.current() instanceof BranchDetailActivity);
		Activity detail = Host.current();
		assertTrue(Host.screen(), Host.screen().contains("Brno | Adresa | Náměstí Svobody 14,\nBrno, 602 00 | Telefon"
				+ " | +420 542 211 220 | E-mail | brno@example.cz | Otevírací doba | Po–Pá 9:00–17:00"));
		Host.click(detail.getWindow().getDecorView(), "+420 542 211 220");
		// Calling asks for confirmation first; the positive button lets the call intent go out.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive_button).performClick();
		Intent call = Host.nextIntent();
		// Joining action and data checks both in one comparison. The spaces in the shown number
		// are dropped in the tel: URI.
		assertEquals(Intent.ACTION_CALL + " tel:+420542211220", call.getAction() + " " + call.getData());
		Host.click(detail.getWindow().getDecorView(), "brno@example.cz");
		// The mail intent is wrapped in another intent under EXTRA_INTENT, and the address goes in
		// as the first entry of EXTRA_EMAIL.
		Intent mail = Host.nextIntent().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("brno@example.cz", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		// "Nastavit jako domácí" marks this branch as the home branch, which the Contacts screen
		// checks at the end.
		Host.click(detail.getWindow().getDecorView(), "Nastavit jako domácí");

		// Tapping the address opens the map.
		Host.click(detail.getWindow().getDecorView(), "Náměstí Svobody 14,\nBrno, 602 00");
		Host.waitFor("the map", () -> Host.current() instanceof BranchMapActivity);
		GoogleMap map = ((SupportMapFragment) ((FragmentActivity) Host.current()).getSupportFragmentManager()
				.findFragmentById(R.id.map)).getMap();
		List<Marker> markers = map.getMarkers();
		// Expects one marker per listed branch, in list order: index 1 is the Brno branch and
		// index 2 the Ostrava branch.
		Host.waitFor("the markers", () -> markers.size() == 4);
		assertEquals(49.1952, markers.get(1).getPosition().latitude, 1e-9);
		assertEquals(18.2925, markers.get(2).getPosition().longitude, 1e-9);
		// the chosen branch's balloon, once its detail is loaded, and the camera on it
		Host.waitFor("the balloon", () -> markers.get(1).getInfoWindow() != null);
		// Coordinates are shown in degrees, minutes and seconds. For latitude 49.1952: 0.1952 × 60
		// = 11.712′, then 0.712 × 60 = 42.72″. For longitude 16.6082: 0.6082 × 60 = 36.492′, then
		// 0.492 × 60 = 29.52″.
		assertEquals("Brno – Náměstí Svobody | Náměstí Svobody 14, Brno, 602 00 | 49°11'42.72'', 16°36'29.52''"
				+ " | +420 542 211 220 | brno@example.cz | Po–Pá 9:00–17:00", Host.texts(markers.get(1).getInfoWindow()));
		// The camera is centred on the chosen branch at zoom 15.
		assertEquals(16.6082 + " " + 15.0, map.getCamera().target.longitude + " " + map.getCamera().zoom);

		menu("Kontakty");
		Host.waitFor("the home branch", () -> Host.current() instanceof ContactActivity
				&& Host.screen().contains("Domácí pobočka: Brno – Náměstí Svobody"));
		assertTrue(Host.screen(), Host.screen().contains("Adresa | Náměstí Svobody 14,\nBrno, 602 00 | Telefon"
				+ " | +420 542 211 220 | E-mail | brno@example.cz"));
	}

	@Test
	public void contactRowsCallMailAndOpenTheWeb() {
		Host.startApp();
		menu("Kontakty");
		Host.waitFor("the contacts", () -> Host.current() instanceof ContactActivity);
		View root = Host.current().getWindow().getDecorView();
		// No home branch line is expected on this run.
		assertTrue(Host.screen(), !Host.screen().contains("Domácí pobočka"));
		Host.click(root, "+420 800 000 000");
		assertEquals("Opravdu chcete volat na číslo +420800000000?", Host.message());
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive_button).performClick();
		// The phone number from the confirmation reaches the tel: URI with its spaces dropped.
		assertEquals("tel:+420800000000", Host.nextIntent().getData().toString());
		Host.click(root, "info@tordara.cz");
		assertEquals("info@tordara.cz", ((Intent) Host.nextIntent().getParcelableExtra(Intent.EXTRA_INTENT))
				.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		Host.click(root, "www.tordara.cz");
		Intent web = Host.nextIntent();
		// The web row opens an ACTION_VIEW intent for the site with http added in front.
		assertEquals(Intent.ACTION_VIEW + " http://www.tordara.cz", web.getAction() + " " + web.getData());
	}

	/**
	 * Presses the menu key, takes the menu activity that opens and clicks the named item in it.
	 */
	private static void menu(String item) {
		Host.key(KeyEvent.KEYCODE_MENU);
		Activity menu = Host.launchNext();
		Host.click(menu.getWindow().getDecorView(), item);
	}

	/** Waits until the Portfolio tab's money page, as the user swipes to it, shows the balances. */
	private static void money(String balances) {
		// Opens the Portfolio tab by its index, the same index openPortfolio uses.
		TabsActivity.tabsActivity.getTabWidget().getChildTabViewAt(17).performClick();
		Host.waitFor("the portfolio", () -> Host.current() instanceof PortfolioMoneyBaseFragment);
		ViewPager pager = (ViewPager) Host.current().findViewById(R.id.viewPager);
		// Going to page 0 first makes the move to page 1 a real page change, even when the pager
		// was already on page 1.
		pager.setCurrentItem(0);
		pager.setCurrentItem(1);
		Host.waitFor("the balances " + balances, () -> Host.screen().contains(balances));
	}
}
