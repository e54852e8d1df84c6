/*
 * Shows the margin calculator and rebuilds its inputs from the server form. When the shared
 * CalculatorBaseFragment selector is MARGIN, resuming sends the saved form ID and saved response
 * through GetCalcForm. MarginCalcElementsHelper then picks the visible elements, and CalcElemets
 * fills them into the inflated layout. After a successful load it switches the selector to TRADE
 * and resumes the trade fragment, so the two calculators load one after the other. The confirm
 * button validates the inputs and opens CalculatorResponseActivity with the form ID and the chosen
 * market.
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
import cz.nordevio.fio.api.GetCalcForm;
import cz.nordevio.fio.calculator.CalcPreferences.CalcType;
import cz.nordevio.fio.task.ApiTask;
import cz.nordevio.framework.activity.BaseFragment;
import cz.nordevio.framework.activity.TabGroupActivity;
import cz.nordevio.framework.exception.ApplicationException;
import cz.tordara.android.smartbroker.R;

import java.util.LinkedHashMap;

import org.json.JSONException;

public class CalculatorMarginFragment extends Fragment {

	/**
	 * Set by each newInstance call, so getInstance reaches only the most recently created
	 * fragment, or null before the first call.
	 */
	private static CalculatorMarginFragment instance;
	
	/**
	 * Element name to element, built by the helper inside doTask; the confirm button reads its
	 * "market" entry from here.
	 */
	private LinkedHashMap<String, Elements> visibleElementsMap;
	private boolean init;
	/**
	 * When true, doTask skips the server request and only recomputes which elements are visible;
	 * updateLayout sets it, and onCreateView and onResume clear it.
	 */
	private boolean redraw;

	private ViewGroup root;
	private TextView titleText;
	private Button confirmButton;

	public static CalculatorMarginFragment getInstance() {
		return (instance == null) ? null : instance;
	}

	public static Fragment newInstance(Context context) {
		CalculatorMarginFragment result = new CalculatorMarginFragment();
		instance = result;
		return result;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		root = (ViewGroup) inflater.inflate(R.layout.calc_margin_layout, null);
		initComponents();
		init = false;
		redraw = false;
		// Index 1 of the loaded pair is the saved description; it is null if nothing has been
		// saved under the margin keys.
		titleText.setText(CalcPreferences.loadForm(CalcType.MARGIN, getActivity())[1]);
		Log.i("loadForm", String.valueOf(CalcPreferences.loadForm(CalcType.MARGIN, getActivity())[1]));
		Log.i("onCreateView()", "CalculatorMarginFragment");
		return root;
	}

	private void initComponents() {
		titleText = (TextView) root.findViewById(R.id.calc_strip_title_text_margin);
		confirmButton = (Button) root.findViewById(R.id.calc_confirm_button);

		confirmButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// A null result means every input passed; any other value is the message shown to
				// the user.
				String elementsValidationResult = MarginCalcElementsHelper.checkEditTexts(getActivity());
				if (elementsValidationResult == null) {
					// checkEditTexts passed
					Intent responseIntent = new Intent((BaseFragment) getActivity(), CalculatorResponseActivity.class);
					responseIntent.putExtra("marginFormId", CalcPreferences.loadForm(CalcType.MARGIN, getActivity())[0]);
					responseIntent.putExtra("type", "margin");
					// The market comes from the visible "market" element, so the map must hold
					// that key before the button is pressed.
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
		// Loads only when the shared selector points at MARGIN; the trade fragment sets it back to
		// MARGIN after starting its own load.
		if (CalculatorBaseFragment.getCalcFragment() == CalculatorBaseFragment.CalcFragment.MARGIN) {
			startTask();
		}
		Log.i("MarginFragment", "onResume()");
		// Cleared so the next load sends the server request again after an updateLayout.
		redraw = false;
	}

	private void startTask() {
		Log.i("MarginFragment", "startTask()");
		// calling a calc request with old calc form id
		new ApiTask<GetCalcForm>((BaseFragment) getActivity(), (TabGroupActivity.getContext())) {
			@Override
			public GetCalcForm doTask() throws ApplicationException, JSONException {
				// Reading the CalculatorMargin form ID from SharedPrefs
				String[] savedForm = CalcPreferences.loadForm(CalcType.MARGIN, CalculatorMarginFragment.this.getActivity());
				GetCalcForm calcResponse = GetCalcForm.getInstance(AppData.appVersion);
				if (!redraw) {
					// The token, the saved form ID and the last saved response go to the server;
					// on a redraw this is skipped and only the layout is rebuilt.
					calcResponse.sendRequest(AppData.getToken(), savedForm[0],
							CalcPreferences.loadResponse(CalcType.MARGIN, CalculatorMarginFragment.this.getActivity()));
				}
				// Setting visibility for CalculatorMargin elements.
				visibleElementsMap = MarginCalcElementsHelper.setComponentVisibilityForLayout();
				return calcResponse;
			}

			@Override
			public void doAfterOkResponse(GetCalcForm result) {
				// Hands the selector to TRADE and resumes the trade fragment, whose onResume sees
				// TRADE and runs its own load.
				CalculatorBaseFragment.setCalcFragment(CalculatorBaseFragment.CalcFragment.TRADE);
				CalculatorTradeFragment.getInstance().onResume();
				titleText.setText(CalcPreferences.loadForm(CalcType.MARGIN, CalculatorMarginFragment.this.getActivity())[1]);
				redrawLayout();
			}

			@Override
			public void doAfterErrorResponse(GetCalcForm result) {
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
		MarginCalcElementsHelper.clearAlreadyDisplayedElements();
		redraw = true;
		startTask();

	}

	public void redrawLayout() {
		// The helper's record of displayed elements is cleared first, so filling root starts from
		// the current map alone.
		MarginCalcElementsHelper.printVisibleElements(visibleElementsMap);
		MarginCalcElementsHelper.clearAlreadyDisplayedElements();
		CalcElemets.fillCalcMarginElements(visibleElementsMap, root, this);
	}

}
