/*
 * Lists the trading markets from the ListMarkets API as tappable rows, followed by one fixed
 * own-portfolio row, and each row opens SecuritiesActivity for its market. Every resume loads the
 * list through the cached request, while the title-bar refresh button resets the cache first. A
 * static search bundle lets other screens queue a security detail, which the next onResume opens
 * before it reloads the list. The filter button opens SearchFilterActivity.
 */
package cz.nordevio.fio;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cz.nordevio.fio.api.AppData;
import cz.nordevio.fio.api.ListMarkets;
import cz.nordevio.fio.api.ListMarkets.Markets;
import cz.nordevio.fio.entity.OwnPortfolio;
import cz.nordevio.fio.task.ApiTask;
import cz.nordevio.framework.activity.BaseActivity;
import cz.nordevio.framework.component.TitleBarButton;
import cz.nordevio.framework.exception.ApplicationException;
import cz.tordara.android.smartbroker.R;

import java.util.ArrayList;

import org.json.JSONException;

public class MarketsActivity extends BaseActivity {

	/**
	 * Holds the market rows; it is emptied at the start of each successful load, so repeated
	 * resumes or refreshes do not stack duplicate rows.
	 */
	private LinearLayout marketListTable;

	/**
	 * Static, so it outlives any single activity instance; the next onResume of whichever instance
	 * runs consumes a non-null value.
	 */
	private static Bundle searchBundle = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.mar_markets_list);
		marketListTable = (LinearLayout) findViewById(R.id.mar_list_ll);
		setTitle(R.string.mar_title);
		setTitleBarIcon(R.drawable.title_bar_icon_trhy);

		final Intent i = new Intent(this, LocalService.class);
		// Binds LocalService through the application context with auto-create; mIsBound and
		// mConnection come from the base class.
		mIsBound = getApplicationContext().bindService(i, mConnection, Context.BIND_AUTO_CREATE);

		initTitleRefreshButton(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Passing true makes doTask call sendRequestCacheReset instead of
				// sendRequestCache, so a manual refresh always bypasses the cached list.
				startTask(true);
			}
		});

		// Add filter button
		TitleBarButton searchChoiceButton = new TitleBarButton(R.drawable.title_bar_button_filter, new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(MarketsActivity.this, SearchFilterActivity.class);
				startActivity(i);
			}
		});
		
		addButtonToTitleBar(searchChoiceButton, TITLE_BAR_SIDE_RIGHT);
	}

	@Override
	public void onResume() {
		super.onResume();

		if (dialog != null) {
			if (dialog.isShowing())
				;
		}
		// The bundle is cleared before the child activity starts, so a later resume will not
		// reopen the same detail; the id is read as a long and market and title as strings.
		if (searchBundle != null) {
			Intent intent = new Intent(this, SecuritiesDetailActivity.class);
			intent.putExtra("id", searchBundle.getLong("id"));
			intent.putExtra("market", searchBundle.getString("market"));
			intent.putExtra("title", searchBundle.getString("title"));
			searchBundle = null;
			startChildActivity(intent);
		}
		// Runs even after a queued detail is opened, so the list still reloads from the cache on
		// every resume.
		startTask(false);
	}

	public void startTask(boolean refresh) {
		// Copied into a final local so the anonymous task's doTask can read it.
		final boolean forceRefresh = refresh;

		new ApiTask<ArrayList<Markets>>(MarketsActivity.this, MarketsActivity.this.getParent()) {

			@Override
			public ArrayList<Markets> doTask() throws ApplicationException, JSONException {
				ListMarkets listMarkets = new ListMarkets(AppData.appVersion);

				if (forceRefresh == true)
					listMarkets.sendRequestCacheReset(AppData.getToken());
				else
					listMarkets.sendRequestCache(AppData.getToken());

				return listMarkets.getMarketsList();
			}

			@Override
			public void doAfterOkResponse(ArrayList<Markets> markets) {
				Log.i("MarketsActivity task", "doAfterOKsize: " + markets.size());
				LayoutInflater inf = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				// Clears the previous rows before rebuilding, so the table always shows only the
				// latest response.
				marketListTable.removeAllViews();
				// fills the table
				for (int i = 0; i < markets.size(); i++) {
					View portRow;
					portRow = inf.inflate(R.layout.mar_list_row, null);
					TextView marketNameView = (TextView) portRow.findViewById(R.id.mar_name_view);
					RelativeLayout marketRowClicable = (RelativeLayout) portRow.findViewById(R.id.mar_choice);
					// Captured per iteration in final locals, so each row's listener sends its own
					// market id and name rather than the last one.
					final Long marketId = markets.get(i).getMarketId();
					final String marketName = markets.get(i).getMarketName();
					marketRowClicable.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent i = new Intent(MarketsActivity.this, SecuritiesActivity.class);
							i.putExtra("marketId", marketId);
							i.putExtra("marketName", marketName);
							startChildActivity(i);
						}
					});
					marketNameView.setText(markets.get(i).getMarketName());
					marketListTable.addView(portRow);
				}

				// Appended after all markets, so 3 markets give 4 rows; this row passes
				// OwnPortfolio.OWN_PORTFOLIO_ID and the fixed label to the same
				// SecuritiesActivity.
				View portRow = inf.inflate(R.layout.mar_list_row, null);
				TextView marketNameView = (TextView) portRow.findViewById(R.id.mar_name_view);
				RelativeLayout marketRowClicable = (RelativeLayout) portRow.findViewById(R.id.mar_choice);
				final Long marketId = OwnPortfolio.OWN_PORTFOLIO_ID;
				marketRowClicable.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent i = new Intent(MarketsActivity.this, SecuritiesActivity.class);
						i.putExtra("marketId", marketId);
						i.putExtra("marketName", "Oblíbené CP");
						startChildActivity(i);
					}
				});
				marketNameView.setText("Oblíbené CP");
				marketListTable.addView(portRow);

			}

			@Override
			public void doAfterErrorResponse(ArrayList<Markets> result) {
				Log.i("MarketsActivity task", "doAfterError");

			}

			@Override
			public String getProgressDialogMessage() {
				return getResources().getString(R.string.abt_sending_dialog_message);
			}

		};
	}
	
	public static Bundle getSearchBundle() {
		return searchBundle;
	}

	/**
	 * Queues a security detail (id, market, title) for the next onResume to open.
	 */
	public static void setSearchBundle(Bundle searchBundle) {
		MarketsActivity.searchBundle = searchBundle;
	}
}
