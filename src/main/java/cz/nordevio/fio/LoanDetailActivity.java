/*
 * Shows one loan account as a list of label and value rows. onCreate keeps the launching Intent's
 * extras and starts an ApiTask at once. The task builds a DetailLoan request from the portfolio
 * id, the current token and the "currencyId" long from those extras. On success it inflates one
 * mon_detail_item row per field into the layout's list container. onResume only checks the login
 * state and raises the restricted-area prompt when no user is logged in.
 */
package cz.nordevio.fio;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cz.nordevio.fio.api.AppData;
import cz.nordevio.fio.api.DetailLoan;
import cz.nordevio.fio.api.Request;
import cz.nordevio.fio.entity.PortfolioIdHolder;
import cz.nordevio.fio.task.ApiTask;
import cz.nordevio.framework.activity.BaseActivity;
import cz.nordevio.framework.exception.ApplicationException;
import cz.tordara.android.smartbroker.R;

import org.json.JSONException;

public class LoanDetailActivity extends BaseActivity {

	/**
	 * Holds the launching Intent's extras. doTask reads "currencyId" from it, so it is assigned
	 * before startTask runs.
	 */
	private Bundle bundle;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Reuses the order_detail layout, which supplies the subtitle view and the list container
		// filled later.
		setContentView(R.layout.order_detail);

		setTitle("Úvěry");
		setTitleBarIcon(R.drawable.icon_loans);

		Intent i = getIntent();
		bundle = i.getExtras();

		TextView tv_stitle = (TextView) findViewById(R.id.subtitle);
		tv_stitle.setText("Detail");

		// The request starts in onCreate, before the login check in onResume.
		startTask();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// This check runs on every resume, so coming back after a logout brings up the login
		// prompt. Helper skips the prompt while a dialog is already showing.
		if (!AppData.isUserLogged()) {
			Helper.resctictedAreaAccess(LoanDetailActivity.this, TabsActivity.getContext());
		}

	}

	private void startTask() {
		new ApiTask<DetailLoan>(this, getParent()) {

			@Override
			public DetailLoan doTask() throws ApplicationException, JSONException {
				DetailLoan detailOrder = new DetailLoan(AppData.appVersion);
				// Bundle.getLong returns 0 when "currencyId" is absent.
				detailOrder.sendRequest(PortfolioIdHolder.getId(), AppData.getToken(), bundle.getLong("currencyId"));

				return detailOrder;
			}

			@Override
			public String getProgressDialogMessage() {
				return getResources().getString(R.string.abt_sending_dialog_message);
			}

			@Override
			public void doAfterOkResponse(DetailLoan detailMoney) {

				ViewGroup list = (ViewGroup) findViewById(R.id.list);
				LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View v;

				// Each inflate passes a null parent, so layout params on the row XML's root are
				// not applied. Rows are appended after whatever the list already holds.
				v = inflater.inflate(R.layout.mon_detail_item, null);
				((TextView) v.findViewById(R.id.tv1)).setText("Typ úvěru");
				((TextView) v.findViewById(R.id.tv2)).setText(detailMoney.getLoanType());
				list.addView(v);

				v = inflater.inflate(R.layout.mon_detail_item, null);
				((TextView) v.findViewById(R.id.tv1)).setText("Poskytovatel úvěru");
				((TextView) v.findViewById(R.id.tv2)).setText(detailMoney.getProvider());
				list.addView(v);

				v = inflater.inflate(R.layout.mon_detail_item, null);
				((TextView) v.findViewById(R.id.tv1)).setText("Měna úvěru");
				((TextView) v.findViewById(R.id.tv2)).setText(detailMoney.getCurrency());
				list.addView(v);

				v = inflater.inflate(R.layout.mon_detail_item, null);
				((TextView) v.findViewById(R.id.tv1)).setText("Úvěrový rámec");
				((TextView) v.findViewById(R.id.tv2)).setText(Request.convertToString(detailMoney.getLimit()));
				list.addView(v);

				v = inflater.inflate(R.layout.mon_detail_item, null);
				((TextView) v.findViewById(R.id.tv1)).setText("Čerpání");
				((TextView) v.findViewById(R.id.tv2)).setText(Request.convertToString(detailMoney.getDraw()));
				list.addView(v);

				v = inflater.inflate(R.layout.mon_detail_item, null);
				((TextView) v.findViewById(R.id.tv1)).setText("Objem short pozice");
				((TextView) v.findViewById(R.id.tv2)).setText(Request.convertToString(detailMoney.getShortPosition()));
				list.addView(v);

				v = inflater.inflate(R.layout.mon_detail_item, null);
				((TextView) v.findViewById(R.id.tv1)).setText("Aktuální hodnota ručení");
				((TextView) v.findViewById(R.id.tv2)).setText(Request.convertToString(detailMoney.getLiabilityAmount()));
				list.addView(v);

				v = inflater.inflate(R.layout.mon_detail_item, null);
				((TextView) v.findViewById(R.id.tv1)).setText("Požadované ručení");
				((TextView) v.findViewById(R.id.tv2)).setText(Request.convertToString(detailMoney.getLiabilityRequested()));
				list.addView(v);

				v = inflater.inflate(R.layout.mon_detail_item, null);
				((TextView) v.findViewById(R.id.tv1)).setText("Procento ručení ");
				((TextView) v.findViewById(R.id.tv2)).setText(Request.convertToString(detailMoney.getLiabilityPercentage()));
				list.addView(v);

				v = inflater.inflate(R.layout.mon_detail_item, null);
				((TextView) v.findViewById(R.id.tv1)).setText("Datum příští obnovy úvěru");
				((TextView) v.findViewById(R.id.tv2)).setText(Helper.getFioDateNoTimeStringCZ(detailMoney.getNextRefreshDate()));
				list.addView(v);

			}

			// An error response adds no rows, so the list stays empty.
			@Override
			public void doAfterErrorResponse(DetailLoan loan) {
			}
		};

	}
}
