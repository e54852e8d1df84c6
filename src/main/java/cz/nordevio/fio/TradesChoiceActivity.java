/*
 * Popup that lets the user pick which field a trades column shows and the sort direction, by
 * writing directly to TradesFragment's static sort state. onCreate saves a copy of that state,
 * then the "column" extra (1, 2 or 4) selects which choosen field and col array are used, and the
 * "arr" extra supplies the option labels. The close button commits the pending column choice and
 * finishes with RESULT_OK, the back key restores the saved copy, and onStop asks TradesFragment to
 * redraw its sort icons.
 */
package cz.nordevio.fio;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cz.nordevio.framework.activity.BaseDialogActivity;
import cz.tordara.android.smartbroker.R;

/**
 * Activity for showing popup for choice of Column or Ascending/Descending. <br>
 * Use {@code string-array} extra via {@code Intent}.
 */
public class TradesChoiceActivity extends BaseDialogActivity {
	/** Extras from creating (passed from another {@code Activity}). */
	Bundle intentExtras;
	/** Ids to identify which choice is checked (index in {@code String[]}. */
	Integer tempChoice;
	/** {@code String[]} to show in dialog. */
	String[] arr;

	/** TextView in the header of the dialog. */
	TextView activityTitle;

	/**
	 * Copy of TradesFragment's state taken in onCreate. The back key writes these values back
	 * because the dialog changes the fragment's fields before the user confirms.
	 */
	private TradesFragment.Razeni rollbackStateRazeni;
	private String rollbackPropertyName4Razeni;
	private int rollbackSelectedColumn;
	private int rollbackChoosen1;
	private int rollbackChoosen2;
	private int rollbackChoosen4;

	/**
	 * Hide Prepinac in LinearLayout {@code R.id.prepinaci}
	 */
	public void hidePrepinaci() {
		((LinearLayout) findViewById(R.id.prepinaci)).setVisibility(View.GONE);
	}

	/**
	 * Creates view from dialog (uni_choice.xml{@code @layou}) to show it in
	 * popap.
	 * <ul>
	 * <li>Gets {@code Bundle extras} and apply it to {@code String[] arr} to
	 * display in dialog.</li>
	 * <li>Hides prepinac when column 1 is chosen.</li>
	 * <li>Shows columns selector (radio button group).</li>
	 * <li>Shows ascending descending radio button group.</li>
	 * </ul>
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// backup state
		rollbackStateRazeni = TradesFragment.stateRazeni;
		rollbackPropertyName4Razeni = TradesFragment.propertyName4Razeni;
		rollbackSelectedColumn = TradesFragment.selectedColumn;
		rollbackChoosen1 = TradesFragment.choosen1;
		rollbackChoosen2 = TradesFragment.choosen2;
		rollbackChoosen4 = TradesFragment.choosen4;

		intentExtras = getIntent().getExtras();
		// A label's position is the index used in col1, col2 or col4, so arr must line up with the
		// array for the chosen column.
		arr = intentExtras.getStringArray("arr");

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(LayoutInflater.from(this).inflate(R.layout.uni_choice, null));
		setTitle();

		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		RadioGroup rg1 = (RadioGroup) findViewById(R.id.mar_column_choice_radio_group);
		RadioButton button;
		// Stays -1 when the column extra is not 1, 2 or 4; check(-1) then leaves nothing checked,
		// and selectedColumn and propertyName4Razeni are left untouched.
		int selected = -1;

		// Column 1 also hides the sort switches. The property name is set right away, so it
		// changes even if the user then leaves without choosing.
		if (intentExtras.getInt("column") == 1) {
			hidePrepinaci();

			selected = TradesFragment.choosen1;
			TradesFragment.selectedColumn = 1;
			TradesFragment.propertyName4Razeni = TradesFragment.col1[selected];
		}
		if (intentExtras.getInt("column") == 2) {
			TradesFragment.selectedColumn = 2;
			selected = TradesFragment.choosen2;
			TradesFragment.propertyName4Razeni = TradesFragment.col2[selected];
		}
		if (intentExtras.getInt("column") == 4) {
			TradesFragment.selectedColumn = 4;
			selected = TradesFragment.choosen4;
			TradesFragment.propertyName4Razeni = TradesFragment.col4[selected];
		}
		System.out.println("selected" + selected);

		for (int i = 0; i < arr.length; i++) {
			button = (RadioButton) inflater.inflate(R.layout.item_markets,
					null).findViewById(R.id.item_market);
			rg1.addView(button);
			// Each button's id is its index in arr, so checkedId in the listener is directly an
			// index into the col arrays; checking the third label gives 2.
			button.setId(i);
			button.setText(arr[i]);
		}
		// Checked before the listener is attached, so the preselection does not set tempChoice.
		rg1.check(selected);

		rg1.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				tempChoice = checkedId;
				Log.v("TradesChoice Debug",
						"Checked changed - " + tempChoice);
			}
		});

		Button closeButton = (Button) findViewById(R.id.market_choice_close_button);
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// tempChoice is null when the user never changed the selection; the fields set in
				// onCreate then stand.
				if (tempChoice != null) {
					if (intentExtras.getInt("column") == 1) {
						TradesFragment.choosen1 = tempChoice;
						TradesFragment.propertyName4Razeni = TradesFragment.col1[tempChoice];
					}
					if (intentExtras.getInt("column") == 2) {
						TradesFragment.choosen2 = tempChoice;
						TradesFragment.propertyName4Razeni = TradesFragment.col2[tempChoice];
					}
					if (intentExtras.getInt("column") == 4) {
						TradesFragment.choosen4 = tempChoice;
						TradesFragment.propertyName4Razeni = TradesFragment.col4[tempChoice];
					}
				}
				tempChoice = null;
				TradesChoiceActivity.this.setResult(Activity.RESULT_OK, null);
				finish();
			}
		});

		// Rozsireno
		RadioGroup rg2 = (RadioGroup) findViewById(R.id.rg2);
		if (TradesFragment.stateRazeni == TradesFragment.Razeni.DESC) {
			rg2.check(R.id.mar_sort_descending_radio_btn);
		} else {
			rg2.check(R.id.mar_sort_ascending_radio_btn);
			// Any state other than DESC, including NERADIT, is shown and stored as ASC.
			TradesFragment.stateRazeni = TradesFragment.Razeni.ASC;
		}
		rg2.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// The sort state is chosen by matching the button text against string resources,
				// so button labels must equal those strings. A button labelled with the no-sorting
				// string maps to NERADIT.
				RadioButton rb = (RadioButton) group.findViewById(checkedId);
				if (rb.getText().equals(
						getString(R.string.mar_choice_no_sorting)))
					TradesFragment.stateRazeni = TradesFragment.Razeni.NERADIT;

				if (rb.getText().equals(
						getString(R.string.mar_choice_sorting_ascending)))
					TradesFragment.stateRazeni = TradesFragment.Razeni.ASC;

				if (rb.getText().equals(
						getString(R.string.mar_choice_sorting_descending)))
					TradesFragment.stateRazeni = TradesFragment.Razeni.DESC;
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Restores every field the dialog may have changed, then the default handling closes the
		// dialog.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// rollback state
			TradesFragment.stateRazeni = rollbackStateRazeni;
			TradesFragment.propertyName4Razeni = rollbackPropertyName4Razeni;
			TradesFragment.selectedColumn = rollbackSelectedColumn;
			TradesFragment.choosen1 = rollbackChoosen1;
			TradesFragment.choosen2 = rollbackChoosen2;
			TradesFragment.choosen4 = rollbackChoosen4;
		}

		return super.onKeyDown(keyCode, event);
	}

	private void setTitle() {
		activityTitle = (TextView) findViewById(R.id.choice_title);
		activityTitle.setText("Výběr zobrazení");
	}

	@Override
	public void onStop() {
		super.onStop();
		// Runs after both confirm and back, so the icons reflect whichever state remains; it needs
		// a live TradesFragment instance.
		TradesFragment.getInstance().setSortIconViews();
	}
}
