/*
 * Shows the money detail for one currency. onCreate sets up the layout and title, keeps the intent
 * extras, and starts a request built from the portfolio id, the login token and the extra
 * "currencyId". On success, one label and value row is added to the list container for each field
 * of the reply. Each resume checks that the user is still logged in.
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
import cz.nordevio.fio.api.DetailMoney;
import cz.nordevio.fio.api.Request;
import cz.nordevio.fio.entity.PortfolioIdHolder;
import cz.nordevio.fio.task.ApiTask;
import cz.nordevio.framework.activity.BaseActivity;
import cz.nordevio.framework.exception.ApplicationException;
import cz.tordara.android.smartbroker.R;

import org.json.JSONException;

public class MoneyDetailActivity extends BaseActivity {
	
	/**
	 * Extras of the starting intent; doTask reads "currencyId" from them as a long.
	 */
	private Bundle bundle;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_detail);
		setTitle(R.string.money_label);
		setTitleBarIcon(R.drawable.title_bar_icon_penize);

		Intent mIntent = getIntent();
		bundle = mIntent.getExtras();

		TextView subtitle = (TextView) findViewById(R.id.subtitle);
		subtitle.setText("Detail");

		// Called after bundle is set, because the task reads the currency id from it.
		startTask();

	}
	
    protected void onResume() {
    	super.onResume();
    	
        // On each resume, a user who is not logged in is handed to Helper with the tabs context.
        if (!AppData.isUserLogged()) Helper.resctictedAreaAccess(this, TabsActivity.getContext());
    }

	private void  startTask() {
		// Anonymous task built with this activity and its parent; nothing else here starts it.
		new ApiTask<DetailMoney>(this,getParent()) {
			
			@Override
			public DetailMoney doTask() throws ApplicationException, JSONException {
				DetailMoney detailOrder = new DetailMoney(AppData.appVersion);
				// The portfolio id and currency id are turned into strings by appending an empty
				// string.
				detailOrder.sendRequest(PortfolioIdHolder.getId() + "", AppData.getToken(),
						bundle.getLong("currencyId") + "");
				return detailOrder;
			}
			
			@Override
			public void doAfterOkResponse(DetailMoney detailMoney) {
				// Rows are appended to the container. They are inflated with no parent, so the
				// root layout parameters in the row layout are not applied.
				ViewGroup vg = (ViewGroup) findViewById(R.id.list);
				LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View v;
				// Each row puts the label in tv1 and the value in tv2, numbers formatted by
				// Request.convertToString.
				v = li.inflate(R.layout.mon_detail_item, null);
				((TextView) v.findViewById(R.id.tv1)).setText("Měna");
				((TextView) v.findViewById(R.id.tv2)).setText(detailMoney.getCurrency());
				vg.addView(v);
				v = li.inflate(R.layout.mon_detail_item, null);
				((TextView) v.findViewById(R.id.tv1)).setText("Celkový stav");
				((TextView) v.findViewById(R.id.tv2)).setText(Request.convertToString(detailMoney.getTotal()));
				vg.addView(v);
				v = li.inflate(R.layout.mon_detail_item, null);
				((TextView) v.findViewById(R.id.tv1)).setText("V\u00a0nákupech");
				((TextView) v.findViewById(R.id.tv2)).setText(Request.convertToString(detailMoney.getBuying()));
				vg.addView(v);
				v = li.inflate(R.layout.mon_detail_item, null);
				((TextView) v.findViewById(R.id.tv1)).setText("V\u00a0prodejích");
				((TextView) v.findViewById(R.id.tv2)).setText(Request.convertToString(detailMoney.getSelling()));
				vg.addView(v);
				v = li.inflate(R.layout.mon_detail_item, null);
				((TextView) v.findViewById(R.id.tv1)).setText("Kupní síla");
				((TextView) v.findViewById(R.id.tv2)).setText(Request.convertToString(detailMoney.getBuyingPower()));
				vg.addView(v);
				v = li.inflate(R.layout.mon_detail_item, null);
				((TextView) v.findViewById(R.id.tv1)).setText("Peníze k\u00a0výběru");
				((TextView) v.findViewById(R.id.tv2)).setText(Request.convertToString(detailMoney.getWithdrawals()));
				vg.addView(v);
				v = li.inflate(R.layout.mon_detail_item, null);
				((TextView) v.findViewById(R.id.tv1)).setText("Kupní síla 2");
				((TextView) v.findViewById(R.id.tv2)).setText(Request.convertToString(detailMoney.getBuyingPower2()));
				vg.addView(v);
				v = li.inflate(R.layout.mon_detail_item, null);
				((TextView) v.findViewById(R.id.tv1)).setText("Short Power");
				((TextView) v.findViewById(R.id.tv2)).setText(Request.convertToString(detailMoney.getShortPower()));
				vg.addView(v);
			}
			
			// On error nothing is added, so the list stays empty.
			@Override
			public void doAfterErrorResponse(DetailMoney detailMoney) {
			}
			
			@Override
			public String getProgressDialogMessage() {
				return getResources().getString(R.string.abt_sending_dialog_message);
			}
		};
	}

}
