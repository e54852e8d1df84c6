/*
 * Shows a dialog in which the user picks which property one portfolio table column shows and which
 * way the table is sorted, and writes the results straight into PortfolioFragment's static fields.
 * The launching intent supplies "arr", the option labels, and "column", 1 to 3, which selects
 * among choosen1..3 and col1..col3. Checking an option only stores its index in tempChoice. The
 * close button copies that index into the fragment, takes a snapshot with saveOldValues and
 * finishes.
 */
package cz.nordevio.fio;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;

import cz.nordevio.framework.activity.BaseDialogActivity;
import cz.tordara.android.smartbroker.R;

@SuppressWarnings("deprecation")
public class PortfolioChoiceActivity extends BaseDialogActivity {

    TextView activityTitle;

    String[] arr;

    Bundle extras;

    /**
     * Index checked since the dialog opened, or null if none was, in which case closing keeps the
     * column's current choice.
     */
    Integer tempChoice;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        extras = this.getIntent().getExtras();
        arr = extras.getStringArray("arr");

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        LayoutInflater inflater = LayoutInflater.from(this);;

        final View viewToLoad = inflater.inflate(R.layout.uni_choice, null);
        setContentView(viewToLoad);

        setTitle();

        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        RadioGroup rg1 = (RadioGroup) findViewById(R.id.mar_column_choice_radio_group);
        // When column is not 1 to 3, selected stays -1 and rg1.check(-1) clears the group. Opening
        // the dialog already makes this the sort column: for example, column 3 with choosen3 = 1
        // sets propertyName4Razeni to "changeInPer".
        int selected = -1;
        if (extras.getInt("column") == 1){
            selected = PortfolioFragment.choosen1;
            PortfolioFragment.propertyName4Razeni = PortfolioFragment.col1[selected];
            PortfolioFragment.selectedColumn = 1;
        }
        if (extras.getInt("column") == 2){
            selected = PortfolioFragment.choosen2;
            PortfolioFragment.propertyName4Razeni = PortfolioFragment.col2[selected];
            PortfolioFragment.selectedColumn = 2;
        }
        if (extras.getInt("column") == 3){
            selected = PortfolioFragment.choosen3;
            PortfolioFragment.propertyName4Razeni = PortfolioFragment.col3[selected];
            PortfolioFragment.selectedColumn = 3;
        }
        System.out.println("selected"+selected);
        for (int i = 0; i < arr.length; i++) {



            RadioButton b = (RadioButton) inflater.inflate( R.layout.item_markets, null ).findViewById(R.id.item_market);

            rg1.addView(b);
            // Each button's id is its index in arr, so selected and checkedId are indexes into
            // col1, col2 or col3. arr must list the options in that array's order.
            b.setId(i);
            b.setText(arr[i]);
        }
        rg1.check(selected);

        rg1.setOnCheckedChangeListener(new OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                tempChoice = checkedId;
                System.out.println(PortfolioFragment.propertyName4Razeni);
            }
        });

        Button b = (Button) findViewById(R.id.market_choice_close_button);
        b.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // With tempChoice 2 for column 3, choosen3 becomes 2 and the sort property becomes
                // "currency". saveOldValues then records this, so the fragment's restore in
                // onResume keeps it.
                if (tempChoice != null){
                    if (extras.getInt("column") == 1){
                        PortfolioFragment.choosen1 = tempChoice;
                        PortfolioFragment.propertyName4Razeni = PortfolioFragment.col1[tempChoice];
                    }
                    if (extras.getInt("column") == 2){
                        PortfolioFragment.choosen2 = tempChoice;
                        PortfolioFragment.propertyName4Razeni = PortfolioFragment.col2[tempChoice];
                    }
                    if (extras.getInt("column") == 3){
                        PortfolioFragment.choosen3 = tempChoice;
                        PortfolioFragment.propertyName4Razeni = PortfolioFragment.col3[tempChoice];
                    }
                }
                PortfolioFragment.saveOldValues();
                tempChoice =null;
                setResult(RESULT_OK, null);
                finish();
            }

        });


        RadioGroup rg2 = (RadioGroup) findViewById(R.id.rg2);
        // Any state other than DESC, including NERADIT or a null restored before the first save,
        // checks ascending and stores ASC, so the field matches the checked button.
        if (PortfolioFragment.Razeni.DESC == PortfolioFragment.stateRazeni) {
            rg2.check(R.id.mar_sort_descending_radio_btn);
        } else  {
            rg2.check(R.id.mar_sort_ascending_radio_btn);
            PortfolioFragment.stateRazeni = PortfolioFragment.Razeni.ASC;
        }

        rg2.setOnCheckedChangeListener(new OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The mode is found by comparing the button label with string resources, so the
                // layout labels must equal those strings. A label matching none leaves stateRazeni
                // unchanged.
                RadioButton rb = (RadioButton) group.findViewById(checkedId);
                if (rb.getText().equals(getString(R.string.mar_choice_no_sorting))) {
                    PortfolioFragment.stateRazeni = PortfolioFragment.Razeni.NERADIT;
                }
                if (rb.getText().equals(getString(R.string.mar_choice_sorting_ascending))) {
                    PortfolioFragment.stateRazeni = PortfolioFragment.Razeni.ASC;
                }
                if (rb.getText().equals(getString(R.string.mar_choice_sorting_descending))) {
                    PortfolioFragment.stateRazeni = PortfolioFragment.Razeni.DESC;
                }
                System.out.println(PortfolioFragment.stateRazeni+" "+group.getCheckedRadioButtonId());
            }
        });

    }

    /**
     * Must run after setContentView so that choice_title can be found.
     */
    private void setTitle() {

        activityTitle = (TextView) findViewById(R.id.choice_title);

        activityTitle.setText("Výběr zobrazení");

    }
}
