/*
 * Tab container whose onCreate hands CalculatorBaseFragment to the inherited startChildActivity,
 * passing that class's name together with an explicit Intent targeting it.
 */
package cz.nordevio.fio.tabsgroup;

import android.content.Intent;
import android.os.Bundle;

import cz.nordevio.fio.CalculatorBaseFragment;
import cz.nordevio.framework.activity.TabGroupActivity;

public class TabsGroupCalculatorActivity extends TabGroupActivity
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		startChildActivity(CalculatorBaseFragment.class.getName(),
				new Intent(this, CalculatorBaseFragment.class));
	}
    
}
