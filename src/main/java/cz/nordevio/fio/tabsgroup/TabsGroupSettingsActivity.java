/*
 * Side panel container for settings, whose onCreate hands SettingsActivity to the inherited
 * startChildActivity, passing that class's name and an explicit Intent for it.
 */
package cz.nordevio.fio.tabsgroup;

import android.content.Intent;
import android.os.Bundle;

import cz.nordevio.fio.SettingsActivity;
import cz.nordevio.framework.activity.TabGroupActivity;

/**
 * Boční panel pro nastavení
 * 
 */
public class TabsGroupSettingsActivity extends TabGroupActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startChildActivity(SettingsActivity.class.getName(), new Intent(this, SettingsActivity.class));
    }

}
