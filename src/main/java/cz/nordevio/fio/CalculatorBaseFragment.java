/*
 * Hosts the calculator screen: a ViewPager with two pages, a margin page and a trade page, and two
 * tab views whose selected state mirrors the current page. Static fields hold the current tab
 * index, the page type in use and the last created instance, so they are shared across instances
 * and outlive any one of them. On each resume, the pager and its adapter are rebuilt, the
 * page-change listener is attached, and loadContent re-syncs the tab highlight and page type with
 * the stored tab index. Page changes update the same static state and call onResume directly on
 * the page fragment's instance.
 */
package cz.nordevio.fio;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;

import cz.nordevio.fio.calculator.CalculatorMarginFragment;
import cz.nordevio.fio.calculator.CalculatorTradeFragment;
import cz.nordevio.fio.calculator.ViewPagerAdapterCalculator;
import cz.nordevio.framework.activity.BaseActivityInterface;
import cz.nordevio.framework.activity.BaseFragment;
import cz.tordara.android.smartbroker.R;

public class CalculatorBaseFragment extends BaseFragment {

	/**
	 * The last instance whose onCreate ran, returned by the static getActivity.
	 */
	private static CalculatorBaseFragment activity;

	public enum CalcFragment {MARGIN, TRADE};
	/**
	 * Page type in use, read and written through the static accessors; onCreate resets it to
	 * MARGIN, and page changes and loadContent update it.
	 */
	public static CalcFragment calcFragment;
	
	/**
	 * Static, so the selected page survives new instances of this screen and setUpView restores
	 * it.
	 */
	private static int currentTab = 0;
	private ViewPager _mViewPager;
	private ViewPagerAdapterCalculator _adapter;
	private boolean initMargin = true;
	private boolean initTrade = false;
	boolean[] loaded = new boolean[2];
	private void setUpView() {
		_mViewPager = (ViewPager) findViewById(R.id.viewPagerCalc);
		_adapter = new ViewPagerAdapterCalculator(getApplicationContext(), getSupportFragmentManager());
		_mViewPager.setAdapter(_adapter);
		// The current item is set before setTab attaches the listener, so this restore does not
		// run onPageSelected; loadContent handles the highlight instead.
		_mViewPager.setCurrentItem(currentTab);
		
		// Only tab 1 is highlighted here, while loadContent sets the highlight for either page.
		if(currentTab == 0) {
			findViewById(R.id.tab_1).setSelected(true);
		}
	}
	
	private void setTab() {
		// Must run after setUpView, because _mViewPager is assigned there.
		_mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
            public void onPageSelected(int position) {
                switch(position) {
	                case 0:
	                	currentTab = 0;
	                	findViewById(R.id.tab_1).setSelected(true);
	                	findViewById(R.id.tab_2).setSelected(false);
	                	Log.i("Fragment","MARGIN");
	                	calcFragment = CalcFragment.MARGIN;
	                	// The fragment's onResume is called by hand, since a page change alone
	                	// does not resume it.
	                	CalculatorMarginFragment.getInstance().onResume();
	                	loadContent2();
	                	break;
	                case 1:
	                	currentTab = 1;
	                	findViewById(R.id.tab_1).setSelected(false);
	                	findViewById(R.id.tab_2).setSelected(true);
	                	Log.i("Fragment","TRADE");
	                	calcFragment = CalcFragment.TRADE;
	                	CalculatorTradeFragment.getInstance().onResume();
	                	loadContent2();
	                	break;
                }
            }
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {}
			@Override
			public void onPageScrollStateChanged(int arg0) {}
		});
	}	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.calc_layout);
		setTitle(R.string.calc_title_layout);
		
        setTitleBarIcon(R.drawable.icon_kalkulatorg);
        
		activity = this;
		
		Log.i("CalculatorBaseFragment", "onCreate()");
    	calcFragment = CalcFragment.MARGIN;
	}
	
	public static BaseActivityInterface getActivity() {
        return activity;
    }
	
	@Override
	protected void onResume() {
		super.onResume();
		
		Log.i("CalculatorBaseFragment", "onResume()");
		setUpView();
		setTab();
		loadContent();
	}

	public void loadContent(){
		// The highlight and page type change only when the matching fragment instance exists;
		// otherwise the earlier state is left as it is.
		if(currentTab == 0){
			if(CalculatorMarginFragment.getInstance() != null){
				findViewById(R.id.tab_1).setSelected(true);
	        	findViewById(R.id.tab_2).setSelected(false);
				calcFragment = CalcFragment.MARGIN;
			}
		}
		else {
			if(CalculatorTradeFragment.getInstance() != null){
				findViewById(R.id.tab_1).setSelected(false);
	        	findViewById(R.id.tab_2).setSelected(true);
				calcFragment = CalcFragment.TRADE;
			}
		}
	}
	public void loadContent2(){
		if(currentTab == 0){
			CalculatorMarginFragment.getInstance();
		}else{
			CalculatorTradeFragment.getInstance();
		}
	}
    
	public static void setCalcFragment(CalcFragment calcFragment) {
		CalculatorBaseFragment.calcFragment = calcFragment;
	}

	public static CalcFragment getCalcFragment() {
		return calcFragment;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean consumed = true;
		switch(keyCode){
			// Back is consumed and does nothing, so it never leaves this screen.
			case KeyEvent.KEYCODE_BACK: 
				break;
			case KeyEvent.KEYCODE_MENU:
				Intent i = new Intent(this, MenuActivity.class);
				// Menu opens MenuActivity as a dialog activity for a result with request code 0,
				// and every other key goes to the base class.
				startDialogActivityForResult(i, 0);
				break;
			default:
				consumed = super.onKeyDown(keyCode, event);
		}
		return consumed;
	}
}
