/*
 * Tab container whose onCreate hands AlarmsBaseFragment to the inherited startChildActivity,
 * passing that class's name and an explicit Intent for it.
 */
package cz.nordevio.fio.tabsgroup;

import android.content.Intent;
import android.os.Bundle;

import cz.nordevio.fio.AlarmsBaseFragment;
import cz.nordevio.framework.activity.TabGroupActivity;

public class TabsGroupAlarmsActivity extends TabGroupActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		startChildActivity(AlarmsBaseFragment.class.getName(), new Intent(this,
				AlarmsBaseFragment.class));
	}

}
