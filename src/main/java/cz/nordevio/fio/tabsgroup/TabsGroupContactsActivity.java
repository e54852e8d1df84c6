package cz.nordevio.fio.tabsgroup;

import android.content.Intent;
import android.os.Bundle;

import cz.nordevio.fio.ContactActivity;
import cz.nordevio.framework.activity.TabGroupActivity;

/**
 * Kontejner pro ty aktivity, kere se nachazi v TabHostu Kontakt
 * 
 */
public class TabsGroupContactsActivity extends TabGroupActivity {

	/**
	 * super.onCreate must run first, because the contact activity is then started as the root
	 * child of the group.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		startChildActivity(ContactActivity.class.getName(), new Intent(this,
				ContactActivity.class));
	}

}
