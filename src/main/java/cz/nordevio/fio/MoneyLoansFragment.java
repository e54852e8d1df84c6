/*
 * Shows the current portfolio's currency balances as rows in a list, loading them through an
 * ApiTask and filling a LinearLayout from the response. A static reload flag on
 * PortfolioMoneyBaseFragment links this screen to the detail screen. Tapping a row sets the flag
 * and opens the detail activity for that currency. When this fragment resumes with the flag set,
 * it clears it, resets the shared load flags and reloads if tab 1 is showing. newInstance records
 * the created fragment so other code can reach it through getInstance.
 */
package cz.nordevio.fio;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cz.nordevio.fio.api.AppData;
import cz.nordevio.fio.api.ListMoney;
import cz.nordevio.fio.api.Request;
import cz.nordevio.fio.entity.PortfolioIdHolder;
import cz.nordevio.fio.task.ApiTask;
import cz.nordevio.framework.activity.BaseFragment;
import cz.nordevio.framework.exception.ApplicationException;
import cz.tordara.android.smartbroker.R;

import java.util.ArrayList;

import org.json.JSONException;

public class MoneyLoansFragment extends Fragment{

	/**
	 * Holds the fragment made by the latest newInstance call; getInstance returns it, or null
	 * before any call.
	 */
	private static MoneyLoansFragment instance;
	/**
	 * Inflated in onCreateView; the OK callback looks up the table inside it, so the view must
	 * exist before a response arrives.
	 */
	private ViewGroup root;
	/**
	 * Assigned only in the OK callback, so it stays null until the first successful load, which is
	 * why clearAll checks it.
	 */
	private LinearLayout linLay;
	ArrayList<Pair<String, Object>> moneyIdsList = new ArrayList<Pair<String, Object>>();

    /**
     * Refreshed from PortfolioIdHolder each time doTask runs.
     */
    Long portfolioId;

	public static MoneyLoansFragment getInstance(){
		return instance == null ? null : instance;
	}

	/**
	 * Each call replaces the instance that getInstance returns.
	 */
	public static Fragment newInstance(Context context) {
		MoneyLoansFragment f = new MoneyLoansFragment();
		instance = f;
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		root = (ViewGroup) inflater.inflate(R.layout.prt_layout_two, null);
		return root;
	}

	@Override
	public void onResume() {
		super.onResume();

		Log.i("MoneyLoansFragment", "onResume");
		// Consumes the flag and marks money as loaded while portfolio and loans are not; the list
		// is fetched again only when tab index 1 is current.
		if(PortfolioMoneyBaseFragment.forceMoneyReload) {
			PortfolioMoneyBaseFragment.forceMoneyReload = false;
			PortfolioMoneyBaseFragment.portfolioLoaded = false;
			PortfolioMoneyBaseFragment.moneyLoaded = true;
			PortfolioMoneyBaseFragment.loansLoaded = false;
            if (PortfolioMoneyBaseFragment.getCurrentTab() == 1) {
                startTask();
            }
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		Log.i("MoneyLoansFragment", "onPause");
	}

	public void clearAll(){
        if(linLay!=null)
            linLay.removeAllViews();
	}

	public void startTask() {
		Log.i("MoneyLoansFragment", "startTask");
		// doTask fetches the list, and then one of the two callbacks receives the result.
		new ApiTask<ArrayList<ListMoney.Money>>(
				(BaseFragment)getActivity(),
				getActivity().getParent()){
			@Override
			public ArrayList<ListMoney.Money> doTask() throws ApplicationException, JSONException {
                ListMoney listMoney = new ListMoney(AppData.appVersion);
                portfolioId = PortfolioIdHolder.getId();
                // Requests the money list for the current portfolio with the session token, then
                // reads the list from the same object.
                listMoney.sendRequestCache(portfolioId, AppData.getToken());
                return listMoney.getMoneyList();
			}
			@Override
			public void doAfterOkResponse(ArrayList<ListMoney.Money> money) {
                linLay = (LinearLayout) root.findViewById(R.id.por_table_layout);
                // Clears earlier rows so a reload replaces the list instead of appending to it.
                linLay.removeAllViews();
                LayoutInflater inflater = (LayoutInflater) (getActivity()).getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                for (int i = 0; i < money.size(); i++) {
                    View v = inflater.inflate(R.layout.mon_row, null);
                    TextView nameView = (TextView) v.findViewById(R.id.mon_left_text_tv);
                    TextView amountView = (TextView) v.findViewById(R.id.mon_mid_text_tv);
                    TextView changeInPerView = (TextView) v.findViewById(R.id.mon_right_text_tv);
                    ImageView view = (ImageView) v.findViewById(R.id.mon_next_icon_iv);
                    View row = v.findViewById(R.id.mon_item_ll);
                    // Kept final per row so each click listener opens its own currency.
                    final Long currencyId = money.get(i).getCurrencyId();
                    //click listener
                    row.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Set before leaving so that this fragment's onResume reloads the
                            // balances on return.
                            PortfolioMoneyBaseFragment.forceMoneyReload = true;
                            Intent intent = new Intent((BaseFragment)getActivity(), MoneyDetailActivity.class);
                            intent.putExtra("currencyId", currencyId);
                            ((BaseFragment)getActivity()).startChildActivity(intent);
                        }
                    });
                    nameView.setText(money.get(i).getCurrency());
                    // The middle column gets buying power and the right column gets the total,
                    // each formatted by Request.convertToString.
                    amountView.setText(Request.convertToString(money.get(i).getBuyingPower()));
                    changeInPerView.setText(Request.convertToString(money.get(i).getTotal()));
                    linLay.addView(v);
                }
			}
			@Override
			public void doAfterErrorResponse(ArrayList<ListMoney.Money> virPortfolio) {
			}
			@Override
			public String getProgressDialogMessage() {
				return getResources().getString(R.string.abt_sending_dialog_message);
			}
		};
	}
}
