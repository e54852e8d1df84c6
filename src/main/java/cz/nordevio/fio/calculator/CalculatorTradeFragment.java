/*
 * Shows the trade calculator and rebuilds its inputs from the server form. It loads only while the
 * shared CalculatorBaseFragment selector is TRADE, which the margin fragment sets after its own
 * successful load. The load sends the saved form ID and saved response through GetTradeCalcForm,
 * gets the visible elements from TradeCalcElementsHelper and fills them into the layout. Once the
 * load is started, the selector goes back to MARGIN. The confirm button validates the inputs and
 * opens CalculatorResponseActivity with the form ID and the chosen market.
 */
package cz.nordevio.fio.calculator;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cz.nordevio.fio.CalculatorBaseFragment;
import cz.nordevio.fio.CalculatorResponseActivity;
import cz.nordevio.fio.api.AppData;
import cz.nordevio.fio.api.Elements;
import cz.nordevio.fio.api.GetTradeCalcForm;
import cz.nordevio.fio.calculator.CalcPreferences.CalcType;
import cz.nordevio.fio.task.ApiTask;
import cz.nordevio.framework.activity.BaseFragment;
import cz.nordevio.framework.exception.ApplicationException;
import cz.tordara.android.smartbroker.R;

import java.util.LinkedHashMap;

import org.json.JSONException;

public class CalculatorTradeFragment extends Fragment {

	/**
	 * Set by each newInstance call; the margin fragment reaches this fragment through getInstance
	 * to resume it.
	 */
	private static CalculatorTradeFragment instance;

	private LinkedHashMap<String, Elements> visibleElementsMap;
	private boolean init;
	/**
	 * When true, doTask skips the server request and only recomputes visibility; updateLayout sets
	 * it and onResume clears it.
	 */
	private boolean redraw;

	private ViewGroup root;
	private TextView titleText;
	private Button confirmButton;

	public static CalculatorTradeFragment getInstance() {
		return (instance == null) ? null : instance;
	}

	public static Fragment newInstance(Context context) {
		CalculatorTradeFragment result = new CalculatorTradeFragment();
		instance = result;
		return result;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		root = (ViewGroup) inflater.inflate(R.layout.calc_trade_layout, null);
		initComponents();
		init = true;
		// Index 1 of the loaded pair is the saved trade description, null if none was saved.
		titleText.setText(CalcPreferences.loadForm(CalcType.TRADE, getActivity())[1]);
		return root;
	}

	private void initComponents() {
		titleText = (TextView) root.findViewById(R.id.calc_strip_title_text_trade);
		confirmButton = (Button) root.findViewById(R.id.calc_trade_confirm_button);

		confirmButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// A null result means every input passed; otherwise it is the message to show.
				String elementsValidationResult = TradeCalcElementsHelper.checkEditTexts(getActivity());
				if (elementsValidationResult == null) {
					// checkEditTexts passed
					Intent responseIntent = new Intent((BaseFragment) getActivity(), CalculatorResponseActivity.class);
					responseIntent.putExtra("tradeFormId", CalcPreferences.loadForm(CalcType.TRADE, getActivity())[0]);
					responseIntent.putExtra("type", "trade");
					// Reads the visible "market" element, so the map must already hold that key.
					responseIntent.putExtra("market", visibleElementsMap.get("market").getValue());
					((BaseFragment) getActivity()).startChildActivity(responseIntent);
				} else {
					Toast toast = Toast.makeText(getActivity(), elementsValidationResult, Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}
			}
		});

	}

	@Override
	public void onResume() {
		super.onResume();
		Log.i("TradeFragment", "onResume()");
		// Runs only when the margin fragment has handed the selector to TRADE.
		if (CalculatorBaseFragment.getCalcFragment() == CalculatorBaseFragment.CalcFragment.TRADE) {
			startTask();
			// Returns the selector to MARGIN so later resumes load the margin calculator first.
			CalculatorBaseFragment.setCalcFragment(CalculatorBaseFragment.CalcFragment.MARGIN);
		}
		// Cleared so the next load sends the server request again after an updateLayout.
		redraw = false;
	}

	private void startTask() {
		Log.i("TradeFragment", "startTask()");
		// calling a calc request with old calc form id
		new ApiTask<GetTradeCalcForm>((BaseFragment) getActivity(), (getActivity().getParent())) {
			@Override
			public GetTradeCalcForm doTask() throws ApplicationException, JSONException {
				// Reading the CalculatorTrade form ID from SharedPrefs
				String[] savedForm = CalcPreferences.loadForm(CalcType.TRADE, CalculatorTradeFragment.this.getActivity());
				GetTradeCalcForm calcResponse = GetTradeCalcForm.getInstance(AppData.appVersion);
				if (!redraw) {
					// The token, the saved trade form ID and the last saved trade response go to
					// the server; a redraw skips this.
					calcResponse.sendRequest(AppData.getToken(), savedForm[0],
							CalcPreferences.loadResponse(CalcType.TRADE, CalculatorTradeFragment.this.getActivity()));
				}
				// Setting visibility for CalculatorTrade elements.
				visibleElementsMap = TradeCalcElementsHelper.setComponentVisibilityForLayout();
				return calcResponse;
			}

			@Override
			public void doAfterOkResponse(GetTradeCalcForm result) {
				// Unlike the margin load, a successful trade load only refreshes the title and
				// layout and hands nothing on.
				titleText.setText(CalcPreferences.loadForm(CalcType.TRADE, CalculatorTradeFragment.this.getActivity())[1]);
				redrawLayout();
			}

			@Override
			public void doAfterErrorResponse(GetTradeCalcForm result) {
			}

			@Override
			public String getProgressDialogMessage() {
				return getString(R.string.loading);
			}
		};

	}

	public void updateLayout() {
		Log.i("updateLayout()", "layout will be redrawed");
		// Empties the old elements and the helper's displayed set, then sets redraw so startTask
		// rebuilds the layout without a new request.
		visibleElementsMap.clear();
		TradeCalcElementsHelper.clearAlreadyDisplayedElements();
		redraw = true;
		startTask();

	}

	public void redrawLayout() {
		TradeCalcElementsHelper.printVisibleElements(visibleElementsMap);
		// The displayed set is cleared before filling, so root is filled from the current map
		// alone.
		TradeCalcElementsHelper.clearAlreadyDisplayedElements();
		CalcElemets.fillCalcTradeElements(visibleElementsMap, root, this);
	}

}
