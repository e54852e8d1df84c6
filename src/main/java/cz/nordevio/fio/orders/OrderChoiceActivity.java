/*
 * A dialog that lets the user choose which property a column of OrderFragment shows, and the sort
 * direction. Each tap writes straight into OrderFragment's static fields. The Intent extras give
 * the option labels ("arr") and the column number ("column": 1, 3 or 4). The close button keeps
 * the changes, while the Back key restores a snapshot taken in onCreate.
 */
package cz.nordevio.fio.orders;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cz.nordevio.framework.activity.BaseDialogActivity;
import cz.tordara.android.smartbroker.R;

public class OrderChoiceActivity extends BaseDialogActivity {

    TextView activityTitle;
    String[] items;
    Bundle b;

    /**
     * Snapshot of OrderFragment's static sort and column state, used to undo the dialog's changes
     * on Back.
     */
    private OrderFragment.Razeni rollbackStateRazeni;
    private String rollbackPropertyName4Razeni;
    private int rollbackSelectedColumn;
    private int rollbackChoosen1;
    private int rollbackChoosen3;
    private int rollbackChoosen4;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Taken before any field is touched, so Back restores the state exactly as it was when the
        // dialog opened.
        rollbackStateRazeni = OrderFragment.stateRazeni;
        rollbackPropertyName4Razeni = OrderFragment.propertyName4Razeni;
        rollbackSelectedColumn = OrderFragment.selectedColumn;
        rollbackChoosen1 = OrderFragment.choosen1;
        rollbackChoosen3 = OrderFragment.choosen3;
        rollbackChoosen4 = OrderFragment.choosen4;
        b = getIntent().getExtras();

        // "arr" must be present, because items.length is read below and a null array throws.
        items = b.getStringArray("arr");

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        View p = LayoutInflater.from(this).inflate(R.layout.uni_choice,
                null);
        setContentView(p);
        setTitle();
        int choosen = -1;

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final RadioGroup rg = (RadioGroup) findViewById(R.id.mar_column_choice_radio_group);

        // The column number picks the saved index and label array. For example, column 3 with
        // choosen3 = 2 sets propertyName4Razeni to col3[2]. A column other than 1, 3 or 4 leaves
        // choosen at -1.
        if (b.getInt("column") == 1) {
            choosen = OrderFragment.choosen1;
            OrderFragment.selectedColumn = 1;
            OrderFragment.propertyName4Razeni = OrderFragment.col1[choosen];
        }

        if (b.getInt("column") == 3) {
            choosen = OrderFragment.choosen3;
            OrderFragment.selectedColumn = 3;
            OrderFragment.propertyName4Razeni = OrderFragment.col3[choosen];
        }

        if (b.getInt("column") == 4) {
            choosen = OrderFragment.choosen4;
            OrderFragment.selectedColumn = 4;
            OrderFragment.propertyName4Razeni = OrderFragment.col4[choosen];
        }

        System.out.println("selected" + choosen);
        // Loop to create the RadioButton dynamically
        for (int i = 0; i < items.length; i++) {
            // Inflate the item markets and get the Radio Button
            View view = inflater.inflate(R.layout.item_markets, null);
            RadioButton rb = (RadioButton) view.findViewById(R.id.item_market);
            // Add the Radio Button to the group
            rg.addView(rb);
            // Set its id and text
            rb.setId(i);
            rb.setText(items[i]);
        }

        // When choosen is -1, RadioGroup.check clears the selection instead of checking a button.
        rg.check(choosen);


        // Changes apply live to OrderFragment. Only the Back key undoes them.
        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            public void onCheckedChanged(RadioGroup group, int checkedId) {

                if (b.getInt("column") == 1) {
                    OrderFragment.choosen1 = checkedId;
                    OrderFragment.propertyName4Razeni = OrderFragment.col1[checkedId];
                }

                if (b.getInt("column") == 3) {
                    OrderFragment.choosen3 = checkedId;
                    OrderFragment.propertyName4Razeni = OrderFragment.col3[checkedId];
                }

                if (b.getInt("column") == 4) {
                    OrderFragment.choosen4 = checkedId;
                    OrderFragment.propertyName4Razeni = OrderFragment.col4[checkedId];
                }

                System.out.println(OrderFragment.propertyName4Razeni);
            }

        });

        // Finishing here keeps every change already written into OrderFragment.
        Button closeButton = (Button) findViewById(R.id.market_choice_close_button);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                OrderChoiceActivity.this.finish();
            }
        });

        final RadioGroup rg2 = (RadioGroup) findViewById(R.id.rg2);

        // Any state other than DESC, including NERADIT, is shown as ascending and stored as ASC.
        if (OrderFragment.stateRazeni == OrderFragment.Razeni.DESC) {
            rg2.check(R.id.mar_sort_descending_radio_btn);

        } else {
            rg2.check(R.id.mar_sort_ascending_radio_btn);
            OrderFragment.stateRazeni = OrderFragment.Razeni.ASC;

        }


        rg2.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            public void onCheckedChanged(RadioGroup rg2, int checkedId) {

                RadioButton rb = (RadioButton) rg2.findViewById(checkedId);

                // The direction is found by comparing the button's text to string resources, so
                // the layout labels must equal these strings.
                if (rb.getText().equals(getString(R.string.mar_choice_no_sorting))) {
                    OrderFragment.stateRazeni = OrderFragment.Razeni.NERADIT;
                }

                if (rb.getText().equals(getString(R.string.mar_choice_sorting_ascending))) {
                    OrderFragment.stateRazeni = OrderFragment.Razeni.ASC;
                }

                if (rb.getText().equals(getString(R.string.mar_choice_sorting_descending))) {
                    OrderFragment.stateRazeni = OrderFragment.Razeni.DESC;
                }

                System.out.println(OrderFragment.stateRazeni);
            }

        });
    }

    /**
     * Only the Back key rolls the state back. The super call still runs, so Back also closes the
     * dialog as usual.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {

            OrderFragment.stateRazeni = rollbackStateRazeni;
            OrderFragment.propertyName4Razeni = rollbackPropertyName4Razeni;
            OrderFragment.selectedColumn = rollbackSelectedColumn;
            OrderFragment.choosen1 = rollbackChoosen1;
            OrderFragment.choosen3 = rollbackChoosen3;
            OrderFragment.choosen4 = rollbackChoosen4;

        }

        return super.onKeyDown(keyCode, event);

    }

    private void setTitle() {
        activityTitle = (TextView) findViewById(R.id.choice_title);

        // set title
        activityTitle.setText("Výběr zobrazení");
    }

}
