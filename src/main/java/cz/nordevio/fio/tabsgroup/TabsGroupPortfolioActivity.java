/*
 * Tab container whose onCreate hands PortfolioMoneyBaseFragment to startChildActivity, passing
 * that class's name and an explicit Intent built from this container. Its onResume override only
 * calls the superclass.
 */
package cz.nordevio.fio.tabsgroup;

import android.content.Intent;
import android.os.Bundle;

import cz.nordevio.fio.PortfolioMoneyBaseFragment;
import cz.nordevio.framework.activity.TabGroupActivity;

public class TabsGroupPortfolioActivity extends TabGroupActivity	{
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startChildActivity(PortfolioMoneyBaseFragment.class.getName(), new Intent(
        		TabsGroupPortfolioActivity.this, PortfolioMoneyBaseFragment.class));
    }

	@Override
	protected void onResume() {
		super.onResume();
	}
}
