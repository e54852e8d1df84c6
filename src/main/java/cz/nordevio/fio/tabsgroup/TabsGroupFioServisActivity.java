/*
 * Tab container for the service screens, whose onCreate hands FioServiceActivity to the inherited
 * startChildActivity, passing that class's name and an explicit Intent for it.
 */
package cz.nordevio.fio.tabsgroup;

import android.content.Intent;
import android.os.Bundle;

import cz.nordevio.fio.FioServiceActivity;
import cz.nordevio.framework.activity.TabGroupActivity;

/**
 * Kontejner pro aktivity servisu.
 * 
 */
public class TabsGroupFioServisActivity extends TabGroupActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		startChildActivity(FioServiceActivity.class.getName(), new Intent(this,
				FioServiceActivity.class));
	}

}
