/*
 * Click handler for one order row: it copies that order's fields into a Bundle and opens
 * OrdersDetailActivity with them as a child activity of the hosting screen.
 */
package cz.nordevio.fio.orders;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cz.nordevio.fio.api.ListOrders;
import cz.nordevio.framework.activity.BaseFragment;

/**
 * Listener pro zobrazení detailu pokynu.
 */
public class OrdersDetailListener implements View.OnClickListener {

	private ListOrders.Orders orders;

	private OrderFragment activity;

	public OrdersDetailListener(OrderFragment originactivity, ListOrders.Orders orders) {
		this.orders = orders;
		this.activity = originactivity;
	}

	@Override
	public void onClick(View v) {
		// Every value except orderId is stored as a string; appending "" turns each into its text
		// form, and a null reference becomes "null". OrdersDetailActivity reads only orderId and
		// state from these extras.
		Bundle portfolioDetail = new Bundle();

		portfolioDetail.putLong("orderId", orders.getOrderId());
		portfolioDetail.putString("orderName", orders.getName() + "");
		portfolioDetail.putString("date", orders.getDate() + "");
		portfolioDetail.putString("ticker", orders.getTicker());
		portfolioDetail.putString("direction", orders.getDirection());
		portfolioDetail.putString("desiredAmount", orders.getDesiredAmount() + "");
		portfolioDetail.putString("price", orders.getPrice() + "");
		portfolioDetail.putString("currency", orders.getCurrency());
		portfolioDetail.putString("stop_cena", "stop_cena" + "");
		portfolioDetail.putString("state", orders.getState() + "");
		portfolioDetail.putString("satisfiedAmount", orders.getSatisfiedAmount() + "");
		portfolioDetail.putString("userIdent", orders.getUserIdent() + "");

		// The fragment's activity is cast to BaseFragment, which starts the detail screen through
		// startChildActivity.
		Intent i = new Intent((BaseFragment) activity.getActivity(), OrdersDetailActivity.class);
		i.putExtras(portfolioDetail);
		((BaseFragment) activity.getActivity()).startChildActivity(i);
	}

}
