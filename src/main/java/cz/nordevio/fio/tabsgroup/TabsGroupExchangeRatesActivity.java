/*
 * Tab container that, once super.onCreate has run, hands ExchangeRatesActivity to
 * startChildActivity, passing that class's name and an explicit Intent built from this container.
 */
package cz.nordevio.fio.tabsgroup;

import android.content.Intent;
import android.os.Bundle;

import cz.nordevio.fio.ExchangeRatesActivity;
import cz.nordevio.framework.activity.TabGroupActivity;

public class TabsGroupExchangeRatesActivity extends TabGroupActivity	{
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startChildActivity(ExchangeRatesActivity.class.getName(), new Intent(
        		TabsGroupExchangeRatesActivity.this, ExchangeRatesActivity.class));
    }
}
