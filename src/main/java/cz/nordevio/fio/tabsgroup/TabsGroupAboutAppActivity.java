package cz.nordevio.fio.tabsgroup;

import android.content.Intent;
import android.os.Bundle;

import cz.nordevio.fio.AboutAppActivity;
import cz.nordevio.framework.activity.TabGroupActivity;

/**
 * 
 *  Kontejner pro ty aktivity, kere se nachazi v TabHostu 
 * jako Jiné -> O aplikaci
 *
 */
public class TabsGroupAboutAppActivity extends TabGroupActivity {

	/**
	 * This container holds one child, the about screen, which is opened as soon as the container
	 * is created.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The class name is used as the child's id in the tab group.
		startChildActivity(AboutAppActivity.class.getName(), new Intent(this,
				AboutAppActivity.class));
	}
}
