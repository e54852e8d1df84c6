/*
 * Hosts a two-page ViewPager with an orders page and a trades page, plus a title-bar refresh
 * button. The selected page is kept in the static currentTab and fragment, so it survives new
 * instances. onResume enables Task's one-task zone, rebuilds the pager, attaches the page listener
 * and updates the title. onPause disables the zone and clears both loaded flags, so each page's
 * data loads again the first time it is selected after the next resume. Refresh drops the cache of
 * the page named by fragment and reloads it.
 */
package cz.nordevio.fio;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import cz.nordevio.fio.api.ListOrders;
import cz.nordevio.fio.api.ListTrades;
import cz.nordevio.fio.orders.OrderFragment;
import cz.nordevio.framework.activity.BaseFragment;
import cz.nordevio.framework.component.TitleBarButton;
import cz.nordevio.framework.task.Task;
import cz.tordara.android.smartbroker.R;

public class OrderTradesActivity extends BaseFragment
{

    /**
     * 0 is the orders page and 1 is the trades page.
     */
    private static int currentTab = 0;
    private ViewPagerOrderTradeAdapter _adapter;
    private ViewPager _mViewPager;
    /**
     * Makes ORDER the default only on the first onCreate in the process; later instances keep the
     * page last stored in fragment.
     */
    private static boolean firstInit = true;
    private static OrdersFragment fragment;
    
    /**
     * Set when a page's data is first loaded after a resume; onPause clears both.
     */
    private boolean tradeLoaded = false;
    private boolean orderLoaded = false;

    private TitleBarButton refreshChoiceButton;
    
	public static enum OrdersFragment {
        ORDER, TRADE
    }
	
	public static int getCurrentTab() {
		return currentTab;
	}

    private void setUpView()
    {
        _mViewPager = (ViewPager) findViewById(R.id.viewPager);
        // A new adapter is made on each resume, and setCurrentItem then restores the stored page.
        // The page listener is attached later, in setTab, so this restore does not reach
        // onPageSelected.
        _adapter = new ViewPagerOrderTradeAdapter(getApplicationContext(), getSupportFragmentManager());

        _mViewPager.setAdapter(_adapter);
        _mViewPager.setCurrentItem(currentTab);
        
        // Only the orders tab is highlighted here; loadContent highlights the trades tab.
        if (currentTab == 0) findViewById(R.id.tab_1).setSelected(true);
    }
    
    private void initTitleRefreshButton() {
    	this.refreshChoiceButton = new TitleBarButton(R.drawable.title_bar_button_refresh, new View.OnClickListener()
		{					
			public void onClick(View v)
			{
				// Chooses by the stored fragment, not by currentTab. For orders, the list cache
				// flag is cleared before the load restarts; for trades, the trade cache is reset
				// before reloading.
				if (getCurrentFragment() == OrdersFragment.ORDER) {					
					ListOrders.cached = false;
					OrderFragment.getInstance().startTaskId();
				} else {
					ListTrades.resetCache();
					TradesFragment.getInstance().loadBasicData();
				}
			}
		});
		addButtonToTitleBar(refreshChoiceButton, TITLE_BAR_SIDE_RIGHT);
    }
    
    private void setTab()
    {      
        _mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {

            @Override
            public void onPageSelected(int position)
            {
                // Positions other than 0 and 1 change nothing.
                switch (position)
                {
                case 0:
                    currentTab = 0;
                    setCurrentFragment(OrdersFragment.ORDER);                    
                    findViewById(R.id.tab_1).setSelected(true);
                    findViewById(R.id.tab_2).setSelected(false);
                    
                    setTitle(R.string.orders);
                    setTitleBarIcon(R.drawable.title_bar_icon_pokyny);
                    
                    // Loads orders only on the first selection since the last resume; selecting
                    // the page again reuses what was loaded.
                    if (!orderLoaded) {
                    	OrderFragment.getInstance().startTaskId();
                    	orderLoaded = true;
                    	
                    }
                    break;
                case 1:
                    currentTab = 1;
                    setCurrentFragment(OrdersFragment.TRADE);
                    findViewById(R.id.tab_1).setSelected(false);
                    findViewById(R.id.tab_2).setSelected(true);
                    
                    setTitle(R.string.trades);
                    setTitleBarIcon(R.drawable.title_bar_icon_obchody);
                    
                    
                    if (!tradeLoaded) {
                    	Log.i("setTab", "onPageSelected");
                    	
                    	TradesFragment.getInstance().loadBasicData();
                    	tradeLoaded = true;
                    }

                    break;
                default:
                    break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int arg0)
            {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
            {
               
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_order_trade_layout);        
        
        setTitle(R.string.orders);
        setTitleBarIcon(R.drawable.title_bar_icon_pokyny);
        
        if (firstInit) {
        	setCurrentFragment(OrdersFragment.ORDER);
        	firstInit = false;
        }
        
        initTitleRefreshButton();
    }
    
    @Override
    public void onPause() {
    	super.onPause();
    	Task.setOneTaskZone(false);
    	System.out.println("Task.setOneTaskZone(false);");
    	orderLoaded = false;
    	tradeLoaded = false;
    }

    @Override
    public void onResume()
    {    	
        super.onResume();
        Task.setOneTaskZone(true);
        
    	Log.i("OrderTradesActivity", "onResume");
    	
        // setUpView must run before setTab, since the listener is attached to the pager that
        // setUpView creates.
        setUpView();
        
        setTab();
        
        loadContent();
        
    }

    /**
     * Only updates the title, icon and tab highlight for the stored page, and only when that
     * page's fragment instance exists; it starts no loading.
     */
    public void loadContent()
    {
    	System.out.println("currentTab " + currentTab);
    	
        if (currentTab == 0)
        {				        	
            if (OrderFragment.getInstance() != null)
            {    
            	setTitle(R.string.orders);
                setTitleBarIcon(R.drawable.title_bar_icon_pokyny);
            }
        }
        else
        {
            if (TradesFragment.getInstance() != null)
            {        
            	currentTab = 1;
            	findViewById(R.id.tab_1).setSelected(false);
                findViewById(R.id.tab_2).setSelected(true);
            	
                setTitle(R.string.trades);
                setTitleBarIcon(R.drawable.title_bar_icon_obchody);
            }
        }
    }

    
    /**
     * Menu opens MenuActivity with request code 0, Back is consumed and does nothing, and other
     * keys go to the superclass. Returns true for both handled keys.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        boolean result = true;

        switch (keyCode)
        {
        case KeyEvent.KEYCODE_MENU:

            final Intent intent = new Intent(this, MenuActivity.class);
            startActivityForResult(intent, 0);
            break;
        case KeyEvent.KEYCODE_BACK:

            break;
        default:
            result = super.onKeyDown(keyCode, event);
            break;
        }

        return result;
    }
    
    /**
     * Static, so the refresh button sees the page chosen by any instance. A null argument throws
     * at fragment.name().
     */
    public static void setCurrentFragment(OrdersFragment fragment) {
    	OrderTradesActivity.fragment = fragment;
    	Log.i("setCurrentFragment","current fragment: " + fragment.name());
    }
    
    public static OrdersFragment getCurrentFragment() {
    	return OrderTradesActivity.fragment;
    }
    
    /**
     * Returns the same value as getCurrentFragment.
     */
    public static OrdersFragment getOrdersFragment() {
    	return fragment;
    }
}
