package cz.nordevio.fio.tabsgroup;

import android.content.Intent;
import android.os.Bundle;

import cz.nordevio.fio.OtherOptionsActivity;
import cz.nordevio.framework.activity.TabGroupActivity;

/**
 * Kontejner pro ty aktivity, kere se nachazi v TabHostu
 * jako Jiné.
 * 
 * 
 */
public class TabsGroupOtherActivity extends TabGroupActivity {

	/**
	 * The options list is started as the root child right after super.onCreate, with its class
	 * name as its id.
	 */
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		startChildActivity(OtherOptionsActivity.class.getName(), new Intent(this,
				OtherOptionsActivity.class));
	}

}
