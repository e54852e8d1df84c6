/*
 * Settings screen that shows the device identifier, lets the user pick a preferred market for
 * Czech securities and a default chart length, and lets them clear the saved login. onCreate
 * builds the two spinners from string-array resources and restores their positions from
 * SettingsPreferences, and each selection listener writes the chosen value straight back. onResume
 * re-reads the market preference and the "credentials" shared preferences every time the screen
 * comes to the front. That keeps the username field and the remove button in line with what is
 * stored.
 */
package cz.nordevio.fio;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cz.nordevio.fio.entity.BaseSpinner;
import cz.nordevio.fio.settings.SettingsPreferences;
import cz.nordevio.framework.activity.BaseActivity;
import cz.nordevio.framework.activity.TabGroupActivity;
import cz.tordara.android.smartbroker.R;

/**
 * Views and adapters are kept in fields once onCreate has found them, so that onResume and the
 * listeners can reach them; onCreate must therefore run before onResume.
 */
public class SettingsActivity extends BaseActivity {

    /**
     * Handle to the "credentials" preferences, opened in onResume and reused by the remove-button
     * click handler.
     */
    private SharedPreferences sp;
    private TextView usernameEditText;
    private Button removeLoginButton;

    private BaseSpinner prefMarketSpinner;
    private ArrayAdapter prefMarketAdapter;

    private BaseSpinner graphLengthSpinner;
    private ArrayAdapter<CharSequence> graphLengthAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.set_main_layout);
        this.setTitleBarIcon(R.drawable.title_bar_icon_nastaveni);
        this.setTitle(R.string.settings_main_title);

        // The value from Helper.getIMEI is shown as-is in the androidId view.
        String IMEI = Helper.getIMEI(this);
        TextView imeiText = (TextView) findViewById(R.id.androidId);
        imeiText.setText(IMEI);

        usernameEditText = (TextView) findViewById(R.id.userName);
        removeLoginButton = (Button) findViewById(R.id.removeButton);

        //nacteni z resource
        Resources res = getResources();

        String[] prefMarketValuesArray = res.getStringArray(R.array.settings_preffered_market_values);
        // defaultLenghtArray holds the codes that get stored, while the alias array supplies the
        // labels the user sees; both are indexed by the same spinner position.
        String[] defaultLenghtArray = res.getStringArray(R.array.settings_develop_graph_values);
        String[] defaultLengthArrayAlias = res.getStringArray(R.array.settings_develop_graph_values_alias);

        //OSETRENI PREFERENCE TRHU ------------------------------------------------------------- START
        prefMarketSpinner = (BaseSpinner) findViewById(R.id.set_prefered_market_spinner);
        // The market adapter shows the raw value strings, so the label the user picks is exactly
        // the string stored in preferences.
        prefMarketAdapter = ArrayAdapter.createFromResource(this, R.array.settings_preffered_market_values, R.layout.layout_spinner_item_blue);

        prefMarketAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        prefMarketSpinner.setAdapter(prefMarketAdapter);

        // The stored code is turned into an index by getPrefMarketPosition; an unrecognised code
        // gives -1.
        int pos = getPrefMarketPosition(SettingsPreferences.getPreferedMarketForCzechSecurities(this));
        prefMarketSpinner.setSelection(pos);

        prefMarketSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
          @Override
          public void onItemSelected(AdapterView<?> parent, View viem, int pos, long id) {
              System.out.println("preferovany trh: " + parent.getItemAtPosition(pos).toString());
              // Stores the item text itself; for example, picking the entry "RMS" stores "RMS",
              // which getPrefMarketPosition later maps back to position 1.
              SettingsPreferences.setPreferedMarketForCzechSecurities(SettingsActivity.this, parent.getItemAtPosition(pos).toString());
          }

          @Override
          public void onNothingSelected(AdapterView<?> parent) {
          }
        });
        //OSETRENI PREFERENCE TRHU ------------------------------------------------------------- KONEC

        //OSETRENI DEFAULT LENGHT GRAFU -------------------------------------------------------- START
        graphLengthSpinner = (BaseSpinner) findViewById(R.id.set_default_graph_length);
        // Labels come from the alias array, but the listener below stores the code from
        // defaultLenghtArray at the same index.
        graphLengthAdapter = ArrayAdapter.createFromResource(this, R.array.settings_develop_graph_values_alias, R.layout.layout_spinner_item_blue);

        graphLengthAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // The position is worked out before the adapter is attached; for example, a stored "M1"
        // gives 3, which setSelection applies further down.
        pos = getGraphLengthPosition(SettingsPreferences.getDefaultLengthForGraphCP(this));

        Log.v("SettingsActivity Debug", "pos was: " + pos);
        graphLengthSpinner.setAdapter(graphLengthAdapter);
        graphLengthSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
          @Override
          public void onItemSelected(AdapterView<?> parent, View viem, int pos, long id) {
              Log.v("Settings Debug", "An item was selected in graph - " + pos);
              // Turns the shown position back into a stored code; for example, position 4 stores
              // defaultLenghtArray[4]. The values array must list the codes in the same order that
              // getGraphLengthPosition expects.
              SettingsPreferences.setDefaultLengthForGraphCP(SettingsActivity.this, defaultLenghtArray[pos]);
          }

          @Override
          public void onNothingSelected(AdapterView<?> parent) {
          }
        });
        // The selection is applied after the listener is attached, so when the spinner reports
        // this selection the listener writes the code at pos back to preferences.
        graphLengthSpinner.setSelection(pos);
        //OSETRENI DEFAULT LENGHT GRAFU -------------------------------------------------------- KONEC
    }

    @Override
    public void onResume() {

        super.onResume();

        //nastav spravne hodnoty a vypln u spinneru
        System.out.println("Setting spinners");
        // Re-selects the market by matching the stored string against each adapter label, which
        // picks up a value changed while the screen was away; if nothing matches, the spinner is
        // left unchanged.
        String prefMarket = SettingsPreferences.getPreferedMarketForCzechSecurities(this);
        for (int i = 0; i < prefMarketAdapter.getCount(); i++) {
            if (prefMarketAdapter.getItem(i).toString().equals(prefMarket)) {
                prefMarketSpinner.setSelection(i);
            }
        }

        // Mode 0 is Context.MODE_PRIVATE; a missing username reads as an empty string.
        sp = getSharedPreferences("credentials", 0);
        usernameEditText.setText(sp.getString("username", ""));

        // The remove button is shown only when a non-empty username is stored.
        if (usernameEditText.getText().toString().equals("")) {
            removeLoginButton.setVisibility(View.GONE);
        } else {
            removeLoginButton.setVisibility(View.VISIBLE);
        }

        // The click listener is set again on every resume, replacing the previous one.
        removeLoginButton.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
              // Overwrites both username and password with empty strings; commit writes
              // synchronously before the UI is updated.
              SharedPreferences.Editor e = sp.edit();
              e.putString("username", "");
              e.putString("password", "");
              e.commit();
              usernameEditText.setText("");
              // The confirmation dialog is shown through TabGroupActivity's context rather than
              // this activity's.
              showMsgDialog("Uživatelské jméno bylo vymazáno", TabGroupActivity.getContext());
              removeLoginButton.setVisibility(View.GONE);
          }
        });
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Menu and Back are both consumed here. Menu opens MenuActivity as a dialog with request
        // code 0, Back does nothing, and any other key goes to BaseActivity.
        boolean consumed = true;

        switch (keyCode) {

        case KeyEvent.KEYCODE_MENU:
            Intent i = new Intent(this, MenuActivity.class);
            startDialogActivityForResult(i, 0);
            break;
        case KeyEvent.KEYCODE_BACK:
            break;
        default:
            consumed = super.onKeyDown(keyCode, event);
            break;
        }
        return consumed;
    }

    //TAHACKA pro nastaveni defaultni hodnoty v comboboxu. Prevod ze stringu ktery se
    //ulozi do technickych preference na pozici ve spinneru
    private int getGraphLengthPosition(String s) {
        // Maps each of the seven chart-length codes D1 to R5 onto spinner positions 0 to 6; any
        // other string returns -1, and a null argument throws NullPointerException.
        int ret = -1;
        Log.v("Settings Debug", "Input is:" + s);
        if (s.equals("D1"))
            ret = 0;
        else if (s.equals("D5"))
            ret = 1;
        else if (s.equals("D10"))
            ret = 2;
        else if (s.equals("M1"))
            ret = 3;
        else if (s.equals("M6"))
            ret = 4;
        else if (s.equals("R1"))
            ret = 5;
        else if (s.equals("R5"))
            ret = 6;

        return ret;
    }

    private int getPrefMarketPosition(String s) {
        // Only "BCCP" (position 0) and "RMS" (position 1) are recognised; any other code returns
        // -1.
        int ret = -1;
        if (s.equals("BCCP"))
            ret = 0;
        else if (s.equals("RMS"))
            ret = 1;

        return ret;
    }

    /**
     * ArrayAdapter that keeps its own reference to the string array so that each row can show
     * values[position] in a CheckedTextView from layout_spinner_item_blue.
     */
    public class SpinnerAdapter extends ArrayAdapter<String> {
        private String[] values;
        private Context context;

        public SpinnerAdapter(Context context, int textViewResourceId, String[] objects) {
            super(context, textViewResourceId, objects);
            this.values = objects;
            this.context = context;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            View inflatedLayout = inflater.inflate(R.layout.spinner_dialog, null);
            LinearLayout layout = (LinearLayout) inflatedLayout.findViewById(R.id.spinner_dialog_one_item);

            View v = inflater.inflate(R.layout.layout_spinner_item_blue, null);
            CheckedTextView text = (CheckedTextView) v.findViewById(R.id.spinner_text);

            text.setText(values[position]);

            layout.addView(v);

            return null;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // A fresh view is inflated on every call, and convertView is not reused.
            View v = inflater.inflate(R.layout.layout_spinner_item_blue, null);
            CheckedTextView c = (CheckedTextView) v.findViewById(R.id.spinner_text);
            c.setText(values[position]);
            return v;
        }
    }
}
