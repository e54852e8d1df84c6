/*
 * Supplies the calculator's two pages: position 0 is the margin calculator and position 1 the
 * trade calculator. Returning POSITION_NONE makes the pager treat every page as removed after
 * notifyDataSetChanged, so getItem builds new fragments.
 */
package cz.nordevio.fio.calculator;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.Log;

public class ViewPagerAdapterCalculator extends FragmentPagerAdapter {
	private Context _context;
	Fragment f;

    public ViewPagerAdapterCalculator(Context context, FragmentManager fm) {
        super(fm);
        _context = context;
    }

    
    @Override
    public Fragment getItem(int position) {
    	Log.i("ViewPagerAdapterCalculator", "getItem");
    	// Any position other than 0 or 1 gets this blank fragment.
    	f = new Fragment();
    	switch (position) {
		case 0:
			f = CalculatorMarginFragment.newInstance(_context);
			break;
		
		case 1:
			f = CalculatorTradeFragment.newInstance(_context);
			break;
		}
        return f;
    }
    
    
    @Override
    public int getItemPosition(Object object) {
       return POSITION_NONE;
    }
    
    
    @Override
    public int getCount() {
        return 2;
    }
}
