/*
 * Covers the orders and trades pages of OrderTradesActivity: paging, opening details, and
 * cancelling an active order. openOrders starts the app, logs in, picks the tab at index 16 and
 * pager page 0, and returns once the orders adapter has rows; adapter and order read back from
 * that adapter, so assertions check the app's own data. The cancel test runs twice: for the first
 * user the success dialog follows the confirmation directly, while the second user must get
 * through a PIN screen first. Both cancelled orders are then expected to read state 3.
 */
package cz.nordevio.fio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.TextView;

import cz.nordevio.fio.api.ListOrders;
import cz.nordevio.fio.entity.OrdersAdapter;
import cz.nordevio.fio.entity.TradesAdapter;
import cz.nordevio.fio.orders.OrdersDetailActivity;
import cz.tordara.android.smartbroker.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class OrdersTest {

	@Test
	public void ordersListPagesOnAndShowsAnOrderDetail() {
		Activity orders = openOrders("novak", "Heslo123");
		OrdersAdapter adapter = adapter(orders);
		// The expected strings assume Host.screen joins the visible texts with " | ".
		assertTrue(Host.screen(), Host.screen().contains("MONET | 100 | 132,25 | AAPL | 3 | 183,57"));
		assertEquals(21, adapter.getCount());
		// the last row is the "next" marker
		adapter.getView(20, null, null).performClick();
		// The marker row handles its own click, unlike the list-level tap in the news test; the
		// wait is on getItems because that list is what a loaded page fills.
		Host.waitFor("the next page", () -> adapter.getItems().size() == 28);
		assertEquals(28, adapter.getCount());
		// After paging, the last item at index 27 is expected to be order 5001.
		assertEquals(5001L, (long) adapter.getItems().get(27).getOrderId());

		// Host.click finds the row by its visible text and opens that order's detail.
		Host.click(orders.getWindow().getDecorView(), "CEZ");
		Host.waitFor("the order detail", () -> Host.current() instanceof OrdersDetailActivity
				&& Host.screen().contains("Číslo pokynu | 5026 | Ticker | CEZ"));
		String texts = Host.screen();
		assertTrue(texts, texts.contains("Stav | aktivní | Množství | 10") && texts.contains("Cena | 989,40 | Měna | CZK"));
	}

	@Test
	public void cancellingAnActiveOrderLeavesItCancelled() {
		Activity orders = openOrders("novak", "Heslo123");
		Host.click(orders.getWindow().getDecorView(), "MONET");
		Host.waitFor("the order detail", () -> Host.screen().contains("Číslo pokynu | 5028"));
		Activity detail = Host.current();
		// Title button 0 on the detail starts the cancel, which asks for a yes or no first.
		Host.titleButton(detail, 0);
		Host.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Ano");
		Host.waitFor("the cancel", () -> ShadowDialog.getLatestDialog().isShowing()
				&& Host.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Úspěch") != null);
		Host.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "OK");
		// OK on the success dialog finishes the detail, returning to the orders list.
		assertTrue(detail.isFinishing());
		Host.waitFor("the orders again", () -> Host.current() instanceof OrderTradesActivity
				&& adapter(Host.current()).getCount() > 0);
		// State 3 is the value both cancelled orders in this test are expected to carry.
		assertEquals(3, (int) order(Host.current(), 5028).getState());

		orders = openOrders("petra", "Demo2468");
		Host.click(orders.getWindow().getDecorView(), "ERBAG");
		Host.waitFor("the order detail", () -> Host.screen().contains("Číslo pokynu | 6003"));
		detail = Host.current();
		Host.titleButton(detail, 0);
		Host.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Ano");
		// For this user the confirmation opens a PIN screen, launched here and filled before the
		// cancel is sent.
		Activity pin = Host.launchNext();
		((TextView) pin.findViewById(R.id.cur_validation_pin_edit)).setText("2468");
		Host.click(pin.getWindow().getDecorView(), "Potvrdit");
		Host.waitFor("the cancel", () -> ShadowDialog.getLatestDialog().isShowing()
				&& Host.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Úspěch") != null);
		Host.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "OK");
		// After resuming the tabs activity the detail is still on screen and must now show the
		// cancelled state with no trace of the active one.
		Host.resume(TabsActivity.tabsActivity);
		String texts = Host.screen();
		assertTrue(texts, texts.contains("Stav | zrušený") && !texts.contains("aktivní"));
		// Back leaves the detail so the refreshed orders list can be checked.
		Host.key(KeyEvent.KEYCODE_BACK);
		Host.waitFor("the orders again", () -> Host.current() instanceof OrderTradesActivity
				&& adapter(Host.current()).getCount() > 0);
		assertEquals(3, (int) order(Host.current(), 6003).getState());
	}

	@Test
	public void tradesListAndATradeDetailShow() {
		Activity orders = openOrders("novak", "Heslo123");
		((ViewPager) orders.findViewById(R.id.viewPager)).setCurrentItem(1);
		// The trades list loads only after the pager moves to page 1, so the wait below checks its
		// adapter.
		ListView trades = (ListView) orders.findViewById(R.id.trades_listView);
		Host.waitFor("the trades", () -> trades.getAdapter().getCount() > 0);
		assertTrue(Host.screen(), Host.screen().contains("TELEC | 15 | 258,49"));
		TradesAdapter adapter = (TradesAdapter) trades.getAdapter();
		// Row 20 is again the paging row, and its click is expected to bring the items to 22.
		adapter.getView(20, null, null).performClick();
		Host.waitFor("the next page", () -> adapter.getItems().size() == 22);
		assertEquals(22, adapter.getCount());
		Host.click(trades, "TELEC");
		Host.waitFor("the trade detail", () -> Host.current() instanceof TradesDetailActivity
				&& Host.screen().contains("Počet kusů"));
		String texts = Host.screen();
		// Worked example: 15 pieces at 258,49 give a volume of 3 877,35 (15 × 258.49 = 3877.35),
		// written with a comma decimal and a space between thousands.
		assertTrue(texts, texts.contains("Ticker | TELEC") && texts.contains("Počet kusů | 15 | Cena za kus | 258,49 | Objem | 3 877,35"));
	}

	private static ListOrders.Orders order(Activity orders, long id) {
		// Linear search over the adapter's items; an AssertionError names the id if it is absent.
		for (ListOrders.Orders o : adapter(orders).getItems())
			if (o.getOrderId() == id)
				return o;
		throw new AssertionError("no order " + id);
	}

	/** Starts the app, logs the user in through the menu and opens the orders page of the Pokyny tab. */
	private static Activity openOrders(String user, String password) {
		TabsActivity tabs = Host.startApp();
		Host.waitFor("the markets", () -> Host.current() instanceof MarketsActivity);
		Host.login(user, password);
		// The tab at index 16 is expected to open OrderTradesActivity, as the next wait checks.
		tabs.getTabWidget().getChildTabViewAt(16).performClick();
		Host.waitFor("the Pokyny tab", () -> Host.current() instanceof OrderTradesActivity);
		((ViewPager) Host.current().findViewById(R.id.viewPager)).setCurrentItem(0);
		// Page 0 is selected explicitly before waiting, so the orders list is the one in view
		// whatever page was shown last.
		Host.waitFor("the orders", () -> adapter(Host.current()).getCount() > 0);
		return Host.current();
	}

	private static OrdersAdapter adapter(Activity orders) {
		return (OrdersAdapter) ((ListView) orders.findViewById(R.id.order_listView)).getAdapter();
	}
}
