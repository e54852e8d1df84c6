/*
 * Supplies the orders and trades pager: position 0 builds an OrderFragment and position 1 a
 * TradesFragment from the stored context. Returning POSITION_NONE from getItemPosition tells the
 * pager that no existing page keeps its position, so pages are set up again on
 * notifyDataSetChanged.
 */
package cz.nordevio.fio;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import cz.nordevio.fio.orders.OrderFragment;

/**
 * Pager with two fixed tabs: orders and trades.
 */
public class ViewPagerOrderTradeAdapter extends FragmentPagerAdapter{

	private Context context;
	/**
	 * Holds only the fragment last created by getItem.
	 */
	Fragment fragment;
	
	public ViewPagerOrderTradeAdapter(Context context, FragmentManager fm) {
		
		super(fm);
		this.context = context;
	}
	
	@Override
	public Fragment getItem(int position) {
		
		// Any position outside 0–1 gets an empty Fragment.
		fragment = new Fragment();
		  
		switch (position) {
		  
		  case 0:
		
			  fragment = OrderFragment.newInstance(this.context);
		   
		    break;
		  case 1:

			  fragment = TradesFragment.newInstance(this.context);
		   
		    break;
		}
		
		return fragment;
	}
	
	@Override
	public int getCount() {

		// Must match the cases handled in getItem.
		return 2;
	}
	
	@Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
