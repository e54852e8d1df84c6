package cz.nordevio.fio;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Launcher: starts the app as its host does (README), against the server stand-in, and prints what the screens
 * show: the splash, the tabs with the markets list, the menu, and the tab that a menu item opens.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() {
		TabsActivity tabs = Host.startApp();
		Host.waitFor("the markets list", () -> Host.current() instanceof MarketsActivity
				&& Host.find(Host.current().getWindow().getDecorView(), "Oblíbené CP") != null);
		StringBuilder shown = new StringBuilder();
		// Lists only tabs whose view is visible; TabsActivity.tabs is indexed like the widget's
		// children.
		for (int i = 0; i < tabs.getTabWidget().getTabCount(); i++) {
			if (tabs.getTabWidget().getChildTabViewAt(i).getVisibility() == View.VISIBLE) {
				shown.append(TabsActivity.tabs.get(i)).append(" ");
			}
		}
		System.out.println("Tabs: " + shown);
		System.out.println("Markets: " + Host.texts(Host.current().getWindow().getDecorView()));
		Host.key(KeyEvent.KEYCODE_MENU);
		Activity menu = Host.launchNext();
		System.out.println("Menu: " + Host.texts(menu.getWindow().getDecorView()));
		// After a menu item, getSelected gives the tab it switched to.
		Host.click(menu.getWindow().getDecorView(), "Nastavení");
		System.out.println("Tab " + TabsActivity.getSelected() + ": "
				+ Host.texts(Host.current().getWindow().getDecorView()));
	}
}
