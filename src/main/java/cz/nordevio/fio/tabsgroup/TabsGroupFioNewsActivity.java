/*
 * Tab container whose onCreate hands MessageListActivity to the inherited startChildActivity,
 * passing that class's name together with an explicit Intent targeting it.
 */
package cz.nordevio.fio.tabsgroup;

import android.content.Intent;
import android.os.Bundle;

import cz.nordevio.fio.MessageListActivity;
import cz.nordevio.framework.activity.TabGroupActivity;

public class TabsGroupFioNewsActivity extends TabGroupActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		startChildActivity(MessageListActivity.class.getName(), new Intent(this,
				MessageListActivity.class));
	}

  
}
