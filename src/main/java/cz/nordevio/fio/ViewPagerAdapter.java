/*
 * Feeds a view pager a fixed set of three pages. getItem builds a new fragment for positions 0 to
 * 2 through each page class's newInstance factory, passing the stored context.
 */
package cz.nordevio.fio;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

public class ViewPagerAdapter extends FragmentPagerAdapter{

	private Context context;
	Fragment fragment;
	
	public ViewPagerAdapter(Context context, FragmentManager fm) {
		
		super(fm);
		this.context = context;
	}
	
	@Override
	public Fragment getItem(int position) {
		
		// Returned as an empty page for any position outside 0 to 2.
		fragment = new Fragment();
		  
		switch (position) {
		  
		  case 0:
		
			  fragment = PortfolioFragment.newInstance(this.context);
		   
		    break;
		  case 1:

			  fragment = MoneyLoansFragment.newInstance(this.context);
		   
		    break;
		  
			case 2:

			  fragment = LoansFragment.newInstance(this.context);
			   
			  break;
		}
		
		return fragment;
	}
	
	@Override
	public int getCount() {

		return 3;
	}
	
	@Override
    public int getItemPosition(Object object) {
        // Returning POSITION_NONE makes notifyDataSetChanged treat every current page as removed,
        // so the pager rebuilds them.
        return POSITION_NONE;
    }
}
