/*
 * Shows the user's loans as rows in one tab, fetched by a background API task, and opens a detail
 * screen when a row is tapped. The most recently created instance is kept in a static field so
 * other screens can reach it. A static reload flag is set when a row is tapped, and onResume
 * refetches on return, but only while tab 2 is current. onCreateView must have run before a fetch
 * result arrives, because the success callback looks up the table inside root.
 */
package cz.nordevio.fio;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cz.nordevio.fio.api.AppData;
import cz.nordevio.fio.api.ListLoan;
import cz.nordevio.fio.api.ListLoan.Loan;
import cz.nordevio.fio.api.Request;
import cz.nordevio.fio.entity.PortfolioIdHolder;
import cz.nordevio.fio.task.ApiTask;
import cz.nordevio.framework.activity.BaseFragment;
import cz.nordevio.framework.exception.ApplicationException;
import cz.tordara.android.smartbroker.R;

import java.util.ArrayList;

import org.json.JSONException;

public class LoansFragment extends Fragment {
	
	/**
	 * Overwritten by every newInstance call, so getInstance returns the latest fragment created,
	 * or null before the first one.
	 */
	private static LoansFragment loanFragment;
	
	/**
	 * Set to true by each successful fetch; nothing in this class sets it back to false.
	 */
	public static boolean loaded = false;
	private LinearLayout portfolioTable2;
	private ViewGroup root;
	
	/**
	 * Static so the request survives while the detail activity is in front; a row click sets it
	 * and onResume consumes it.
	 */
	private static boolean reloadData = false;

	
/**
 * Return the single instance of the fragment, to allow control from other places.
 */
	public static LoansFragment getInstance(){
		return loanFragment;
	}

	public static Fragment newInstance(Context context) {
		 
		LoansFragment f = new LoansFragment();
		loanFragment = f;
		
		return f;
	}
	
	/**
	 * Does nothing until a fetch has succeeded, because portfolioTable2 is only assigned in the
	 * success callback.
	 */
	public void clearAll(){
		if(portfolioTable2 != null)  {	
			portfolioTable2.removeAllViews();
		}
	}
	
	@Override
	public void onResume(){
		super.onResume();
		
		Log.i("LoansFragment", "onResume");
		// When nobody is logged in, the loan cache flag and the stored portfolio id are dropped so
		// the next fetch does not reuse them.
		if(!AppData.isUserLogged()){
			ListLoan.cached = false;
			PortfolioIdHolder.wipePortfolioId();
		}
		
		
	if(isReloadData()) {
		
		// The flag is cleared before the tab check, so returning while another tab is current
		// consumes the request without fetching.
		setReloadData(false);

		// reload only when the loans tab is the current one
		if (PortfolioMoneyBaseFragment.getCurrentTab() == 2) {
			startTaskLoan();
		}
	}
	}
	@Override
	public void onPause() {
		super.onPause();
		Log.i("LoansFragment", "onPause");
	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		// Inflated with a null parent, so the layout_ attributes of the XML root are not applied
		// against the container.
		root = (ViewGroup) inflater.inflate(R.layout.loans, null);

		return root;
	}
	
	
	public void startTaskLoan() 
	{
		Log.i("LoansFragment", "startTaskLoan");

		 
		// The hosting activity must be a BaseFragment, or this cast throws ClassCastException.
		new ApiTask<ArrayList<Loan>> ((BaseFragment) getActivity(), getActivity().getParent()) {
			
			@Override
			public ArrayList<Loan> doTask() throws ApplicationException, JSONException {			
				
				ListLoan loans = new ListLoan(AppData.appVersion);
				loans.sendRequestCache(PortfolioIdHolder.getId(), AppData.getToken());
				return loans.getLoanList();
			}

			@Override
			public void doAfterOkResponse(ArrayList<Loan> loans) {
				loaded = true;				
				portfolioTable2 = (LinearLayout) root.findViewById(R.id.por_table_layout2);

				LayoutInflater inflater = (LayoutInflater) 
						LoansFragment.this.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);				
				
				// For an empty list, existing rows are left in place and only the no-loans message
				// is made visible.
				if (loans.size() > 0) {
					portfolioTable2.removeAllViews();

					for(int i=0; i<loans.size(); i++) {
					
						View v = inflater.inflate(R.layout.por_loan_row, null);
						
						TextView tv1 = (TextView) v.findViewById(cz.tordara.android.smartbroker.R.id.por_left_text_tv);				
						TextView tv2 = (TextView) v.findViewById(cz.tordara.android.smartbroker.R.id.por_mid_text_tv);
						TextView tv3 = (TextView) v.findViewById(cz.tordara.android.smartbroker.R.id.por_mid_text_tv2);
						TextView tv4 = (TextView) v.findViewById(cz.tordara.android.smartbroker.R.id.por_right_text_tv);
						
						// Copied into a final local so each row's listener opens the detail for
						// its own loan's currency.
						final Long currencyId = loans.get(i).getCurrencyId();	
						
				        View row = v.findViewById(cz.tordara.android.smartbroker.R.id.por_item_ll);
				        row.setOnClickListener(new View.OnClickListener()
				        {						
							@Override
							public void onClick(View v) {
								// Makes onResume refetch when the user comes back from the detail
								// screen.
								LoansFragment.setReloadData(true);
								
								Intent intent = new Intent((BaseFragment) LoansFragment.this.getActivity(), LoanDetailActivity.class);
								intent.putExtra("currencyId", currencyId);					
	
								((BaseFragment) LoansFragment.this.getActivity()).startChildActivity(intent);
								
							}
				        });
				        
						tv1.setText(loans.get(i).getLoanType());
						tv2.setText(Request.convertToString(loans.get(i).getDraw()));
						tv3.setText(Request.convertToString(loans.get(i).getLimit()));
						tv4.setText(Request.convertToString(loans.get(i).getLiabilityPercentage()));
						
						portfolioTable2.addView(v);
					}
				}
				else {
					((TextView) root.findViewById(cz.tordara.android.smartbroker.R.id.noLoansMsg)).setVisibility(View.VISIBLE);
				}
			}

			@Override
				public void doAfterErrorResponse(ArrayList<Loan> securities) {
					// On error only a line is printed; the table keeps whatever rows it already
					// had.
					System.out.println("error");
				}

			@Override
				public String getProgressDialogMessage() {			
					return LoansFragment.this.getResources().getString(R.string.abt_sending_dialog_message);
				}	
			};

	}
	
	public static boolean isReloadData() {
		return reloadData;
	}

	public static void setReloadData(boolean reloadData) {
		LoansFragment.reloadData = reloadData;
	}
}
