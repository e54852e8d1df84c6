/*
 * Tab container whose onCreate hands BranchesListActivity to the inherited startChildActivity,
 * passing that class's name together with an explicit Intent targeting it.
 */
package cz.nordevio.fio.tabsgroup;

import android.content.Intent;
import android.os.Bundle;

import cz.nordevio.fio.BranchesListActivity;
import cz.nordevio.framework.activity.TabGroupActivity;

public class TabsGroupBranchesActivity extends TabGroupActivity
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		startChildActivity(BranchesListActivity.class.getName(),
				new Intent(this, BranchesListActivity.class));
	}
      
}
