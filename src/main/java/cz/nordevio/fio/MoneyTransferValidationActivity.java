/*
 * Shows a dialog that sends a money transfer order, read from the starting intent, to the server
 * twice through one request routine: first as a validation, then as an execution. onCreate starts
 * the validation, and solveIfSuccess renders each reply's errors or warnings into the layouts.
 * After a successful validation, the execution is sent at once when there are no warnings and no
 * PIN is required. Otherwise it waits for the confirm button, which sends it with the PIN typed by
 * the user. The flags executeComplete and pinRequired, shared by the reply handler and the click
 * listener, decide whether the button sends the order or closes the dialog.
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
import cz.nordevio.fio.api.Errors;
import cz.nordevio.fio.api.ListMoney;
import cz.nordevio.fio.api.MoneyTransfer;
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
 * This activity is responsible for running two API tasks.
 * Validation task will check validity of data filled by user.
 * Send task will send transaction order.
 */
public class MoneyTransferValidationActivity extends BaseDialogActivity {

    /**
     * Keys of the intent extras under which the caller passes the order; loadDataFromIntent reads
     * them into the fields below.
     */
    public static final String CURRENCY_KEY = "curr";
    public static final String AMMOUNT_KEY = "amm";
    public static final String DATE_KEY = "date";
    public static final String ACC_NUM_KEY = "accNum";
    public static final String BANK_CODE_KEY = "bankCode";
    public static final String VSYM_KEY = "vSym";
    public static final String SSYM_KEY = "sSym";
    public static final String CSYM_KEY = "cSym";
    public static final String DESC_KEY = "desc";
    public static final String MEMO_KEY = "memo";
    public static final String SUCCESS_KEY = "success";

    private String currId;
    private String accNumber;
    private Double amount;
    private String date;
    private String bankCode;
    private String varSym;
    private String specSym;
    private String constSym;
    private String desc;
    private String memo;
    private boolean success;
    /**
     * Read from UserPreferences in initComponents; decides whether the PIN field is shown, whether
     * the button demands a PIN and whether a warning-free validation is executed without a click.
     */
    private boolean pinRequired;
    private String pin;

    /**
     * Validation messages + errors
     */
    private LinearLayout errorsLayout;
    private LinearLayout warningsLayout;
    private TextView validationTitle;
    private TextView errorsTitle;
    private TextView warningsTitle;
    private LinearLayout pinLayout;
    private boolean isPinRequired = false;

    /**
     * True once a reply to an execute request has arrived; from then on the confirm button closes
     * the dialog instead of sending.
     */
    private boolean executeComplete = false;

    //
    // Data for execution of the order.
    // PIN is used to check security transaction
    // requirements.
    //
    private EditText pinEditText;
    private Button confirmButton;
    /**
     * Trimmed PIN text sent with the execute request, or null when no PIN is required.
     */
    private String pinCode;
    private TextView dialogTitle;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView, so this call
        // must stay above it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.trn_validation);
        hideBaseLayout();
        hideTitleBar();
        loadDataFromIntent(getIntent());
        // Binds the views that the reply handler writes to, so it runs after the order is loaded
        // and before the first request.
        initComponents();
        // The first request is a validation only: execute is false and no PIN is sent.
        startTask(this, this, false, currId, amount, date, accNumber, bankCode, varSym, constSym, specSym, memo, null);
    }

    private void startTask(final BaseActivityInterface activity,
                           final Context dialogContext,
                           final boolean execute,
                           final String currency,
                           final Double amount,
                           final String date,
                           final String bankAccount,
                           final String bankCode,
                           final String variableSymbol,
                           final String constantSymbol,
                           final String specificSymbol,
                           final String note,
                           final String pinCode) {
        new ApiTask<MoneyTransfer>(activity, dialogContext) {

            @Override
            public MoneyTransfer doTask() throws ApplicationException, JSONException {
                MoneyTransfer moneyTransfer = new MoneyTransfer(AppData.appVersion);

                // The same request serves validation and execution; only the execute flag and the
                // PIN differ between the two calls.
                moneyTransfer.sendRequest(AppData.getToken(), currency, amount, date,
                        bankAccount, bankCode, variableSymbol, constantSymbol, specificSymbol, note, pinCode, execute);
                return moneyTransfer;
            }

            @Override
            public void doAfterOkResponse(MoneyTransfer result) {
                LayoutInflater inflater = (LayoutInflater) MoneyTransferValidationActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // Records whether this reply answers an execute request; the confirm button reads
                // this flag to choose between sending and closing.
                if (result.isExecute()) {
                    executeComplete = true;
                } else {
                    executeComplete = false;
                }
                // The PIN field is hidden on every reply; after a successful validation
                // addPinLayout shows it again when a PIN is required.
                pinLayout.setVisibility(View.GONE);
                success = result.getSuccess();
                ArrayList<Warnings> warningses = result.getWarningList();
                ArrayList<Errors> errorses = result.getErrorsList();

                // The task's own execute flag is passed, so the branch chosen follows the request
                // that was sent.
                solveIfSuccess(inflater, warningses, errorses, execute);
            }

            @Override
            public void doAfterErrorResponse(MoneyTransfer result) {
            }

            @Override
            public String getProgressDialogMessage() {
                return MoneyTransferValidationActivity.this.getResources().getString(R.string.abt_sending_dialog_message);
            }
        };
    }

    /**
     * Renders one reply: failure shows errors and warnings and hides the button; validation
     * success shows warnings and the PIN field or sends the execution at once; execution success
     * shows only the done title and turns the button into OK.
     */
    private void solveIfSuccess(LayoutInflater inflater, ArrayList<Warnings> warningses, ArrayList<Errors> errorses, boolean execute) {
        // Old rows are cleared so the execution reply does not stack on the validation rows.
        warningsLayout.removeAllViews();
        errorsLayout.removeAllViews();

        if (!success) {
            // With the button gone, a failed order cannot be sent again from this dialog.
            confirmButton.setVisibility(View.GONE);
            if (execute) {
                validationTitle.setText("Pokyn se nepovedlo odeslat!");
            } else {
                validationTitle.setText("Pokyn se nepodařilo schválit!");
            }
            errorsTitle.setVisibility(View.VISIBLE);
            int i;
            for (i = 0; i < errorses.size(); i++) {
                View item = inflater.inflate(R.layout.ord_validation_item, null);

                TextView text = (TextView) item.findViewById(R.id.ord_validation_item);
                text.setText(errorses.get(i).getDescription());
                errorsLayout.addView(item);
            }
            if (warningses.size() == 0) {
                warningsTitle.setVisibility(View.GONE);
            } else {
                warningsTitle.setVisibility(View.VISIBLE);
                for (i = 0; i < warningses.size(); i++) {
                    View item = inflater.inflate(R.layout.ord_validation_item, null);

                    TextView text = (TextView) item.findViewById(R.id.ord_validation_item);
                    text.setText(warningses.get(i).getDescription());
                    warningsLayout.addView(item);
                }

            }
        } else {
            // Validation passed; the title tells the user the order was approved, and the order is
            // not sent yet.
            if (!execute) {
                validationTitle.setText(getResources().getString(R.string.ord_validation_ok_title));
            } else {
                //
                // Hide warnings and errors
                //
                warningsTitle.setVisibility(View.GONE);
                // On execution success only the result title and the OK button stay visible.
                warningsLayout.setVisibility(View.GONE);
                errorsLayout.setVisibility(View.GONE);

                validationTitle.setText(getResources().getString(R.string.ord_execution_ok_title));
                confirmButton.setText("OK");
                confirmButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_selector));
                executeComplete = true;
                // the balances changed: the money list is loaded again instead of from the cache
                ListMoney.cached = false;
            }
            errorsTitle.setVisibility(View.GONE);

            if (!execute) {
                // The PIN field is prepared only after a validation, since an executed order needs
                // no further input.
                addPinLayout();

            }
            confirmButton.setVisibility(View.VISIBLE);

            int i;
            // Example: pinRequired false and no warnings: addPinLayout set pinCode to null, the
            // execute request is started here, and its reply takes the execute branch, which sets
            // executeComplete, so no third request follows.
            if (warningses.size() == 0) {
                warningsTitle.setVisibility(View.GONE);
                // Without warnings and PIN the order is sent right away
                if (!executeComplete && !pinRequired) {
                    startTask(this, this, true, currId, amount, date,
                            accNumber, bankCode, varSym, constSym, specSym, memo, pinCode);
                }
            } else {
                // Warnings are listed for a validation only; on an execution reply they stay
                // hidden.
                if (!execute) {
                    warningsTitle.setVisibility(View.VISIBLE);
                    for (i = 0; i < warningses.size(); i++) {
                        View item = inflater.inflate(R.layout.ord_validation_item, null);

                        TextView text = (TextView) item.findViewById(R.id.ord_validation_item);
                        text.setText(warningses.get(i).getDescription());
                        warningsLayout.addView(item);
                    }
                }
            }
        }
    }

    /**
     * Shows the PIN field and lets it take focus when the preferences require a PIN, otherwise
     * hides it.
     */
    private void addPinLayout() {
        if (pinRequired) {
            pinLayout.setVisibility(View.VISIBLE);
            pinEditText.setFocusable(true);
            pinEditText.setFocusableInTouchMode(true);
        } else {
            pinLayout.setVisibility(View.GONE);
            pinEditText.setFocusable(false);
            pinEditText.setFocusableInTouchMode(false);
            // Clearing the PIN makes the automatic execute request go out without one.
            pinCode = null;
        }
    }

    private void initComponents() {
        errorsLayout = (LinearLayout) findViewById(R.id.trn_validation_errors);
        warningsLayout = (LinearLayout) findViewById(R.id.trn_validation_warnings);
        validationTitle = (TextView) findViewById(R.id.trn_validation_title);
        errorsTitle = (TextView) findViewById(R.id.trn_validation_errors_title);
        warningsTitle = (TextView) findViewById(R.id.trn_validation_warnings_title);
        pinLayout = (LinearLayout) findViewById(R.id.trn_validation_pin_layout);
        dialogTitle = (TextView) findViewById(R.id.order_dialog_security_ticker);
        // Read once per creation of the dialog, so a change in the preferences applies only to the
        // next dialog.
        pinRequired = UserPreferences.isPinRequired(this);

        pinEditText = (EditText) findViewById(R.id.trn_validation_pin_edit);
        confirmButton = (Button) findViewById(R.id.trn_validation_confirm_button);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Before execution the button sends the order; with a PIN required, an empty field
                // only shows a toast and nothing is sent.
                if (!executeComplete) {
                    if (pinRequired) {
                        if (pinEditText.getText().length() == 0) {
                            Toast toast = Toast.makeText(MoneyTransferValidationActivity.this, "Pro odeslání pokynu musí být zadaný PIN!", Toast.LENGTH_LONG);
                            toast.show();
                        } else {
                            pinCode = pinEditText.getText().toString().trim();
                            startTask(MoneyTransferValidationActivity.this, MoneyTransferValidationActivity.this, true, currId, amount, date,
                                    accNumber, bankCode, varSym, constSym, specSym, memo, pinCode);
                        }
                    } else {
                        pinCode = null;
                        startTask(MoneyTransferValidationActivity.this, MoneyTransferValidationActivity.this, true, currId, amount, date,
                                accNumber, bankCode, varSym, constSym, specSym, memo, pinCode);
                    }

                } else {
                    // Reached only after an execute reply, when the button has been relabelled OK.
                    MoneyTransferActivity.finishOnResume();
                    MoneyTransferValidationActivity.this.finish();
                }
            }
        });

        //
        // Hide error titles
        //
        errorsTitle.setVisibility(View.GONE);
        // Both titles start hidden; each reply decides whether to show them.
        warningsTitle.setVisibility(View.GONE);
    }

    private void loadDataFromIntent(Intent intent) {
        //
        // Get data from intent
        //
        currId = intent.getStringExtra(CURRENCY_KEY);
        // A missing amount extra yields -1, and that value is sent to the server as the amount.
        amount = intent.getDoubleExtra(AMMOUNT_KEY, -1);
        date = intent.getStringExtra(DATE_KEY);
        accNumber = intent.getStringExtra(ACC_NUM_KEY);
        bankCode = intent.getStringExtra(BANK_CODE_KEY);
        varSym = intent.getStringExtra(VSYM_KEY);
        specSym = intent.getStringExtra(SSYM_KEY);
        constSym = intent.getStringExtra(CSYM_KEY);
        memo = intent.getStringExtra(MEMO_KEY);
    }
}
