/*
 * Tab container whose onCreate starts RegisterIdActivity through startChildActivity. The first
 * argument is PortfolioMoneyBaseFragment's class name, while the explicit Intent targets
 * RegisterIdActivity. Its onResume override only calls the superclass.
 */
package cz.nordevio.fio.tabsgroup;

import android.content.Intent;
import android.os.Bundle;

import cz.nordevio.fio.PortfolioMoneyBaseFragment;
import cz.nordevio.fio.RegisterIdActivity;
import cz.nordevio.framework.activity.TabGroupActivity;

public class TabsGroupRegisterIdActivity extends TabGroupActivity	{
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startChildActivity(PortfolioMoneyBaseFragment.class.getName(), new Intent(
        		TabsGroupRegisterIdActivity.this, RegisterIdActivity.class));
    }

	@Override
	protected void onResume() {
		super.onResume();
	}
}
