/*
 * Builds the app's main tab host: onCreate adds eighteen tabs, each hosting a tab-group activity,
 * and registers most of them as items in MenuActivity, then starts on a Markets tab with the menu
 * hidden. The host, the activity and several flags are kept in static fields so other screens can
 * switch tabs, show or hide the menu and disable or re-enable tab clicks without a reference to
 * this instance. The static helpers use tabHost or tabsActivity and so depend on onCreate having
 * run first. A tab-change listener records each selection in TabGroupActivity.tabHistory and
 * updates AppData's current and last tab ids.
 */
package cz.nordevio.fio;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import cz.nordevio.fio.api.AppData;
import cz.nordevio.fio.tabsgroup.TabsGroupAboutAppActivity;
import cz.nordevio.fio.tabsgroup.TabsGroupAlarmsActivity;
import cz.nordevio.fio.tabsgroup.TabsGroupBranchesActivity;
import cz.nordevio.fio.tabsgroup.TabsGroupCalculatorActivity;
import cz.nordevio.fio.tabsgroup.TabsGroupContactsActivity;
import cz.nordevio.fio.tabsgroup.TabsGroupDemoAccountActivity;
import cz.nordevio.fio.tabsgroup.TabsGroupExchangeRatesActivity;
import cz.nordevio.fio.tabsgroup.TabsGroupFioNewsActivity;
import cz.nordevio.fio.tabsgroup.TabsGroupFioServisActivity;
import cz.nordevio.fio.tabsgroup.TabsGroupFragmentOrderTradeActivity;
import cz.nordevio.fio.tabsgroup.TabsGroupMarketsActivity;
import cz.nordevio.fio.tabsgroup.TabsGroupNewsActivity;
import cz.nordevio.fio.tabsgroup.TabsGroupPortfolioActivity;
import cz.nordevio.fio.tabsgroup.TabsGroupRegisterIdActivity;
import cz.nordevio.fio.tabsgroup.TabsGroupSettingsActivity;
import cz.nordevio.framework.Framework;
import cz.nordevio.framework.activity.TabGroupActivity;
import cz.nordevio.framework.exception.MyUncaughtExceptionHandler;
import cz.tordara.android.smartbroker.R;

import java.util.ArrayList;

/**
 * Activity that create tabhost.
 */
public class TabsActivity extends TabActivity {

	/** Handle of tabhost. */
	public static TabHost tabHost;
	/**
	 * Last instance that ran onCreate; hideMenu and showMenu reach the tab widget through it, so
	 * it must be set before either is called.
	 */
	public static TabsActivity tabsActivity;

	/** Indication of login to enable tabs. */
	public static boolean alreadyEnabled = false;

	/** Stores TAbs names. */
	public static ArrayList<String> tabs;

	/** Stores info if tab is private. */
	public static ArrayList<Integer> tabsPrivate;

	/** Indication that tabs are re-enabled on the next tab change. */
	public static boolean goingFromPrivate = false;

	/**
	 * Delegates to the static tabHost, so calling it before onCreate has assigned tabHost throws a
	 * NullPointerException.
	 */
	public static Context getContext() {
		return tabHost.getContext();
	}

	/**
	 * Copies {@code String} tabs names to array for later use.
	 */
	public static void initTabs() {
		// Each call replaces the list, and a name's position is its index. onCreate looks up
		// "Trhy" here (index 14) to choose the starting tab, so inserting or reordering entries
		// shifts that lookup.
		tabs = new ArrayList<String>();
		tabs.add("Login"); // 0
		tabs.add("Nastavení"); // 1
		tabs.add("O aplikaci"); // 2
		tabs.add("Hlásiče"); // 3
		tabs.add("Kontakty"); // 4
		tabs.add("Kurzovní lístek"); // 5
		tabs.add("Pobočky"); // 6
		tabs.add("Kalkulačka"); // 7
		tabs.add("Moje zprávy"); // 8
		tabs.add("Fio Servis"); // 9
		tabs.add("Demo účet"); // 10
		tabs.add("Registrace zařízení"); // 11
		tabs.add("Empty"); // 12
		tabs.add("Empty"); // 13
		tabs.add("Trhy"); // 14
		tabs.add("Zpravy"); // 15
		tabs.add("Pokyny"); // 16
		tabs.add("Portfolio"); // 17
	}

	/**
	 * Stores for each tab whether it is private: 1 is private, 0 if isn't
	 * private. NOTE IMPORTANT to set as individual indexes as you are added
	 * tabs
	 */
	public static void initTabsPrivate() {
		// Matched to tabs by position: entries 4, 9 and 10 are 1 and every other entry is 0.
		tabsPrivate = new ArrayList<Integer>();
		tabsPrivate.add(0);
		tabsPrivate.add(0);
		tabsPrivate.add(0);
		tabsPrivate.add(0);
		tabsPrivate.add(1);
		tabsPrivate.add(0);
		tabsPrivate.add(0);
		tabsPrivate.add(0);
		tabsPrivate.add(0);
		tabsPrivate.add(1);
		tabsPrivate.add(1);
		tabsPrivate.add(0);
		tabsPrivate.add(0);
		tabsPrivate.add(0);
		tabsPrivate.add(0);
		tabsPrivate.add(0);
		tabsPrivate.add(0);
		tabsPrivate.add(0);
		tabsPrivate.add(0);
	}

	/**
	 * Switch tab to {@code String} current.
	 * 
	 * @param current
	 */
	public static void switchTab(String current) {
		// Selects by tag; tags here are "TabSpec" or "empty" followed by the tab-group class name,
		// e.g. "TabSpec" plus TabsGroupPortfolioActivity's name.
		tabHost.setCurrentTabByTag(current);
	}

	/**
	 * Swith tab to {@code int}.
	 * 
	 * @param tab
	 */
	public static void switchTab(int tab) {
		// Goes through the MultilineTabWidget singleton rather than tabHost, using the tab's
		// position in the order onCreate added the tabs.
		MultilineTabWidget.getInstatnce().setSelected(tab);
	}

	public static int getSelected() {
		return MultilineTabWidget.getInstatnce().getSelected();
	}

	/**
	 * Called when the activity is starting.
	 * <ul>
	 * <li>Sets own UncaughtExceptionHandler.</li>
	 * <li>Creates Tabs.</li>
	 * </ul>
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Installed first so that failures later in onCreate, while the tabs are being built,
		// already reach the custom handler.
		Thread.setDefaultUncaughtExceptionHandler(new MyUncaughtExceptionHandler());

		AppData.setContext(this);

		// Must be assigned before hideMenu runs near the end of onCreate, since hideMenu reaches
		// the widget through this field.
		tabsActivity = this;

		setContentView(R.layout.tabs);

		// The widget's selection is static and so outlives earlier instances of this activity; it
		// is reset here before any tab exists.
		MultilineTabWidget.mSelectedTab = 0;

		MultilineTabWidget mtw = (MultilineTabWidget) this.getTabWidget();
		// The widget is given the host before any tab is added.
		mtw.setTabHost(getTabHost());

		tabHost = getTabHost();

		// init arrays of TABS attributes; NOTE IMPORTANT !! set individual
		// indexes following by their creation
		initTabs();
		// Both lists must exist before the lookup of "Trhy" near the end of onCreate.
		initTabsPrivate();

		// "Trhy",
		TabHost.TabSpec spec = tabHost
				.newTabSpec("TabSpec"
						+ TabsGroupMarketsActivity.class.getName())
				.setIndicator(
						createTab(getString(R.string.markets),
								R.drawable.mar_tab_icon_selector))
				.setContent(new Intent(this, TabsGroupMarketsActivity.class));
		// The order of addTab calls fixes each tab's index: 0 Markets, 1 Login, 2 to 12 the
		// service screens, 13 a second "empty"-prefixed tab, 14 Markets again, 15 News, 16 Orders,
		// 17 Portfolio.
		tabHost.addTab(spec);
		// for menu:
		MenuActivity.clearAll();
		// Menu entries are rebuilt here starting with clearAll. They mirror tabs 0 to 12, with
		// Login added through addLoginItem instead of addItem.
		MenuActivity.addItem(R.drawable.mar_tab_icon_selector,
				getString(R.string.markets));

		// "Login",
		spec = tabHost
				.newTabSpec("empty"
						+ TabsGroupAlarmsActivity.class.getName())
				.setIndicator(createTab("Login", R.drawable.menu_login_selector))
				.setContent(new Intent(this, TabsGroupAlarmsActivity.class));
		// Its tag starts with "empty" and its content is the alarms group, the same class the
		// Hlásiče tab uses; only the tag and indicator differ.
		tabHost.addTab(spec);
		// for menu:
		MenuActivity.addLoginItem(R.drawable.menu_login_selector, "Login");

		// "Nastavení",
		spec = tabHost
				.newTabSpec("TabSpec"
						+ TabsGroupSettingsActivity.class.getName())
				.setIndicator(
						createTab("Nastavení",
								R.drawable.menu_settintg_selector)).setContent(
						new Intent(this, TabsGroupSettingsActivity.class));
		tabHost.addTab(spec);
		// for menu:
		MenuActivity.addItem(R.drawable.menu_settintg_selector, "Nastavení");

		// "O aplikaci",
		spec = tabHost
				.newTabSpec("TabSpec"
						+ TabsGroupAboutAppActivity.class.getName())
				.setIndicator(
						createTab("O aplikaci",
								R.drawable.menu_oaplikaci_selector)).setContent(
						new Intent(this, TabsGroupAboutAppActivity.class));
		tabHost.addTab(spec);
		// for menu:
		MenuActivity.addItem(R.drawable.menu_oaplikaci_selector, "O aplikaci");

		// "Hlásiče",
		spec = tabHost.newTabSpec(
				"TabSpec" + TabsGroupAlarmsActivity.class.getName())
				.setIndicator(
						createTab("Hlásiče", R.drawable.menu_hlasice_selector))
				.setContent(new Intent(this, TabsGroupAlarmsActivity.class));
		tabHost.addTab(spec);
		// for menu:
		MenuActivity.addItem(R.drawable.menu_hlasice_selector, "Hlásiče");

		// "Kontakty",
		spec = tabHost
				.newTabSpec("TabSpec"
						+ TabsGroupContactsActivity.class.getName())
				.setIndicator(
						createTab("Kontakty", R.drawable.menu_contacts_selector))
				.setContent(new Intent(this, TabsGroupContactsActivity.class));
		tabHost.addTab(spec);
		// for menu:
		MenuActivity.addItem(R.drawable.menu_contacts_selector, "Kontakty");

		// "Kurzovní lístek",
		spec = tabHost
				.newTabSpec("TabSpec"
						+ TabsGroupExchangeRatesActivity.class.getName())
				.setIndicator(
						createTab("Kurzy", R.drawable.menu_kurzy_selector))
				.setContent(
						new Intent(this, TabsGroupExchangeRatesActivity.class));
		tabHost.addTab(spec);
		// for menu:
		MenuActivity.addItem(R.drawable.menu_kurzy_selector, "Kurzovní lístek");

		// "Pobočky",
		spec = tabHost
				.newTabSpec("TabSpec" + TabsGroupBranchesActivity.class.getName())
				.setIndicator(
						createTab("Pobočky", R.drawable.menu_pobocky_selector))
				.setContent(new Intent(this, TabsGroupBranchesActivity.class));
		tabHost.addTab(spec);
		// for menu:
		MenuActivity.addItem(R.drawable.menu_pobocky_selector, "Pobočky");

		// "Kalkulačka",
		spec = tabHost
				.newTabSpec("TabSpec"
						+ TabsGroupCalculatorActivity.class.getName())
				.setIndicator(
						createTab("Kalkulačka",
								R.drawable.menu_kalkulator_selector)).setContent(
						new Intent(this, TabsGroupCalculatorActivity.class));
		tabHost.addTab(spec);
		// for menu:
		MenuActivity.addItem(R.drawable.menu_kalkulator_selector, "Kalkulačka");

		// "Moje zprávy",
		spec = tabHost
				.newTabSpec("TabSpec"
						+ TabsGroupFioNewsActivity.class.getName())
				.setIndicator(
						createTab("Moje zprávy",
								R.drawable.menu_fiozpravy_selector)).setContent(
						new Intent(this, TabsGroupFioNewsActivity.class));
		tabHost.addTab(spec);
		// for menu:
		MenuActivity.addItem(R.drawable.menu_fiozpravy_selector, "Moje zprávy");

		// "Fio Servis",
		spec = tabHost
				.newTabSpec("TabSpec"
						+ TabsGroupFioServisActivity.class.getName())
				.setIndicator(
						createTab("Fio Servis", R.drawable.menu_service_selector))
				.setContent(new Intent(this, TabsGroupFioServisActivity.class));
		tabHost.addTab(spec);
		// for menu:
		MenuActivity.addItem(R.drawable.menu_service_selector, "Fio Servis");

		// "Demo účet",
		spec = tabHost
				.newTabSpec("TabSpec"
						+ TabsGroupDemoAccountActivity.class.getName())
				.setIndicator(
						createTab("Demo účet",
								R.drawable.menu_demoucet_selector)).setContent(
						new Intent(this, TabsGroupDemoAccountActivity.class));
		tabHost.addTab(spec);
		// for menu:
		MenuActivity.addItem(R.drawable.menu_demoucet_selector, "Demo účet");

		// "Registrace zařízení",
		spec = tabHost
				.newTabSpec("TabSpec"
						+ TabsGroupRegisterIdActivity.class.getName())
				.setIndicator(
						createTab("Registrace zařízení",
								R.drawable.menu_id_registration_selector))
				.setContent(new Intent(this, TabsGroupRegisterIdActivity.class));
		tabHost.addTab(spec);
		// for menu:
		MenuActivity.addItem(R.drawable.menu_id_registration_selector,
				"Registrace zařízení");

		// "Empty",
		spec = tabHost.newTabSpec("empty" + TabsGroupAlarmsActivity.class.getName())
				.setIndicator(
						createTab("O aplikaci", R.drawable.menu_oaplikaci_selector))
				.setContent(
						new Intent(this, TabsGroupAlarmsActivity.class));
		// No menu item is added for this tab or for the four that follow.
		tabHost.addTab(spec);

		// "Trhy",
		spec = tabHost
				.newTabSpec("TabSpec"
						+ TabsGroupMarketsActivity.class.getName())
				.setIndicator(
						createTab(getString(R.string.markets),
								R.drawable.mar_tab_icon_selector))
				.setContent(new Intent(this, TabsGroupMarketsActivity.class));
		// Same tag as tab 0; this is the tab selected at start-up, index 14.
		tabHost.addTab(spec);

		spec = tabHost
				.newTabSpec("TabSpec"
						+ TabsGroupNewsActivity.class.getName())
				.setIndicator(
						createTab(getString(R.string.nws_title),
								R.drawable.news_tab_icon_selector)).setContent(
						new Intent(this, TabsGroupNewsActivity.class));
		tabHost.addTab(spec);

		spec = tabHost
				.newTabSpec("TabSpec"
						+ TabsGroupFragmentOrderTradeActivity.class.getName())
				.setIndicator(
						createTab(getString(R.string.orders),
								R.drawable.ord_tab_icon_selector))
				.setContent(
						new Intent(this, TabsGroupFragmentOrderTradeActivity.class));
		tabHost.addTab(spec);

		spec = tabHost
				.newTabSpec("TabSpec"
						+ TabsGroupPortfolioActivity.class.getName())
				.setIndicator(
						createTab(getString(R.string.portfolio),
								R.drawable.por_tab_icon_selector)).setContent(
						new Intent(this, TabsGroupPortfolioActivity.class));
		tabHost.addTab(spec);

		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			// The selected index is appended to tabHistory on every change. Menu hiding, the
			// AppData current/last bookkeeping and re-enabling tabs happen only when tabId is not
			// exactly "empty". The check is an exact comparison, so tags such as "empty" plus a
			// class name still pass it.
			public void onTabChanged(String tabId) {
				Log.i("OnTabChangedListener", tabId);
				TabGroupActivity.tabHistory.add(getSelected());
				if (!tabId.equals("empty")) {
					hideMenu();
					Log.i("***Selected Tab", "Im currently in tab with index::"
							+ tabId);

					// The old current tab must be copied to last before current is overwritten.
					AppData.setLastTab(AppData.getCurrentTab());
					AppData.setCurrentTab(tabId);

					// goingFromPrivate is a one-shot flag: the first qualifying tab change after
					// it is set re-enables all tabs and clears it.
					if (goingFromPrivate) {
						enableTabs();
						goingFromPrivate = false;
					}

				}
			}
		});

		// Runs before the start tab is selected, so the app opens with the menu collapsed and
		// menuVisible false.
		hideMenu();
		// tabs.indexOf("Trhy") is 14, the second Markets tab in the host.
		MultilineTabWidget.getInstatnce().setSelected(tabs.indexOf("Trhy"));

		System.out.println("cur:"
				+ "TabSpec"
				+ cz.nordevio.fio.tabsgroup.TabsGroupMarketsActivity.class
						.getName());
		// Set after the start tab is selected, so these values replace anything the listener
		// stored during that selection. Current and last both begin as the Markets tag.
		AppData.setCurrentTab("TabSpec"
				+ cz.nordevio.fio.tabsgroup.TabsGroupMarketsActivity.class.getName()
				+ "");

		AppData.setLastTab("TabSpec"
				+ cz.nordevio.fio.tabsgroup.TabsGroupMarketsActivity.class.getName()
				+ "");
	}

	/**
	 * Shows all tabs on the widget; menuVisible records whether showMenu or hideMenu ran last.
	 */
	public static void showMenu() {
		((MultilineTabWidget) tabsActivity.getTabWidget()).setAllVisibile();
		menuVisible = true;
	}

	public static void hideMenu() {
		((MultilineTabWidget) tabsActivity.getTabWidget())
				.setGoneVisibility(13);
		menuVisible = false;
	}

	/**
	 * True after showMenu and false after hideMenu; starts false.
	 */
	public static boolean menuVisible = false;

	/**
	 * An icon id of -1 means no icon: the image is hidden and the label text is shown instead.
	 * Otherwise only the icon is set and the label keeps whatever the tab_list_item layout
	 * defines.
	 */
	private View createListTab(String label, int icon) {
		View view = Framework.layoutInflater(this).inflate(
				R.layout.tab_list_item, null);
		ImageView iv = (ImageView) view.findViewById(R.id.tabicon);
		if (icon != -1) {
			iv.setImageDrawable(getResources().getDrawable(icon));
		} else {
			TextView t = (TextView) view.findViewById(R.id.tablabel);
			t.setVisibility(View.VISIBLE);
			iv.setVisibility(View.GONE);
			t.setText(label);
		}
		return view;
	}

	/**
	 * Same as createListTab but inflates the tabicon layout. Every call in onCreate passes a real
	 * drawable, so the text branch is not taken there.
	 */
	private View createTab(String label, int icon) {
		View view = Framework.layoutInflater(this).inflate(R.layout.tabicon,
				null);
		ImageView iv = (ImageView) view.findViewById(R.id.tabicon);
		if (icon != -1) {
			iv.setImageDrawable(getResources().getDrawable(icon));
		} else {
			TextView t = (TextView) view.findViewById(R.id.tablabel);
			t.setVisibility(View.VISIBLE);
			iv.setVisibility(View.GONE);
			t.setText(label);
		}
		return view;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	public static void disableTabs() {
		// Only clickability changes: the current tab stays selected and alreadyEnabled is not
		// reset.
		for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) {
			tabHost.getTabWidget().getChildAt(i).setClickable(false);
		}
	}

	public static void enableTabs() {
		for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) {
			tabHost.getTabWidget().getChildAt(i).setClickable(true);
		}
		// Set only here; it marks that tabs have been enabled at least once.
		alreadyEnabled = true;
	}

	/**
	 * {@code static} method to get reference to this instance
	 * 
	 * @return ref. to Tabs
	 */
	public static TabsActivity getInstance() {
		// Null until onCreate has run.
		return tabsActivity;
	}

}
