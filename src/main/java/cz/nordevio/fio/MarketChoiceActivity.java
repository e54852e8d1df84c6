/*
 * Dialog for choosing the sort direction and which value a market-table column shows. The intent
 * extra "choice" sets the mode: "column1Change" lists first-column options, and any other value
 * lists third-column options. Choices are kept in fields and written only when the close button is
 * pressed: the sort through SortHelper, both column aliases to MarketsPreferences, and the edited
 * column number to SecuritiesActivity.
 */
package cz.nordevio.fio;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cz.nordevio.fio.helper.SortHelper;
import cz.nordevio.fio.helper.SortHelper.Sort;
import cz.nordevio.fio.markets.MarketsPreferences;
import cz.nordevio.framework.activity.BaseDialogActivity;
import cz.tordara.android.smartbroker.R;

public class MarketChoiceActivity extends BaseDialogActivity {

	private RadioGroup radioGroup;
	private RadioButton noSortButton;
	private RadioButton ascendingSortButton;
	private RadioButton descendingSortButton;
	private RadioGroup columnChoiceRadioGroup;
	private TextView activityTitle;
	private Button closeButton;
	
	private Sort actualSort;
	private String choiceMode;
	private String column1Value;
	private String column3Value;
	
	private LinearLayout marketsLayout;
	private LayoutInflater inflater;

	/**
	 * Display labels, aligned by index with the alias arrays below; the alias, not the label, is
	 * stored in preferences and compared against them.
	 */
	public static final String[] column1Names = { "Ticker", "Název" };
	public static final String[] column3Names = { "Změna v %", "Změna", "Objem" };
	
	public static final String[] column1Alias= {"ticker", "title"};
	public static final String[] column3Alias= {"changeInPer", "change", "volumeInth"};
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		 
		LayoutInflater inflater= LayoutInflater.from(this);
		
		View viewToLoad = inflater.inflate(R.layout.market_choice, null);
		this.setContentView(viewToLoad);
	
		
		// Must be present, since choiceMode.equals(...) is called on it later.
		choiceMode = getIntent().getStringExtra("choice");
		
		setTitle();
		
		
		// RADIO GROUP
		initRadioGroup();


		marketsLayout = (LinearLayout) findViewById(R.id.markets);
		columnChoiceRadioGroup = (RadioGroup) findViewById(R.id.mar_column_choice_radio_group);		
		// Starts from the stored values, so the column that is not being edited is written back
		// unchanged on close.
		column1Value = MarketsPreferences.getFirstMarketTableColumn(this);		
		column3Value = MarketsPreferences.getThirdMarketTableColumn(this);
		
		
		inflateData(choiceMode);
		

		columnChoiceRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				
				// Button ids are the loop indexes (0..n-1) set in inflateData; the tag carries the
				// alias that gets stored.
				RadioButton checkedButton = (RadioButton) findViewById(group.getCheckedRadioButtonId());
				Log.i("TAG", checkedButton.getTag().toString());
				
				// Only the column for the current mode changes; the other value stays as loaded.
				if (choiceMode.equals("column1Change"))
				column1Value = checkedButton.getTag().toString();
				else 
					column3Value = checkedButton.getTag().toString();
					
			}
		});

		closeButton = (Button) findViewById(R.id.market_choice_close_button);

		closeButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {	
				
				// Tells SecuritiesActivity which column was edited: 1 in column1Change mode, 3
				// otherwise.
				if (choiceMode.equals("column1Change"))
				SecuritiesActivity.setColumnNumber(1);
				else SecuritiesActivity.setColumnNumber(3);
				
				SortHelper.setSort(actualSort,MarketChoiceActivity.this);				
				
				MarketsPreferences.setFirstMarketTableColumn(MarketChoiceActivity.this, column1Value);
				MarketsPreferences.setThirdMarketTableColumn(MarketChoiceActivity.this, column3Value);
				
				System.out.println("first column: " + MarketsPreferences.getFirstMarketTableColumn(MarketChoiceActivity.this));
				System.out.println("third column: " + MarketsPreferences.getThirdMarketTableColumn(MarketChoiceActivity.this));
								
				finish();
			}
		});
	}
	
	private void initRadioGroup() {
		radioGroup = (RadioGroup) findViewById(R.id.mar_radio_grp);
		noSortButton = (RadioButton) findViewById(R.id.mar_no_sort_radio_btn);
		ascendingSortButton = (RadioButton) findViewById(R.id.mar_sort_ascending_radio_btn);		
		descendingSortButton = (RadioButton) findViewById(R.id.mar_sort_descending_radio_btn);
		
		//radio button for no sort won't be used at the moment
		noSortButton.setVisibility(View.GONE);
		
		// The checked state is set before the listener is attached, so actualSort is assigned here
		// directly instead of by the listener.
		if (SortHelper.getSort(this) == Sort.NONE) {
			noSortButton.setChecked(true);
			actualSort = Sort.NONE;
		}
		else if (SortHelper.getSort(this) == Sort.ASCENDING) {
			ascendingSortButton.setChecked(true);	
			actualSort = Sort.ASCENDING;
		}
		else {
			descendingSortButton.setChecked(true);
			actualSort = Sort.DESCENDING;
		}
		
		radioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// Reads each button's checked state instead of checkedId; any state other
						// than none or ascending counts as descending.
						if (MarketChoiceActivity.this.noSortButton.isChecked())
							actualSort = Sort.NONE;							
						else if (MarketChoiceActivity.this.ascendingSortButton
								.isChecked())
							actualSort = Sort.ASCENDING;							
						else
							actualSort = Sort.DESCENDING;							

					}
				});
	}
	
	/**
	 * Set the title of this dialog
	 */
	private void setTitle() {
		activityTitle = (TextView) findViewById(R.id.choice_title);
		activityTitle.setText("Zobrazit");
	}
	
	private void inflateData(String choiceMode) {
		// Emptied first so that repeated calls do not add duplicate options.
		columnChoiceRadioGroup.removeAllViews();

		inflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		
		if (choiceMode.equals("column1Change")) {
			for (int i = 0; i < column1Names.length; i++) {
				View v = inflater.inflate(R.layout.item_markets, null);
				RadioButton rb = (RadioButton) v
						.findViewById(R.id.item_market);
				rb.setText(column1Names[i]);
				String mCode = column1Alias[i];				
				
				// Example: in third-column mode, "Objem" gets id 2 and tag "volumeInth"; the
				// preference is compared against the tag.
				rb.setId(i);
				rb.setTag(mCode);
				
				// Reads the preference again instead of column1Value; both hold the same value
				// when this runs from onCreate.
				if (MarketsPreferences.getFirstMarketTableColumn(this).equals(mCode))
				rb.setChecked(true);
				else rb.setChecked(false);
			
							
				columnChoiceRadioGroup.addView(rb);
			}	
		}
		else {
			for (int i = 0; i < column3Names.length; i++) {
				View v = inflater.inflate(R.layout.item_markets, null);
				RadioButton rb = (RadioButton) v
						.findViewById(R.id.item_market);
				rb.setText(column3Names[i]);
				String mCode = column3Alias[i];				
				
				rb.setId(i);
				rb.setTag(mCode);
				
				if (MarketsPreferences.getThirdMarketTableColumn(this).equals(mCode))
				rb.setChecked(true);
				else rb.setChecked(false);
				
		
				
				columnChoiceRadioGroup.addView(v);
			}
		}

	}
}
