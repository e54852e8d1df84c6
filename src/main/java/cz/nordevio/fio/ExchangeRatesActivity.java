/*
 * Shows currency pairs with their buying and selling rates. On each resume a Task checks whether
 * the token is active. With an inactive token it calls Helper.semiRestrictedAreaAccess and then
 * loads the rates with no progress message. With an active token it loads them with the usual
 * message. startTask sends ListExchangeRates and rebuilds the rows, and tapping a rate cell opens
 * CurrencyConvertActivity, which works only while the token is active.
 */
package cz.nordevio.fio;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cz.nordevio.fio.api.AppData;
import cz.nordevio.fio.api.ListExchangeRates;
import cz.nordevio.fio.api.Request;
import cz.nordevio.fio.entity.RatesEntity;
import cz.nordevio.fio.task.ApiTask;
import cz.nordevio.framework.activity.BaseActivity;
import cz.nordevio.framework.activity.TabGroupActivity;
import cz.nordevio.framework.exception.ApplicationException;
import cz.nordevio.framework.task.Task;
import cz.tordara.android.smartbroker.R;

import java.util.ArrayList;

import org.json.JSONException;

/**
 * Activity displaying Exchange rates List
 */
public class ExchangeRatesActivity extends BaseActivity {
	
	private LinearLayout exchangeRatesTable;
	private LayoutInflater inflater;
	private boolean isStartup;
	private ListExchangeRates lerAPI;
	/**
	 * Written by the check task in onResume and read when rows are built, so cells follow the
	 * latest check.
	 */
	private boolean tokenIsActive;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.exr_main_layout);
		setTitle(R.string.exr_title);
		setTitleBarIcon(R.drawable.title_bar_icon_exchange);
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
        exchangeRatesTable = (LinearLayout)findViewById(R.id.exr_table_layout_ll);
		
        lerAPI = new ListExchangeRates(AppData.appVersion);
	}
	
	@Override
	public void onStop() {
		super.onStop();
		// Sets the static PortfolioMoneyBaseFragment.forceMoneyReload flag every time this
		// activity stops.
		PortfolioMoneyBaseFragment.forceMoneyReload = true;
	}
	
	public void onResume() {
		super.onResume();
		
		// The check and reload are skipped while the inherited dialog is showing.
		if (dialog == null || !dialog.isShowing()) {
			Log.v("Exchange Debug", "Pre-task");
			new Task<Object>(ExchangeRatesActivity.this, TabGroupActivity.getContext()) {

				@Override
				public Object doTask() throws JSONException, ApplicationException {
					// The result is null for an active token and a non-null marker otherwise;
					// doAfterTask uses only its nullness.
					Object o = null;
					tokenIsActive = Helper.isTokenActive(AppData.getToken());
					if(!tokenIsActive) {
						Log.v("ExchangeRates Debug", "Token is not active");
						o = new Object();
					} else {
						Log.v("Exchange Debug", "Active");
					}
					return o;
				}
				
				@Override
				public String getProgressDialogMessage() {
					return getResources().getString(R.string.abt_sending_dialog_message);
				}
				
				@Override
				public void doAfterTask(Object o) {
					if(o != null) {
						Log.v("ExchangeRates Debug", "Invoking dialog");
						Helper.semiRestrictedAreaAccess(ExchangeRatesActivity.this, TabGroupActivity.getContext());
						startTask(AppData.getToken(), true);
					} else
						startTask(AppData.getToken(), false);
				}
			};
		}
	}

	/**
	 * Sends the rate request in the background and, on success, replaces all rows. isSilent
	 * decides whether a progress message is returned.
	 */
	private void startTask(final String token, final boolean isSilent) {
		Log.v("Currency Debug", "Start task");
		new ApiTask<Object>(ExchangeRatesActivity.this, TabGroupActivity.getContext()) {

			@Override
			public Object doTask() throws JSONException, ApplicationException {
				lerAPI.sendRequest(token);
				return null;
			}

			@Override
			public String getProgressDialogMessage() {
				return !isSilent ? getResources().getString(R.string.abt_sending_dialog_message) : null;
			}

			@Override
			public void doAfterOkResponse(Object rateList) {
				/* Prepare data */
				ArrayList<RatesEntity> rates = lerAPI.getRatesList();
				// Old rows are cleared so that repeated resumes do not duplicate them.
				exchangeRatesTable.removeAllViews();
				
				for(RatesEntity r : rates) {
					View v = inflater.inflate(R.layout.exr_row_layout, null);
					
					TextView tv = (TextView) v.findViewById(R.id.exr_left_text_tv);
					tv.setText(r.getCurrency1Ticker() + " / " + r.getCurrency2Ticker());
					
					TextView tv1 = (TextView) v.findViewById(R.id.exr_mid_text_tv);
					tv1.setText(Request.convertToString(r.getBuyingRate()));
					// The middle cell shows the buying rate and opens the converter with isFirst
					// true, while the right cell shows the selling rate and uses false.
					tv1.setOnClickListener(new RowLeftClickListener(r));
					
					TextView tv2 = (TextView) v.findViewById(R.id.exr_right_text_tv);
					tv2.setText(Request.convertToString(r.getSellingRate()));
					tv2.setOnClickListener(new RowRightClickListener(r));
					
					if(tokenIsActive)
						setRowClickable(v, true);
					else
						setRowClickable(v, false);
					
					exchangeRatesTable.addView(v);
				}
			}

			@Override
			public void doAfterErrorResponse(Object t) {
			}
		};
	}
	
	/**
	 * Toggles clickability of both rate cells of one row; the pair label stays as it is.
	 */
	private void setRowClickable(View row, boolean flag) {
		TextView tv1 = (TextView) row.findViewById(R.id.exr_mid_text_tv);
		tv1.setClickable(flag);
		TextView tv2 = (TextView) row.findViewById(R.id.exr_right_text_tv);
		tv2.setClickable(flag);
	}
	

	/**
	 * Opens the converter for the buying rate; it differs from RowRightClickListener only in the
	 * isFirst value.
	 */
	class RowLeftClickListener implements View.OnClickListener {
		RatesEntity rate;
		
		public RowLeftClickListener(RatesEntity rate) {
			this.rate = rate;
		}
		
		@Override
		public void onClick(View v) {
			
			/* Pass selected rate entity into new Layout */
			Bundle b = new Bundle();
			// The RatesEntity is passed as a Parcelable under "rateEntity".
			b.putParcelable("rateEntity", rate);
			
			/* Start intent with Bundle */
			Intent i = new Intent(ExchangeRatesActivity.this, CurrencyConvertActivity.class);
			i.putExtras(b);
			i.putExtra("isFirst", true);
			startDialogActivity(i);
		}
	}
	
	class RowRightClickListener implements View.OnClickListener {
		RatesEntity rate;
		
		public RowRightClickListener(RatesEntity rate) {
			this.rate = rate;
		}
		
		@Override
		public void onClick(View v) {
			
			/* Pass selected rate entity into new Layout */
			Bundle b = new Bundle();
			b.putParcelable("rateEntity", rate);
			
			/* Start intent with Bundle */
			Intent i = new Intent(ExchangeRatesActivity.this, CurrencyConvertActivity.class);
			i.putExtras(b);
			i.putExtra("isFirst", false);
			startDialogActivity(i);
		}
	}


}
