/*
 * Drives the news list and the personal message list end to end under Robolectric, against the
 * server object in Host.server, whose seed data the tests edit while they run. Each step starts
 * the app or moves between screens through tabs, menu and keys, then waits with Host.waitFor until
 * a condition holds before asserting on the visible texts. Both lists page the same way: 21 rows
 * at first, and a tap on row 20 loads more. replaceWithNewer edits the server's JSON arrays so
 * that a later reload must bring a newer item to the top. list and messages look their views up on
 * Host.current(), so they follow whichever activity is in front.
 */
package cz.nordevio.fio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.MultiAutoCompleteTextView;

import cz.nordevio.fio.entity.MessageEntity;
import cz.nordevio.fio.entity.NewsEntity;
import cz.nordevio.framework.activity.BaseActivity;
import cz.tordara.android.smartbroker.R;

import java.time.Instant;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class NewsTest {

	@Test
	public void newsListPagesOpensAnItemAndFiltersBySecurity() throws JSONException {
		TabsActivity tabs = Host.startApp();
		// The tab at index 15 is the one this test expects to bring up NewsActivity, as the
		// following wait checks.
		tabs.getTabWidget().getChildTabViewAt(15).performClick();
		Host.waitFor("the news list", () -> Host.current() instanceof NewsActivity && list().getCount() > 0);
		ListView list = list();
		assertTrue(Host.screen(), Host.screen().contains("O2 Czech Republic: čistý zisk vzrostl o 38 %"));
		assertEquals(21, list.getCount());
		// Row 20 is the 21st and last row, and tapping it is expected to load the next page,
		// raising the count to 28.
		tap(list, 20);
		Host.waitFor("the second page", () -> list.getCount() == 28);
		tap(list, 0);
		Host.waitFor("the news text", () -> Host.current() instanceof NewsDetailActivity);
		String text = Host.screen();
		assertTrue(text, text.contains("O2 Czech Republic: čistý zisk vzrostl o 38 %") && text.contains("tržby překonaly odhady analytiků"));

		// meanwhile the first item is withdrawn and a newer one comes out: back on the list, the update puts it on top
		replaceWithNewer(ReflectionHelpers.<JSONObject>getField(Host.server, "seed").getJSONArray("news"), "id", 8001,
				"title", "ČEZ: představenstvo navrhlo dividendu");
		// The seed array is read from the private field "seed" of Host.server, and item 8001 is
		// swapped for 8100 with a new title before the list shows again, so the update on return
		// has to pick it up.
		Host.key(KeyEvent.KEYCODE_BACK);
		Host.waitFor("the news list again, updated", () -> Host.current() instanceof NewsActivity && list().getCount() == 29);
		// The newer copy must land at position 0 even though replaceWithNewer appends it at the
		// end of the server's array.
		assertEquals("ČEZ: představenstvo navrhlo dividendu", ((NewsEntity) list().getItemAtPosition(0)).getTitle());
		// Title button 1 opens the filter screen, which Host.launchNext starts and returns.
		Host.titleButton(Host.current(), 1);
		NewsFilterActivity filter = Host.launchNext();
		MultiAutoCompleteTextView search = (MultiAutoCompleteTextView) filter.findViewById(R.id.search_edit_text);
		search.setText("Erste");
		Host.waitFor("the search results", search::isPopupShowing);
		// The suggestion popup lives in the private mPopup field of AutoCompleteTextView; clicking
		// its entry 0 picks the first match for the typed text.
		ListPopupWindow popup = ReflectionHelpers.getField(search, "mPopup");
		popup.performItemClick(0);
		Host.click(filter.getWindow().getDecorView(), "OK");
		// OK finishes the filter screen; the tabs activity is then resumed so the news list
		// reloads with the chosen filter.
		assertTrue(filter.isFinishing());
		Host.resume(TabsActivity.tabsActivity);
		Host.waitFor("the filtered news", () -> list().getCount() == 3);
		// Each of the three filtered rows must carry the filter text in its title.
		for (int i = 0; i < 3; i++) {
			assertTrue(((NewsEntity) list().getItemAtPosition(i)).getTitle().contains("Erste"));
		}
	}

	@Test
	public void myMessagesAskForLoginThenListPagesAndOpenAMessage() throws JSONException {
		Host.startApp();
		// Tab 9 is switched to while logged out, so the app has to ask for a login instead of
		// showing the messages.
		TabsActivity.switchTab(9);
		Host.waitFor("the login dialog", () -> BaseActivity.dialog != null && BaseActivity.dialog.isShowing());
		View dialog = BaseActivity.dialog.getWindow().getDecorView();
		assertTrue(Host.texts(dialog), Host.texts(dialog).contains("dostupná jen po přihlášení"));
		Host.click(dialog, "Ne");
		// Declining the login leaves tab 14 selected.
		assertEquals(14, TabsActivity.getSelected());

		Activity menu = Host.openMenu();
		String items = Host.text(menu);
		// While logged out the menu lacks the messages item, so the menu is closed and the login
		// done before it is used.
		assertTrue(items, !items.contains("Moje zprávy"));
		menu.finish();
		Host.closeMenu();
		Host.login("novak", "Heslo123");

		Host.key(KeyEvent.KEYCODE_MENU);
		Host.click(Host.launchNext().getWindow().getDecorView(), "Moje zprávy");
		Host.waitFor("the messages", () -> Host.current() instanceof MessageListActivity && messages().getCount() > 0);
		assertEquals(21, messages().getCount());
		tap(messages(), 20);
		// The tap on row 20 loads the older messages, raising the count from 21 to 24.
		Host.waitFor("the older messages", () -> messages().getCount() == 24);
		tap(messages(), 0);
		Host.waitFor("the message", () -> Host.current() instanceof MessageDetailActivity);
		String text = Host.screen();
		assertTrue(text, text.contains("Měsíční výpis z účtu") && text.contains("zasíláme vám hromadné sdělení"));

		// the newest message is deleted and a newer one arrives: a refresh puts it on top
		Host.key(KeyEvent.KEYCODE_BACK);
		// The seeded user's message 9001 is replaced by 9100 with a new subject while the list is
		// in front again.
		replaceWithNewer(Host.seedUser("novak").getJSONArray("messages"), "messageId", 9001, "subject", "Změna ceníku");
		// Title button 0 is what triggers the refresh that must grow the list to 25.
		Host.titleButton(Host.current(), 0);
		Host.waitFor("the new message", () -> messages().getCount() == 25);
		assertEquals("Změna ceníku", ((MessageEntity) messages().getItemAtPosition(0)).getSubject());

		// The server forgets the session: opening another message leads to the login dialog.
		ReflectionHelpers.<Map<?, ?>>getField(Host.server, "sessions").clear();
		// With the server's "sessions" map emptied, opening row 1 is expected to bring back the
		// login dialog.
		tap(messages(), 1);
		Host.waitFor("the login dialog", () -> BaseActivity.dialog.isShowing());
		assertTrue(Host.texts(BaseActivity.dialog.getWindow().getDecorView()).contains("dostupná jen po přihlášení"));
	}

	/** Takes an item off the stand-in's list and puts out a copy an hour newer, with another id and title. */
	private static void replaceWithNewer(JSONArray items, String idKey, long id, String titleKey, String title)
			throws JSONException {
		// Only the first item whose idKey equals id is replaced; if none matches, an
		// AssertionError names the id.
		for (int i = 0; i < items.length(); i++) {
			if (items.getJSONObject(i).getLong(idKey) == id) {
				// remove returns the element, and rebuilding a JSONObject from its text gives a
				// separate object that the puts below change.
				JSONObject newer = new JSONObject(items.remove(i).toString());
				// For id 8001 the copy gets id 8100 and a date one hour later; the stored date
				// must be ISO-8601 instant text, or Instant.parse throws.
				items.put(newer.put(idKey, id + 99).put(titleKey, title)
						.put("date", Instant.parse(newer.getString("date")).plusSeconds(3600).toString()));
				return;
			}
		}
		throw new AssertionError("no item " + id);
	}

	private static ListView messages() {
		// Returns null when the front activity has no such view, so callers first check the
		// activity type, as the waits do with &&.
		return (ListView) Host.current().findViewById(R.id.msg_list_lv);
	}

	private static ListView list() {
		return (ListView) Host.current().findViewById(R.id.nws_list_lv);
	}

	/** A tap on a list row, as the list hands it to its item click listener. */
	private static void tap(ListView list, int position) {
		// getView with a null convertView builds a fresh row, and the id from getItemIdAtPosition
		// is what a real click would hand the listener; Host.settle runs afterwards so the click's
		// follow-up work can take place.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getItemIdAtPosition(position));
		Host.settle();
	}
}
