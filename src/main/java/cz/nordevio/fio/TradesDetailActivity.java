/*
 * Shows the detail of one trade. On creation it reads an order id from the launching intent's
 * extras and requests that trade's detail through an ApiTask, using the stored token and portfolio
 * id. On success it inflates one row per returned item into the list layout, formatting each value
 * by its item type. The login state is checked again each time the screen resumes.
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
import cz.nordevio.fio.api.DetailTrade;
import cz.nordevio.fio.entity.PortfolioIdHolder;
import cz.nordevio.fio.task.ApiTask;
import cz.nordevio.framework.activity.BaseActivity;
import cz.nordevio.framework.exception.ApplicationException;
import cz.tordara.android.smartbroker.R;

import java.util.List;

import org.json.JSONException;

public class TradesDetailActivity extends BaseActivity {
	/**
	 * Extras of the launching intent, assigned in onCreate before startTask runs and later read
	 * inside doTask for the orderId key.
	 */
	private Bundle bundle;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.trade_detail);
		setTitle(R.string.trades);
        setTitleBarIcon(R.drawable.title_bar_icon_obchody);
		Intent intent = getIntent();
		bundle = intent.getExtras();
		TextView subtitle = (TextView) findViewById(R.id.subtitle);
		subtitle.setText("Detail");
		// Called last, after bundle is assigned, because the task's doTask reads the order id from
		// it.
		startTask();

	}

	private void startTask() {
		
		new ApiTask<DetailTrade>(this, this.getParent()) {
			@Override
			public DetailTrade doTask() throws ApplicationException, JSONException {
				DetailTrade detailOrder = new DetailTrade(AppData.appVersion);
				System.out.println("orderId "+ bundle.getLong("orderId"));
				// If the extras hold no orderId, getLong returns 0 and that 0 is sent as the id.
				detailOrder.sendRequest(AppData.getToken(), PortfolioIdHolder.getId(), bundle.getLong("orderId"));
				return detailOrder;
			}

			@Override
			public String getProgressDialogMessage() {
				return TradesDetailActivity.this.getResources().getString(R.string.abt_sending_dialog_message);
			}

			@Override
			public void doAfterOkResponse(DetailTrade detailTrade) {
				
				ViewGroup table = (ViewGroup) findViewById(R.id.list);

				LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				
				
				List<DetailTrade.Items> details = detailTrade.getItemsList();
				
				// Rows are appended in the order of the returned item list; the first text view
				// always gets the label and the second the value formatted by type.
				for (int i = 0; i < details.size(); i++) {
					  View child = vi.inflate(R.layout.order_detail_item, null);
					  ((TextView)child.findViewById(R.id.tv1)).setText(details.get(i).getLabel());
					  // Types 4 and 6 go through different Helper formatting methods, and any type
					  // not matched here is shown as its raw string.
					  if(details.get(i).getType() == 4){
						  ((TextView)child.findViewById(R.id.tv2)).setText(Helper.getFioWholeDateStringCZ(details.get(i).getValue()));
					  }else if(details.get(i).getType() == 3){
						  // For type 3 a null value shows a dash instead of being parsed; a
						  // non-null value must parse as a double, or parseDouble throws.
						  if(details.get(i).getValue() != null){
							  // Rows with exactly this label are formatted by
							  // double2textWithoutRounding; every other non-null type 3 row goes
							  // through double2text.
							  if(details.get(i).getLabel().equals("Počet kusů")){
								  ((TextView)child.findViewById(R.id.tv2)).setText(Helper.double2textWithoutRounding(Double.parseDouble(details.get(i).getValue())));
							  }else{
								  ((TextView)child.findViewById(R.id.tv2)).setText(Helper.double2text(Double.parseDouble(details.get(i).getValue())));
							  }
							  
						  }else{
							  ((TextView)child.findViewById(R.id.tv2)).setText("-");
						  }
					  }else if(details.get(i).getType() == 6){
						  ((TextView)child.findViewById(R.id.tv2)).setText(Helper.getFioDateNoTimeStringCZ(details.get(i).getValue()));
					  }else{
						  ((TextView)child.findViewById(R.id.tv2)).setText(details.get(i).getValue());
					  }
					  table.addView(child);
				}
				
			}

			@Override
			public void doAfterErrorResponse(DetailTrade portfolios) {
				
			}

		};
	}
	
	@Override
	protected  void onResume() {
		super.onResume();
		// Runs on every resume, not only at creation, so the check also applies when the user
		// returns to this screen.
		if(!AppData.isUserLogged()){
			Helper.resctictedAreaAccess(this, TabsActivity.getContext());
		}
	}


}
