/*
 * Shows a three-page pager for portfolio, money and loans, and keeps the current tab and the
 * per-page "loaded" flags in static fields so they outlive each instance. onCreate stores the
 * instance and sets the default tab. onResume builds the pager, attaches the page listener, adds
 * the money-tab title buttons and syncs the tab highlight. Selecting a page switches the title,
 * icon and buttons, and starts that page's load task unless its flag says it already ran. onPause
 * clears the flags and each child fragment's data. The refresh button drops the matching list
 * cache and reloads the current page.
 */
package cz.nordevio.fio;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;

import cz.nordevio.fio.api.ListLoan;
import cz.nordevio.fio.api.ListMoney;
import cz.nordevio.fio.api.ListPortfolioSecurities;
import cz.nordevio.framework.activity.BaseActivity;
import cz.nordevio.framework.activity.BaseFragment;
import cz.nordevio.framework.component.TitleBarButton;
import cz.nordevio.framework.task.Task;
import cz.tordara.android.smartbroker.R;

public class PortfolioMoneyBaseFragment extends BaseFragment {

	/**
	 * Set in onCreate and returned by getInstance, so it refers to the most recently created
	 * instance.
	 */
	static PortfolioMoneyBaseFragment portfolioMoneyBaseFragment;
	/**
	 * Each flag is set when its page's load task is started, so selecting the page again does not
	 * reload it. onPause resets all three, selecting tab 0 resets loansLoaded, and selecting tab 2
	 * resets portfolioLoaded.
	 */
	static boolean portfolioLoaded = false;
	static boolean moneyLoaded = false;
	static boolean loansLoaded = false;
	/**
	 * Cleared when the money load is started from the page listener.
	 */
	public static boolean forceMoneyReload = false;
	public static int actualTab = 0;
	/**
	 * Static, so setCurrentFragment(PORTFOLIO) runs only on the first onCreate in the process, and
	 * later instances keep the tab that was last shown.
	 */
	private static boolean firstInit = true;
	private static PortfolioEnum currentFragment = PortfolioEnum.PORTFOLIO;
	public static int currentTab = 0;
	
	private static Long id;

	TitleBarButton button1;
	TitleBarButton button2;

	public static Long getId() {
		return id;
	}

	private ViewPager _mViewPager;
	private ViewPagerAdapter _adapter;
	private TitleBarButton refreshChoiceButton;
	/**
	 * An instance field, because setUpView runs on every onResume but the refresh button must be
	 * added only once per instance.
	 */
	private boolean refreshChoiceButtonIsReady = false;

	/**
	 * Builds a new adapter on each resume and restores the static currentTab. This highlights
	 * tab_1 only for tab 0; loadContent2 sets the highlight for the other tabs.
	 */
	private void setUpView() {
		_mViewPager = (ViewPager) findViewById(R.id.viewPager);
		_adapter = new ViewPagerAdapter(getApplicationContext(),
				getSupportFragmentManager());
		_mViewPager.setAdapter(_adapter);
		_mViewPager.setCurrentItem(currentTab);

		if (currentTab == 0)
			findViewById(R.id.tab_1).setSelected(true);

		if (!refreshChoiceButtonIsReady) {
			initTitleRefreshButton();
			refreshChoiceButtonIsReady = true;
		}
	}

	public static PortfolioMoneyBaseFragment getInstance() {
		return portfolioMoneyBaseFragment;
	}
	
	@Override
	public void onPause() {
		super.onPause();
		
		// Turns off the one-task zone that onResume turns on.
		Task.setOneTaskZone(false);
		
		// Resetting the flags makes the next page selection start a fresh load. Each child is
		// cleared only if its singleton exists.
		portfolioLoaded = false;
		moneyLoaded = false;
		loansLoaded = false;
		
		if (LoansFragment.getInstance() != null) {
			LoansFragment.getInstance().clearAll();
		}
		if (MoneyLoansFragment.getInstance() != null) {
			MoneyLoansFragment.getInstance().clearAll();
		}
		if (PortfolioFragment.getInstance() != null) {
			PortfolioFragment.getInstance().clearAll();
		}
	}
	
	private void setTab() {
		// setUpView calls setCurrentItem before this listener is attached, so the restored page
		// does not start a load through it.
		_mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int state) {

			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				setCurrentTab(position);
				switch (position) {
				case 0:
					
					setCurrentTab(0);
					findViewById(R.id.tab_1).setSelected(true);
					findViewById(R.id.tab_2).setSelected(false);
					findViewById(R.id.tab_3).setSelected(false);
					setTitle(R.string.por_main_title);
					setTitleBarIcon(R.drawable.title_bar_icon_portfolio);
					removeButtonKurzovniListek();
					removeMoneyTransferButton();

					// The portfolio task starts only once until the flag is reset by tab 2 or
					// onPause.
					if (!portfolioLoaded) {
						PortfolioFragment.getInstance().startTaskId();
						portfolioLoaded = true;
					}
					// Leaving the loans page here means loans load again the next time tab 2 is
					// selected.
					loansLoaded = false;
					break;
				case 1:
					
					setCurrentTab(1);
					findViewById(R.id.tab_1).setSelected(false);
					findViewById(R.id.tab_2).setSelected(true);
					findViewById(R.id.tab_3).setSelected(false);
					setTitle(R.string.money_label);
					setTitleBarIcon(R.drawable.title_bar_icon_penize);
					initButtonKurzovniListek();
					initMoneyTransferButton();
					
					// Money loads only while no login dialog is open. Otherwise the flag stays
					// false, so a later selection retries the load.
					if (!moneyLoaded && BaseActivity.numberLoginDialogs == 0) {
						forceMoneyReload = false;
						moneyLoaded = true;
						MoneyLoansFragment.getInstance().startTask();
					}
					break;
				case 2:
					
					setCurrentTab(2);
					findViewById(R.id.tab_1).setSelected(false);
					findViewById(R.id.tab_2).setSelected(false);
					findViewById(R.id.tab_3).setSelected(true);
					setTitleBarIcon(R.drawable.icon_loans);
					setTitle("Úvěry");

					// Uses the same login-dialog guard as the money page, so an open dialog
					// postpones the loans load.
					if (!loansLoaded && BaseActivity.numberLoginDialogs == 0) {
						loansLoaded = true;
						LoansFragment.getInstance().startTaskLoan();
					}
					removeButtonKurzovniListek();
					removeMoneyTransferButton();
					// The portfolio loads again when tab 0 is next selected.
					portfolioLoaded = false;
					break;
				}
			}

		});
	}

	public static enum PortfolioEnum {
		PORTFOLIO, MONEY, LOANS
	}
	
	/*
	 * buttons impl
	 */

	public void removeButtonKurzovniListek() {
		if (button1 != null) {
			removeButtonFromTitleBar(button1);
			button1 = null;
		}
	}

	/**
	 * Reads the static currentTab when clicked. It clears that list's cached flag before
	 * restarting its task, so the reload runs even when the page's loaded flag is set.
	 */
	private void initTitleRefreshButton() {
		refreshChoiceButton = new TitleBarButton(
				R.drawable.title_bar_button_refresh, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						System.out.println("refresh button currentTab " + currentTab);
						if ( currentTab == 0 ) {
							ListPortfolioSecurities.cached = false;
							PortfolioFragment.getInstance().startTaskId();
						}
						if ( currentTab == 1 ) {
							ListMoney.cached = false;
							MoneyLoansFragment.getInstance().startTask();							
						}
						if ( currentTab == 2 ) {
							ListLoan.cached = false;
							LoansFragment.getInstance().startTaskLoan();
						}
					}
				});
		// Added on the right side, as the exchange and transfer buttons.
		addButtonToTitleBar(refreshChoiceButton, TITLE_BAR_SIDE_RIGHT);

	}
	
	/**
	 * The null check keeps this from adding a second button. removeButtonKurzovniListek sets the
	 * field back to null so the button can be added again. The button opens the exchange rates
	 * screen.
	 */
	public void initButtonKurzovniListek() {
		if (button1 == null) {
			button1 = new TitleBarButton(R.drawable.title_bar_icon_exchange,
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							startChildActivity(new Intent(
									PortfolioMoneyBaseFragment.this,
									ExchangeRatesActivity.class));
						}
					});
			addButtonToTitleBar(button1, TITLE_BAR_SIDE_RIGHT);
		}
	}

	/**
	 * Uses the same add-once rule as button1. This button opens MoneyTransferActivity as a dialog.
	 */
	public void initMoneyTransferButton() {
		if (button2 == null) {
			button2 = new TitleBarButton(R.drawable.title_bar_button_nakup2,
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							startDialogActivity(new Intent(
									PortfolioMoneyBaseFragment.this,
									MoneyTransferActivity.class));
						}
					});
			addButtonToTitleBar(button2, TITLE_BAR_SIDE_RIGHT);
		}
	}

	public void removeMoneyTransferButton() {
		if (button2 != null) {
			removeButtonFromTitleBar(button2);
			button2 = null;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.prt_portfolio_layout);
		// Published here so getInstance works for other classes.
		portfolioMoneyBaseFragment = this;

		if ( firstInit ) {
			setCurrentFragment(PortfolioEnum.PORTFOLIO);
			firstInit = false;
		}
		
		// Defaults to the portfolio title and icon; loadContent2 replaces them on resume when tab
		// 1 or 2 is current.
		setTitle(R.string.por_main_title);
		setTitleBarIcon(R.drawable.title_bar_icon_portfolio);
	}

	public void onResume() {
		super.onResume();
		
		// The zone is on only between onResume and onPause.
		Task.setOneTaskZone(true);
		
		// setUpView must run first, because setTab attaches its listener to the pager it creates.
		// initButtons restores the tab-1 buttons, which the listener does not add for the restored
		// page.
		setUpView();
		setTab();
		initButtons();
		loadContent2();
	}

	/**
	 * Only tab 1 has extra title buttons; tabs 0 and 2 add none.
	 */
	public void initButtons() {
		switch (currentTab) {
		case 0:
			break;
		case 1:
			initButtonKurzovniListek();
			initMoneyTransferButton();
			break;
		case 2:
			break;
		}
	}
	
	/**
	 * Sets only the tab highlight and title for the stored tab and starts no load. Each branch
	 * acts only if that tab's child singleton exists.
	 */
	public void loadContent2() {
		Log.i("PortfolioMoneyBaseFragment", 
				"loadContent2");
		
		//set tabs
		if (getCurrentTab() == 0) {
			if ( PortfolioFragment.getInstance() != null ) {
				findViewById(R.id.tab_1).setSelected(true);
				findViewById(R.id.tab_2).setSelected(false);
				findViewById(R.id.tab_3).setSelected(false);
			}
		} else if (getCurrentTab() == 1) {
			if ( MoneyLoansFragment.getInstance() != null ) {
				findViewById(R.id.tab_1).setSelected(false);
				findViewById(R.id.tab_2).setSelected(true);
				findViewById(R.id.tab_3).setSelected(false);
				setTitle(R.string.money_label);
				setTitleBarIcon(R.drawable.title_bar_icon_penize);
			}
		} else {
			if ( LoansFragment.getInstance() != null ) {
				findViewById(R.id.tab_1).setSelected(false);
				findViewById(R.id.tab_2).setSelected(false);
				findViewById(R.id.tab_3).setSelected(true);
				setTitle("Úvěry");
			}
		}
	}

	/**
	 * Maps PORTFOLIO to 0 and MONEY to 1; any other value, such as LOANS, maps to 2. It does not
	 * move the pager, so the tab takes effect at the next setUpView.
	 */
	public static void setCurrentFragment(PortfolioEnum currentFragment) {
		PortfolioMoneyBaseFragment.currentFragment = currentFragment;
		Log.i("PortfolioMoneyBaseFragment", 
				"setCurrentFragment: " + currentFragment.name());
		if ( currentFragment == PortfolioEnum.PORTFOLIO ) {
			setCurrentTab(0);
		} else {
			if ( currentFragment == PortfolioEnum.MONEY ) {
				setCurrentTab(1);
			} else {
				setCurrentTab(2);
			}
		}
	}
	
	public static PortfolioEnum getCurrentFragment() {
		Log.i("PortfolioMoneyBaseFragment", 
				"getCurrentFragment: " + currentFragment.name());
		return currentFragment;
	}
	
	
	public static int getCurrentTab() {
		Log.i("PortfolioMoneyBaseFragment", 
				"getCurrentTab: " + currentTab);
		return currentTab;
	}
	
	public static void setCurrentTab(int currentTab2) {
		currentTab = currentTab2;
		Log.i("PortfolioMoneyBaseFragment", 
				"setCurrentTab: " + currentTab);
	}
}
