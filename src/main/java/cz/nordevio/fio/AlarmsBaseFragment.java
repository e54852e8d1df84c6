/*
 * Hosts the two alarm lists, rate and trade, in a ViewPager with two tab headers, and adds refresh
 * and add-alarm buttons to the title bar. The selected tab, the current fragment and the per-list
 * "loaded" flags are static, so they outlive this activity and are shared with the alarm
 * fragments. On each resume, setUpView rebuilds the pager and restores the saved tab, setTab
 * attaches the page listener, and loadContent syncs the tab selection and title. Switching pages
 * starts a list's load task only once, and only while no login dialog is counted as open.
 */
package cz.nordevio.fio;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import cz.nordevio.fio.alarms.AlarmsRateFragment;
import cz.nordevio.fio.alarms.AlarmsTradeFragment;
import cz.nordevio.framework.activity.BaseActivity;
import cz.nordevio.framework.activity.BaseActivityInterface;
import cz.nordevio.framework.activity.BaseFragment;
import cz.nordevio.framework.component.TitleBarButton;
import cz.tordara.android.smartbroker.R;

public class AlarmsBaseFragment extends BaseFragment {
	private TitleBarButton addAlarm;
	private TitleBarButton refreshButton;
	private ViewPagerAdapterAlarms _adapter;
	private ViewPager _mViewPager;

	/**
	 * Set when a list's load task is started from a page switch; after that, switching back to the
	 * page does not reload.
	 */
	private static boolean tradeLoaded = false;
	private static boolean rateLoaded = false;
	/**
	 * Makes the current fragment default to RATE only on the first creation in the process, and
	 * not again on later creations.
	 */
	private static boolean firstInit = true;
	/**
	 * Pager position to restore: 0 is the rate tab, 1 is the trade tab.
	 */
	private static int currentTab = 0;

	public enum AlarmsFragment {
		RATE,
		TRADE
	};

	private static AlarmsFragment fragment;
	private static CalculatorBaseFragment activity;

	boolean[] loaded = new boolean[2];

	/**
	 * A new adapter is created on every resume, and the pager is moved back to the stored tab.
	 * Only tab 0 has its header selected here; loadContent handles tab 1.
	 */
	private void setUpView() {
		_mViewPager = (ViewPager) findViewById(R.id.viewPagerAlarms);
		_adapter = new ViewPagerAdapterAlarms(getApplicationContext(), getSupportFragmentManager());
		_mViewPager.setAdapter(_adapter);

		_mViewPager.setCurrentItem(AlarmsBaseFragment.currentTab);
		if (AlarmsBaseFragment.currentTab == 0)
			findViewById(R.id.tab_1).setSelected(true);

	}

	private void setTab() {
		// The listener is attached after setUpView has already called setCurrentItem, so restoring
		// the tab does not trigger this callback or its load.
		_mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			// check the state of the view and read data needed
			@Override
			public void onPageSelected(int pos) {
				switch (pos) {
					case 0: {
						AlarmsBaseFragment.currentTab = 0;
						findViewById(R.id.tab_1).setSelected(true);
						findViewById(R.id.tab_2).setSelected(false);
						// nacist jen pokud uz nebylo nacteno

						Log.i("setTab: onPageSelected", "RATE");

						AlarmsBaseFragment.setCurrentFragment(AlarmsFragment.RATE);
						setTitle("Hlásiče kurzu");
						// The loaded flag is set only when the task actually starts. If a login
						// dialog is open, the flag stays false, so selecting the page again
						// retries the load.
						if (!isRateLoaded()) {
							if (BaseActivity.numberLoginDialogs == 0) {
								AlarmsRateFragment.getInstance().startTask();
								AlarmsBaseFragment.setRateLoaded(true);
							}
						}

					}
						break;
					case 1: {
						AlarmsBaseFragment.currentTab = 1;
						findViewById(R.id.tab_1).setSelected(false);
						findViewById(R.id.tab_2).setSelected(true);
						Log.i("setTab: onPageSelected", "TRADE");
						AlarmsBaseFragment.setCurrentFragment(AlarmsFragment.TRADE);
						setTitle("Hlásiče obchodu");
						if (!isTradeLoaded()) {
							if (BaseActivity.numberLoginDialogs == 0) {
								AlarmsTradeFragment.getInstance().startTask();
								AlarmsBaseFragment.setTradeLoaded(true);
							}
						}
						break;
					}
				}

			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}

		});

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.alarms_layout);
		setTitleBarIcon(R.drawable.title_bar_icon_hlasice);
		Log.i("AlarmsBaseFragment", "onCreate()");

		if (AlarmsBaseFragment.firstInit) {
			AlarmsBaseFragment.setCurrentFragment(AlarmsFragment.RATE);
			AlarmsBaseFragment.firstInit = false;
		}

		setTitleBarButtons();
	}

	public static BaseActivityInterface getActivity() {
		return AlarmsBaseFragment.activity;
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.i("AlarmsBaseFragment", "onResume()");

		setUpView();
		setTab();
		loadContent();
	}

	/**
	 * Syncs the tab headers and the title with currentTab, but only when that tab's fragment
	 * instance exists; it does not start any load.
	 */
	public void loadContent() {
		if (AlarmsBaseFragment.currentTab == 0) {
			if (AlarmsRateFragment.getInstance() != null) {
				findViewById(R.id.tab_1).setSelected(true);
				findViewById(R.id.tab_2).setSelected(false);
				setTitle("Hlásiče kurzu");
			}
		} else {

			if (AlarmsTradeFragment.getInstance() != null) {
				findViewById(R.id.tab_1).setSelected(false);
				findViewById(R.id.tab_2).setSelected(true);
				setTitle("Hlásiče obchodu");
			}
		}
	}

	public static AlarmsFragment getAlarmsFragment() {
		return AlarmsBaseFragment.fragment;
	}

	private void setTitleBarButtons() {
		// REFRESH BUTTON
		refreshButton = new TitleBarButton(R.drawable.title_bar_button_refresh,
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Refresh reloads whichever list is current, with no check of the loaded
						// flags or of login dialogs, and it leaves those flags unchanged.
						if (AlarmsBaseFragment.getCurrentFragment() == AlarmsFragment.RATE)
							AlarmsRateFragment.getInstance().startTask();
						else
							AlarmsTradeFragment.getInstance().startTask();
					}
				});
		addButtonToTitleBar(refreshButton, TITLE_BAR_SIDE_RIGHT);

		// ADD NEW ALARM

		addAlarm = new TitleBarButton(R.drawable.title_bar_button_edit, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens AddAlarmActivity as a dialog activity without asking for a result.
				Intent i = new Intent(AlarmsBaseFragment.this, AddAlarmActivity.class);
				startDialogActivity(i);
			}
		});
		addButtonToTitleBar(addAlarm, TITLE_BAR_SIDE_RIGHT);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		switch (keyCode) {
		// The menu key opens MenuActivity as a dialog for result with request code 0.
		case KeyEvent.KEYCODE_MENU: {
			Intent i = new Intent(this, MenuActivity.class);
			startDialogActivityForResult(i, 0);
			handled = true;
			break;
		}
		// The back key is reported as handled without calling super, so the base class's own back
		// handling does not run on this screen.
		case KeyEvent.KEYCODE_BACK:
			handled = true;
			break;
		default:
			handled = super.onKeyDown(keyCode, event);
			break;
		}
		return handled;
	}

	/**
	 * Also logs the name of the new fragment.
	 */
	public static void setCurrentFragment(AlarmsFragment fragment) {
		AlarmsBaseFragment.fragment = fragment;
		Log.i("setCurrentFragment", "current fragment: " + fragment.name());

	}

	public static AlarmsFragment getCurrentFragment() {
		return AlarmsBaseFragment.fragment;
	}

	public static boolean isTradeLoaded() {
		return tradeLoaded;
	}

	public static void setTradeLoaded(boolean tradeLoaded) {
		AlarmsBaseFragment.tradeLoaded = tradeLoaded;
	}

	public static boolean isRateLoaded() {
		return rateLoaded;
	}

	public static void setRateLoaded(boolean rateLoaded) {
		AlarmsBaseFragment.rateLoaded = rateLoaded;
	}

}
