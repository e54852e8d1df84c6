/*
 * A click handler for one security. It copies that security's identity, prices, ranges, change and
 * volume values into a Bundle, adds the portfolio id, and opens SecuritiesDetailActivity through
 * the host activity's startChildActivity instead of startActivity.
 */
package cz.nordevio.fio.markets;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cz.nordevio.fio.SecuritiesActivity;
import cz.nordevio.fio.SecuritiesDetailActivity;
import cz.nordevio.fio.api.Securities;

public class SecuritiesDetailListener implements View.OnClickListener {
	
	private SecuritiesActivity activity;
	private Securities securities;
	private Long actualPortfolioId;

	public SecuritiesDetailListener(SecuritiesActivity activity, Securities securities, Long actualPortfolioId) {
		this.securities = securities;
		this.activity = activity;
		this.actualPortfolioId = actualPortfolioId;
	}

	@Override
	public void onClick(View view) {
		Bundle data = new Bundle();
		// The receiving activity has to read the values back with these same key strings.
		data.putLong("id", securities.getId());
		data.putString("title", securities.getTitle());
		data.putString("ticker", securities.getTicker());
		data.putString("market", securities.getMarket());
		data.putSerializable("amount", securities.getAmount());
		data.putSerializable("annualRangeMax", securities.getAnnualRangeMax());
		data.putSerializable("annualRangeMin", securities.getAnnualRangeMin());
		data.putSerializable("ask", securities.getAsk());
		data.putSerializable("bid", securities.getBid());
		data.putSerializable("dailyRangeMin", securities.getDailyRangeMin());
		data.putSerializable("dailyRangeMax", securities.getDailyRangeMax());
		data.putSerializable("change", securities.getChange());
		data.putSerializable("changeInPer", securities.getChangeInPer());
		data.putSerializable("volumeInTh", securities.getVolumeInTh());
		data.putSerializable("price", securities.getPrice());
		// actualPortfolioId is a Long that putLong unboxes, so a null portfolio id passed to the
		// constructor throws NullPointerException when the view is clicked.
		data.putLong("actualPortfolioId", actualPortfolioId);

		Intent intent = new Intent(activity, SecuritiesDetailActivity.class);
		intent.putExtras(data);
		activity.startChildActivity(intent);
	}
	
}
