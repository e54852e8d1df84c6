package cz.nordevio.fio.tabsgroup;

import android.content.Intent;
import android.os.Bundle;

import cz.nordevio.fio.OrderTradesActivity;
import cz.nordevio.framework.activity.TabGroupActivity;

/**
 * 
 *  Kontejner pro ty aktivity, kere se nachazi v TabHostu
 * jako Jiné -> Můj účet -> Obchody .
 * 
 */
public class TabsGroupFragmentOrderTradeActivity extends TabGroupActivity {

	/**
	 * The trades activity is the root child and is keyed by its class name.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		startChildActivity(OrderTradesActivity.class.getName(), 
				new Intent(this, OrderTradesActivity.class));
	}

	/**
	 * This override only calls super and adds no behaviour of its own.
	 */
	@Override
	protected void onResume() {
		super.onResume();
	}
}
