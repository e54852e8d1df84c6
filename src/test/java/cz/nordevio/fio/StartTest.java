/*
 * Starts the app and checks that the splash screen leads to the markets tab, with only four tab
 * buttons visible before any login. It then checks that the menu offers Branches but not alarms,
 * and that choosing Branches selects another tab and opens the branch list.
 */
package cz.nordevio.fio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void splashOpensTheMarketsTabAndTheMenuSwitchesTabs() {
		TabsActivity tabs = Host.startApp();
		Host.waitFor("the markets list", () -> Host.current() instanceof MarketsActivity
				&& Host.find(Host.current().getWindow().getDecorView(), "Praha") != null);
		assertEquals(14, TabsActivity.getSelected());
		int visible = 0;
		// Counts only visible tab buttons, because the tab widget also holds hidden ones.
		for (int i = 0; i < tabs.getTabWidget().getTabCount(); i++) {
			visible += tabs.getTabWidget().getChildTabViewAt(i).getVisibility() == View.VISIBLE ? 1 : 0;
		}
		assertEquals(4, visible);

		Host.key(KeyEvent.KEYCODE_MENU);
		Activity menu = Host.launchNext();
		String items = Host.texts(menu.getWindow().getDecorView());
		// The menu must contain "Pobočky" (branches) and must not contain "Hlásiče" (alarms).
		assertTrue(items, items.contains("Pobočky") && !items.contains("Hlásiče"));
		Host.click(menu.getWindow().getDecorView(), "Pobočky");
		// Choosing the menu item switches the selected tab directly.
		assertEquals(7, TabsActivity.getSelected());
		Host.waitFor("the branches", () -> Host.current() instanceof BranchesListActivity);
	}
}
