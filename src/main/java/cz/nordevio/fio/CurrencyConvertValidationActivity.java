/*
 * Shows a dialog that first validates a currency conversion through the CurrencyConvert API call
 * and then, after confirmation, executes it. Intent extras supply the two currency ids, the
 * direction and the amount. onCreate sends a validation request with execute false, and each
 * response goes through doAfterOkResponse into solveIfSuccess, which fills the error and warning
 * lists and decides what the confirm button does next. The executeComplete flag is the state
 * shared by the responses and the button: while it is false the button sends an execute request,
 * with the PIN when one is required. Once it is true the button closes this dialog and asks
 * CurrencyConvertActivity to finish on resume.
 */
package cz.nordevio.fio;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cz.nordevio.fio.api.AppData;
import cz.nordevio.fio.api.CurrencyConvert;
import cz.nordevio.fio.api.Errors;
import cz.nordevio.fio.api.ListMoney;
import cz.nordevio.fio.api.Warnings;
import cz.nordevio.fio.settings.UserPreferences;
import cz.nordevio.fio.task.ApiTask;
import cz.nordevio.framework.activity.BaseActivityInterface;
import cz.nordevio.framework.activity.BaseDialogActivity;
import cz.nordevio.framework.exception.ApplicationException;
import cz.tordara.android.smartbroker.R;

import java.util.ArrayList;

import org.json.JSONException;

/**
 * Aktivita zobrazuje validaci, resp. provedeni pro směnu měn.
 */
public class CurrencyConvertValidationActivity extends BaseDialogActivity {

    /**
     * Intent extra keys read by loadDataFromIntent; callers must put the ids as long, the amount
     * as double and the direction as string, or the defaults apply.
     */
    public static final String ID1_KEY              = "curr1Id";
    public static final String ID2_KEY              = "curr2Id";
    public static final String AMMOUNT_KEY          = "ammount";
    public static final String DIRECTION_KEY        = "dir";
    
    public static final String SUCCESS_KEY          = "success";
    public static final String DESC_KEY             = "desc";
    
    /**
     * Request parameters taken from the intent once and reused unchanged by the validation
     * request, the execute request from the button and the automatic execute in solveIfSuccess.
     */
    private Long id1;
    private Long id2;
    private Double ammount;
    private String dir;
    
    /**
     * Result of the latest response, set in doAfterOkResponse just before solveIfSuccess reads it.
     */
    private boolean success;
    private String desc;
    
    /**
     * PIN sent with the execute request: the trimmed field text when a PIN is required, otherwise
     * null.
     */
    private String pinCode;
    /**
     * False until a response reports execution; decides whether the confirm button sends the
     * execute request or closes the dialog.
     */
    private boolean executeComplete = false; 
    
    /** linearlayout chyb */
    private LinearLayout errorsLayout;
    /** titulek s nadpisem pro zobrazeni chyb */
    private TextView errorsTitle;
    /** linearlayout upozorneni */
    private LinearLayout warningsLayout;
    /** titulek s nadpisem pro zobrazeni upozorneni */
    private TextView warningsTitle;
    /** label validace */
    private TextView validationTitle;
    
    /** linearlayout pinu */
    private LinearLayout pinLayout;
    /** nadpis okna */
    private TextView dialogTitle;
    /** obsahuje true pokud se vyzaduje pin */
    private boolean pinRequired;
    /** edittext pro zadani pinu */
    private EditText pinEditText;

    /** tlacitko pro potvrzeni, resp. zavreni okna */
    private Button confirmButton;

    @Override
    public void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come before setContentView, because Android rejects window features requested after
        // the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        View viewToLoad = LayoutInflater.from(this).inflate(R.layout.trn_validation, null);
        this.setContentView(viewToLoad);            
        
        Intent intent = getIntent();
        loadDataFromIntent(intent);
        
        initComponents();
        
        // Validation pass: execute is false and no PIN is sent; the result is handled in
        // doAfterOkResponse.
        startTask(this, this, false, id1, id2, dir, ammount, null);
    }
    
    private void initComponents() {
        errorsLayout  = (LinearLayout) findViewById(R.id.trn_validation_errors); 
        warningsLayout  = (LinearLayout) findViewById(R.id.trn_validation_warnings);
        validationTitle = (TextView) findViewById(R.id.trn_validation_title);
        errorsTitle   = (TextView) findViewById(R.id.trn_validation_errors_title);
        warningsTitle = (TextView) findViewById(R.id.trn_validation_warnings_title);
        
        pinLayout                = (LinearLayout) findViewById(R.id.trn_validation_pin_layout);
        dialogTitle     = (TextView) findViewById(R.id.order_dialog_security_ticker);

        // Read once here, so a change to the preference while this dialog is open is not picked
        // up.
        pinRequired = UserPreferences.isPinRequired(this);

        pinEditText = (EditText) findViewById(R.id.trn_validation_pin_edit); 
        
        confirmButton  = (Button) findViewById(R.id.trn_validation_confirm_button);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (!executeComplete) {
                    
                    // An empty field only shows a toast and sends nothing; a field holding only
                    // spaces passes this check and is sent as an empty string after trimming.
                    if (pinRequired) {
                        if (pinEditText.getText().length() == 0) {
                            Toast.makeText(CurrencyConvertValidationActivity.this, "Pro " + "odeslání pokynu musí být zadaný PIN!", Toast.LENGTH_LONG).show();
                        } else {
                            pinCode = pinEditText.getText().toString().trim();
                            startTask(CurrencyConvertValidationActivity.this, CurrencyConvertValidationActivity.this, true, id1, id2, dir, ammount, pinCode);
                        }
                    } else {
                        pinCode = null;
                        startTask(CurrencyConvertValidationActivity.this, CurrencyConvertValidationActivity.this, true, id1, id2, dir, ammount, pinCode);
                    }
                    
                } else {
                    // aktivita smeny se ukonci pri svem obnoveni
                    CurrencyConvertActivity.finishOnResume();
                    CurrencyConvertValidationActivity.this.finish();
                    
                }
            }
        });
        
        // Both list headings start hidden and are shown only by solveIfSuccess when it has entries
        // to list.
        errorsTitle.setVisibility(View.GONE);
        warningsTitle.setVisibility(View.GONE);
    }

    
    /**
     * Runs one CurrencyConvert request through ApiTask, with execute choosing validation (false)
     * or execution (true); activity and dialogContext go straight to ApiTask.
     */
    private void startTask(BaseActivityInterface activity, Context dialogContext, final boolean execute, final Long fromCurrencyId, final Long toCurrencyId, final String direction, final Double amount, final String pinCode) {
        new ApiTask<CurrencyConvert>(activity, dialogContext) {

            @Override
            public CurrencyConvert doTask() throws ApplicationException, JSONException {

                // A new API object per request, so no response state carries over between
                // validation and execution.
                CurrencyConvert currencyConvert = new CurrencyConvert(AppData.appVersion);
                currencyConvert.sendRequest(AppData.getToken(), fromCurrencyId, toCurrencyId, direction, amount, pinCode, execute);

                return currencyConvert;
            }

            @Override
            public void doAfterOkResponse(CurrencyConvert currencyConvert) {
                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                // Taken from the response, not from the execute argument; solveIfSuccess can still
                // set it to true after a successful execution.
                if (currencyConvert.isExecute()) {
                    executeComplete = true;
                } else {
                    executeComplete = false;
                }

                // Hidden on every response; solveIfSuccess shows it again only after a successful
                // validation with a PIN required.
                pinLayout.setVisibility(View.GONE);
                    
                success = currencyConvert.getSuccess();
                
                ArrayList<Warnings> warningsList = currencyConvert.getWarningList();
                ArrayList<Errors>   errorsList   = currencyConvert.getErrorsList();
                
                // resim zobrazeni celkoveho vysledku
                solveIfSuccess(inflater, warningsList, errorsList, execute);
                
            }

            @Override
            public void doAfterErrorResponse(CurrencyConvert currencyConvert) {
            }

            @Override
            public String getProgressDialogMessage() {
                return getResources().getString(R.string.abt_sending_dialog_message);
            }
        };
    }
    
    /* 
     * Resim zobrazeni celkoveho vysledku - validace, resp. provedeni
     */
    private void solveIfSuccess(LayoutInflater inflater, ArrayList<Warnings> warningsList, ArrayList<Errors> errorsList, boolean execute) {
        
        // Cleared first so that a second response, such as the execution after a validation, does
        // not append to the previous lists.
        warningsLayout.removeAllViews();
        errorsLayout.removeAllViews();
        
        // On failure the confirm button is removed, so no further request and no finishOnResume
        // call can start from this dialog's button.
        if (!success) {
            confirmButton.setVisibility(View.GONE);
            if (execute)
                validationTitle.setText("Pokyn se nepovedlo odeslat!");
            else
                validationTitle.setText(("Pokyn se nepodařilo schválit!"));
            errorsTitle.setVisibility(View.VISIBLE);
            for (int i = 0; i < errorsList.size(); i++) {                   
                View item = inflater.inflate(R.layout.ord_validation_item, null);
                TextView text = (TextView) item.findViewById(R.id.ord_validation_item);
                text.setText(errorsList.get(i).getDescription());
                errorsLayout.addView(item);
            }
            if (warningsList.size() == 0) {
                warningsTitle.setVisibility(View.GONE);
            } else {
                warningsTitle.setVisibility(View.VISIBLE);
                for (int i = 0; i < warningsList.size(); i++) {                 
                    View item = inflater.inflate(R.layout.ord_validation_item, null);
                    TextView text = (TextView) item.findViewById(R.id.ord_validation_item);
                    text.setText(warningsList.get(i).getDescription());
                    warningsLayout.addView(item);
                }
            }
        } else {
            // Validation success only changes the title here; any warnings are listed further
            // down.
            if (!execute) {
                validationTitle.setText(getResources().getString(R.string.ord_validation_ok_title));    
            } else {
                warningsTitle.setVisibility(View.GONE);
                warningsLayout.setVisibility(View.GONE);
                errorsLayout.setVisibility(View.GONE);
                validationTitle.setText(getResources().getString(R.string.ord_execution_ok_title));
                confirmButton.setText("OK");
                confirmButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_selector));
                // Set here as well, so the next button press closes the dialog even when the
                // response's isExecute flag was false.
                executeComplete = true;
                // the balances changed: the money list is loaded again instead of from the cache
                ListMoney.cached = false;
            }
            errorsTitle.setVisibility(View.GONE);
            
            // pokud jsem v modu validace, zkontroluju zda mam vyzadovat pin
            if (!execute)
                addPinLayout();
            confirmButton.setVisibility(View.VISIBLE);
                        
            if (warningsList.size() == 0) {
                warningsTitle.setVisibility(View.GONE);
                // pokud warningy nejsou k dispozici a executeComplete je false a pin neni vyzadovany, spoustim validaci s podminkou execute = true
                if (!executeComplete && !pinRequired) {
                    // Automatic execute: a successful validation with no warnings and no PIN
                    // required goes on without a button press, and pinCode is null because
                    // addPinLayout just cleared it. Example: validation ok, 0 warnings, PIN off,
                    // then an execute request, then a second solveIfSuccess with execute true,
                    // which sets executeComplete and so starts no third request.
                    startTask(this, this, true, id1, id2, dir, ammount, pinCode);
                }
            } else {
                // Warnings are listed only after validation, where the user confirms them with the
                // button; after a successful execution they stay hidden.
                if (!execute) {
                    warningsTitle.setVisibility(View.VISIBLE);
                    for (int i = 0; i < warningsList.size(); i++) {                 
                        View item = inflater.inflate(R.layout.ord_validation_item, null);
                        TextView text = (TextView) item.findViewById(R.id.ord_validation_item);
                        text.setText(warningsList.get(i).getDescription());
                        warningsLayout.addView(item);
                    }
                }
            }
            

        }
    }
    
    /**
     * Pridavam pin layout.
     */
    private void addPinLayout() {

        // nastavuji viditelnosti hlasky a polozky pro PIN
        if(pinRequired){
            pinLayout.setVisibility(View.VISIBLE);
            pinEditText.setFocusable(true);
            pinEditText.setFocusableInTouchMode(true);
        } else {
            pinLayout.setVisibility(View.GONE);
            pinEditText.setFocusable(false);
            pinEditText.setFocusableInTouchMode(false);
            // Clearing pinCode makes the automatic execute in solveIfSuccess send no PIN.
            pinCode = null;
        }
    }
    
    private void loadDataFromIntent(Intent intent) {
        // Missing extras become -1 for the ids, 0.0 for the amount and null for the direction, and
        // these values are passed to the API as they are.
        id1 = intent.getLongExtra(ID1_KEY, -1);
        id2 = intent.getLongExtra(ID2_KEY, -1);
        dir = intent.getStringExtra(DIRECTION_KEY);
        ammount = intent.getDoubleExtra(AMMOUNT_KEY, 0.0);
        
    }

      
    
}
