package cz.nordevio.fio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.MultiAutoCompleteTextView;
import android.widget.TextView;

import cz.nordevio.fio.entity.NewsEntity;
import cz.nordevio.framework.activity.BaseActivity;
import cz.tordara.android.smartbroker.R;

import androidx.test.platform.app.InstrumentationRegistry;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class NewsTest {

	@Test
	public void newsListPagesOpensAnItemAndFiltersBySecurity() {
		TabsActivity tabs = Host.startApp();
		tabs.getTabWidget().getChildTabViewAt(15).performClick();
		Host.waitFor("the news list", () -> Host.current() instanceof NewsActivity && list().getCount() > 0);
		ListView list = list();
		assertTrue(Host.screen(), Host.screen().contains("O2 Czech Republic: čistý zisk vzrostl o 38 %"));
		assertEquals(21, list.getCount());
		tap(list, 20);
		Host.waitFor("the second page", () -> list.getCount() == 28);
		tap(list, 0);
		Host.waitFor("the news text", () -> Host.current() instanceof NewsDetailActivity);
		String text = Host.screen();
		assertTrue(text, text.contains("O2 Czech Republic: čistý zisk vzrostl o 38 %") && text.contains("tržby překonaly odhady analytiků"));

		back();
		Host.waitFor("the news list again", () -> Host.current() instanceof NewsActivity);
		ViewGroup right = (ViewGroup) Host.current().findViewById(R.id.title_bar_right_area);
		right.getChildAt(1).findViewById(R.id.title_bar_button_clickable_area).performClick();
		NewsFilterActivity filter = Host.launchNext();
		MultiAutoCompleteTextView search = (MultiAutoCompleteTextView) filter.findViewById(R.id.search_edit_text);
		search.setText("Erste");
		Host.waitFor("the search results", search::isPopupShowing);
		ListPopupWindow popup = ReflectionHelpers.getField(search, "mPopup");
		popup.performItemClick(0);
		Host.click(filter.getWindow().getDecorView(), "OK");
		assertTrue(filter.isFinishing());
		uncovered();
		Host.waitFor("the filtered news", () -> list().getCount() == 3);
		for (int i = 0; i < 3; i++) {
			assertTrue(((NewsEntity) list().getItemAtPosition(i)).getTitle().contains("Erste"));
		}
	}

	@Test
	public void myMessagesAskForLoginThenListPagesAndOpenAMessage() {
		Host.startApp();
		TabsActivity.switchTab(9);
		Host.waitFor("the login dialog", () -> BaseActivity.dialog != null && BaseActivity.dialog.isShowing());
		View dialog = BaseActivity.dialog.getWindow().getDecorView();
		assertTrue(Host.texts(dialog), Host.texts(dialog).contains("dostupná jen po přihlášení"));
		Host.click(dialog, "Ne");
		assertEquals(14, TabsActivity.getSelected());

		Host.key(KeyEvent.KEYCODE_MENU);
		Activity menu = Host.launchNext();
		String items = Host.texts(menu.getWindow().getDecorView());
		assertTrue(items, !items.contains("Moje zprávy"));
		Host.click(menu.getWindow().getDecorView(), "Přihlásit se");
		LoginActivity login = Host.launchNext();
		((TextView) login.findViewById(R.id.loginUserName)).setText("novak");
		((TextView) login.findViewById(R.id.loginPassword)).setText("Heslo123");
		Host.click(login.getWindow().getDecorView(), "Přihlásit");
		Host.waitFor("the login", login::isFinishing);
		uncovered();

		Host.key(KeyEvent.KEYCODE_MENU);
		menu = Host.launchNext();
		Host.click(menu.getWindow().getDecorView(), "Moje zprávy");
		Host.waitFor("the messages", () -> Host.current() instanceof MessageListActivity && messages().getCount() > 0);
		assertEquals(21, messages().getCount());
		tap(messages(), 20);
		Host.waitFor("the older messages", () -> messages().getCount() == 24);
		tap(messages(), 0);
		Host.waitFor("the message", () -> Host.current() instanceof MessageDetailActivity);
		String text = Host.screen();
		assertTrue(text, text.contains("Měsíční výpis z účtu") && text.contains("zasíláme vám hromadné sdělení"));

		// The server forgets the session: opening another message leads to the login dialog.
		back();
		ReflectionHelpers.<Map<?, ?>>getField(Host.server, "sessions").clear();
		tap(messages(), 1);
		Host.waitFor("the login dialog", () -> BaseActivity.dialog.isShowing());
		assertTrue(Host.texts(BaseActivity.dialog.getWindow().getDecorView()).contains("dostupná jen po přihlášení"));
	}

	private static ListView messages() {
		return (ListView) Host.current().findViewById(R.id.msg_list_lv);
	}

	private static ListView list() {
		return (ListView) Host.current().findViewById(R.id.nws_list_lv);
	}

	/** BACK as the window delivers it to the tab's group, with the key tracking that Host.key lacks. */
	private static void back() {
		Activity group = Host.current().getParent();
		KeyEvent.DispatcherState state = new KeyEvent.DispatcherState();
		new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK).dispatch(group, state, group);
		new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK).dispatch(group, state, group);
		Host.settle();
	}

	/** The tabs are paused under a full-screen activity of the app and resumed when it finishes. */
	private static void uncovered() {
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(TabsActivity.tabsActivity);
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(TabsActivity.tabsActivity);
		Host.settle();
	}

	/** A tap on a list row, as the list hands it to its item click listener. */
	private static void tap(ListView list, int position) {
		list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getItemIdAtPosition(position));
		Host.settle();
	}
}
