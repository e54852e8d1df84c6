/*
 * Submits an order in two steps inside a dialog. onCreate starts a validation request built from
 * the order form fields, and solveIfSuccess renders its response as errors, warnings and an
 * optional PIN entry. Validation yields the order and event ids that the later execution request
 * sends back, together with the PIN when preferences require one. Execution starts either from the
 * confirm button or on its own when validation passes with no warnings and no PIN is needed. After
 * a successful execution the same button becomes OK, which flags the calling order screen and
 * closes the dialog.
 */
package cz.nordevio.fio;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cz.nordevio.fio.api.AppData;
import cz.nordevio.fio.api.Elements;
import cz.nordevio.fio.api.Errors;
import cz.nordevio.fio.api.ExecuteDirectOrder;
import cz.nordevio.fio.api.ExecuteOrder;
import cz.nordevio.fio.api.ValidateDirectOrder;
import cz.nordevio.fio.api.ValidateOrder;
import cz.nordevio.fio.api.Warnings;
import cz.nordevio.fio.orders.OrderElementsHelper;
import cz.nordevio.fio.settings.UserPreferences;
import cz.nordevio.fio.task.ApiTask;
import cz.nordevio.framework.activity.BaseActivityInterface;
import cz.nordevio.framework.activity.BaseDialogActivity;
import cz.nordevio.framework.exception.ApplicationException;
import cz.tordara.android.smartbroker.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;

public class ValidationActivity extends BaseDialogActivity {
	
	/**
	 * Outcome of the latest response, validation or execution, which solveIfSuccess reads to
	 * choose the failure or success layout.
	 */
	private boolean success;
	private LinearLayout errorsLayout, warningsLayout, pinLayout;
	private TextView validationTitle, errorsTitle, warningsTitle, dialogTitle;
	private ValidateOrder validateOrder;
	private ValidateDirectOrder validateDirectOrder;
	private ExecuteOrder executeOrder;
	private ExecuteDirectOrder executeDirectOrder;
	private Button confirmButton;
	/**
	 * Filled from the validation response and passed unchanged to the execution request, so
	 * execution must not start before validation has answered.
	 */
	private Long orderId, eventId;
	private Boolean isDirect;
	private EditText pinEditText;
	private String pinCode;
	private boolean pinRequired;
	private int direction;
	/**
	 * Set once execution has returned. It switches the confirm button to closing the dialog and
	 * stops solveIfSuccess from starting execution again.
	 */
	private boolean executeComplete = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		View viewToLoad = LayoutInflater.from(this).inflate(R.layout.order_validation, null);
		this.setContentView(viewToLoad);
		
		final Intent intent = getIntent();
		// Direct and regular orders use separate validate and execute request classes, and this
		// flag picks which pair is used. The listeners read the same extra again from the intent.
		isDirect = intent.getBooleanExtra("isDirect", false);
		
		this.errorsLayout = (LinearLayout)this.findViewById(R.id.ord_validation_errors);
		this.warningsLayout = (LinearLayout)this.findViewById(R.id.ord_validation_warnings);
		this.validationTitle = (TextView)this.findViewById(R.id.ord_validation_title);
		this.errorsTitle = (TextView)this.findViewById(R.id.ord_validation_errors_title);
		this.warningsTitle = (TextView)this.findViewById(R.id.ord_validation_warnings_title);	
		this.pinLayout = (LinearLayout)this.findViewById(R.id.ord_validation_pin_layout);
		
		this.dialogTitle = (TextView)this.findViewById(R.id.order_dialog_security_ticker);
		this.direction = intent.getIntExtra("direction", 0);
		// Values other than -1 and 1 give an empty label, leaving only the ticker and a trailing
		// separator.
		this.dialogTitle.setText(intent.getStringExtra("ticker") + " - " + this.getDirection(this.direction));
		
		// Read once here. Both the PIN layout and whether the execution request carries a PIN
		// depend on it.
		this.pinRequired = UserPreferences.isPinRequired(this);
		this.pinEditText = (EditText)this.findViewById(R.id.ord_validation_pin_edit);
		confirmButton = (Button) this.findViewById(R.id.ord_validation_confirm_button);
		confirmButton.setOnClickListener(new View.OnClickListener() {
        	
			@Override
			public void onClick(View v) {
				
				// After execution, the button only reports completion to the direct or regular
				// order screen and then closes.
				if(executeComplete){

					if(!intent.getBooleanExtra("isDirect", false)){
						GetOrderActivity.setExecuteOK(true);
					}
					else{
						GetDirectOrderActivity.setExecuteOK(true);
					}
					finish();
				}
				
				else{
					if(pinRequired){
						// Without a typed PIN the request is not sent, and the toast asks the user
						// for one.
						if(pinEditText.getText().length() == 0){
							Toast.makeText(ValidationActivity.this, "Pro odeslání pokynu musí být zadaný PIN!", Toast.LENGTH_LONG).show();
						}
						else{
							pinCode = pinEditText.getText().toString().trim();
							startExecutionTask(ValidationActivity.this, ValidationActivity.this, intent.getBooleanExtra("isDirect", false));
						}
					}
					else{
						pinCode = null;
						startExecutionTask(ValidationActivity.this, ValidationActivity.this,  intent.getBooleanExtra("isDirect", false));
					}
				}
				
			}
		});
		
		// Section titles stay hidden until a response reveals errors or warnings.
		this.errorsTitle.setVisibility(View.GONE);
		this.warningsTitle.setVisibility(View.GONE);
		
		// Validation runs as soon as the dialog opens, and everything else in the dialog waits for
		// its response.
		startTask(intent.getBooleanExtra("isDirect", false));
	}
	
	private void startExecutionTask(BaseActivityInterface activity, Context context, final boolean isDirect) {
		

		// doTask sends the request and returns the direct flag, so doAfterOkResponse reads results
		// from the matching execute object. The error callback leaves the screen unchanged.
		new ApiTask<Boolean>(activity, context) {

			@Override
			public Boolean doTask() throws ApplicationException, JSONException  {

				if(isDirect){
					executeDirectOrder = new ExecuteDirectOrder(AppData.appVersion);
				
					if(pinRequired){
						executeDirectOrder.sendRequest(AppData.getToken(), orderId, eventId, pinCode);
					}
					else{
						executeDirectOrder.sendRequest(AppData.getToken(), orderId, eventId, null);
					}
				}
				else{
					executeOrder = new ExecuteOrder(AppData.appVersion);
					
					if(pinRequired){
						executeOrder.sendRequest(AppData.getToken(), orderId, eventId, pinCode);
					}
					else{
						executeOrder.sendRequest(AppData.getToken(), orderId, eventId, null);
					}
				}
			
				return isDirect;
			}

			@Override
			public void doAfterOkResponse(Boolean isDirect) {
				

				LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				// The PIN entry is hidden after any execution reply, so no second submission is
				// offered.
				pinLayout.setVisibility(View.GONE);
				ArrayList<Warnings> warningsList;
				ArrayList<Errors> errorsList;

				
				if(isDirect){
					success = executeDirectOrder.getSuccess();
					warningsList = executeDirectOrder.getWarningList();
					errorsList = executeDirectOrder.getErrorsList();
				}
				else{
					success = executeOrder.getSuccess();
					warningsList = executeOrder.getWarningList();
					errorsList = executeOrder.getErrorsList();			
				}
				
				// Set before solveIfSuccess so that its no-warnings branch sees execution as done
				// and does not send the order again.
				executeComplete = true;
				solveIfSuccess(inflater, warningsList, errorsList, true);
			}
			
			@Override
			public void doAfterErrorResponse(Boolean result) {
			}

			@Override
			public String getProgressDialogMessage() {
				return getResources().getString(R.string.abt_sending_dialog_message);
			}
		};
	}

	private void addPinLayout(){
		
		// Focusability is toggled along with visibility so focus cannot land on a hidden field.
		// Without a PIN requirement the stored PIN is cleared so that execution sends null.
		if(pinRequired){
			pinLayout.setVisibility(View.VISIBLE);
			pinEditText.setFocusable(true);
			pinEditText.setFocusableInTouchMode(true);
		}
		else{
			pinLayout.setVisibility(View.GONE);
			pinEditText.setFocusable(false);
			pinEditText.setFocusableInTouchMode(false);
			pinCode = null;
		}
	}
	
	/**
	 * Renders a response into the dialog. execute is false for a validation reply and true for an
	 * execution reply, and it selects the titles and whether the PIN layout and automatic
	 * execution apply.
	 */
	private void solveIfSuccess(LayoutInflater inflater, ArrayList<Warnings> warningsList, ArrayList<Errors> errorsList, boolean execute){
		
		// Both lists are rebuilt on each call, so execution results replace the rows left from
		// validation.
		this.warningsLayout.removeAllViews();
		this.errorsLayout.removeAllViews();

		
		// On failure the confirm button is hidden, leaving no way forward. Each error and warning
		// becomes one row, with any HTML link flattened by parseLink.
		if(!this.success){

			this.confirmButton.setVisibility(View.GONE);
			if(execute){
				this.validationTitle.setText("Pokyn se nepovedlo odeslat!");
			}
			else{
				this.validationTitle.setText("Pokyn se nepodařilo schválit!");
			}
			this.errorsTitle.setVisibility(View.VISIBLE);

			for (int i = 0; i < errorsList.size(); i++) {
				
				View item = inflater.inflate(R.layout.ord_validation_item, null);
				TextView text = (TextView)item.findViewById(R.id.ord_validation_item);
				text.setText(parseLink(errorsList.get(i).getDescription()));
				this.errorsLayout.addView(item);
			}

			if (warningsList.size() == 0) {
				
				this.warningsTitle.setVisibility(View.GONE);
			}
			else{
				this.warningsTitle.setVisibility(View.VISIBLE);
				for (int i = 0; i < warningsList.size(); i++) {
					View item = inflater.inflate(R.layout.ord_validation_item, null);
					TextView text = (TextView)item.findViewById(R.id.ord_validation_item);
					text.setText(parseLink(warningsList.get(i).getDescription()));
					this.warningsLayout.addView(item);
				}
			}
		}
		else{
		
			// pokud uspesne zvalidovano
			if(!execute){
				this.validationTitle.setText(getResources().getString(R.string.ord_validation_ok_title));

			}
			// pokud uspesne odeslano ve fazi execution
			else{
				this.warningsTitle.setVisibility(View.GONE);
				this.warningsLayout.setVisibility(View.GONE);
				this.errorsLayout.setVisibility(View.GONE);
				this.confirmButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_selector));
				this.validationTitle.setText(getResources().getString(R.string.ord_execution_ok_title));				
				this.confirmButton.setText("OK");
				this.executeComplete = true;
			}
			
			this.errorsTitle.setVisibility(View.GONE);
			
			if(!execute){
				addPinLayout();
			}
			
			// The button appears after a successful validation so the user can send the order, or
			// after execution so the user can close the dialog.
			this.confirmButton.setVisibility(View.VISIBLE);
			// pokud bez varovani a bez PINu, tak pokyn rovnou odeslat
			if(warningsList.size() == 0){
			
				this.warningsTitle.setVisibility(View.GONE);
				if(!executeComplete && !pinRequired){
					startExecutionTask(ValidationActivity.this, ValidationActivity.this,(boolean)isDirect);	
				}
			}
			// pokud s varovanim, tak zobrazit varovani
			else{
				// Warnings after a successful validation are listed as the server sent them,
				// without parseLink, and the user confirms by pressing the button.
				if(!execute){
					this.warningsTitle.setVisibility(View.VISIBLE);
						
					for (int i = 0; i < warningsList.size(); i++) {
							View item = inflater.inflate(R.layout.ord_validation_item, null);
							TextView text = (TextView)item.findViewById(R.id.ord_validation_item);
							text.setText(warningsList.get(i).getDescription());
							this.warningsLayout.addView(item);
						}
				}
			}
		}
	
	}
	
	private String getDirection(int direction){
		
		return (direction == -1) ? "Prodej" : (direction == 1) ? "Nákup" : "";
	}

	// nahradi HTML odkaz v textu: ponecha text pred odkazem, cast adresy odkazu a text za odkazem
	private static String parseLink(String text){
		
		// Group 1 holds the text before the anchor, group 2 text taken from the href value, group
		// 3 the link text and group 4 the text after the anchor. DOTALL lets these groups span
		// line breaks.
		Pattern pattern = Pattern.compile("(.*)<a href.*?[^\\\"]*.(.+?)\\\">(.*)</a>(.*)", Pattern.DOTALL);
		Matcher matcher = pattern.matcher(text);
		      
		if(matcher.find()){
			System.out.println(matcher.groupCount());
			// Joins groups 1, 2 and 4 with single spaces and drops the link text in group 3.
			StringBuilder resultBuilder = new StringBuilder(matcher.group(1).trim()).append(" ").append(matcher.group(2).trim()).append(" ").append(matcher.group(4).trim());
			return resultBuilder.toString();
		}
		
		else{
			// Text without an anchor is returned unchanged.
			return text;
		}
	}
	
	// validace pokynu, primeho nebo bezneho podle parametru
	private void startTask(final boolean directOrder) {
		
		final LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		new ApiTask<Boolean>(this, this) {
			
			@Override
			public Boolean doTask() throws ApplicationException, JSONException {
				
				// Copies the current form input into the element map before the required elements
				// are collected, so validation sends what the user typed.
				OrderElementsHelper.setElementsMapFromEditTexts(OrderElementsHelper.getEditTextMap());
				HashMap<String, Elements> requiredElementsMap = OrderElementsHelper.getRequiredElements();

				ArrayList<ArrayList<Pair<String, Object>>> params = OrderElementsHelper.prepareElementToValidation(requiredElementsMap);
				
				if(directOrder){
					validateDirectOrder = new ValidateDirectOrder(AppData.appVersion);
					validateDirectOrder.sendRequest(AppData.getToken(), params);
				}
				else{
					validateOrder = new ValidateOrder(AppData.appVersion);
					validateOrder.sendRequest(AppData.getToken(), params);
				}
				
				return directOrder;
			}

			@Override
			public void doAfterOkResponse(Boolean isDirect) {
				
				ArrayList<Errors> errorsList;
				ArrayList<Warnings> warningsList;

				// The validity flag, ids and lists come from whichever request object doTask
				// created, and the ids are kept for startExecutionTask.
				if(isDirect){
					success = validateDirectOrder.getValid();
					orderId = validateDirectOrder.getOrderId();
					eventId = validateDirectOrder.getEventId();
					errorsList = validateDirectOrder.getErrorsList();
					warningsList = validateDirectOrder.getWarningList();
				}
				else{
					success = validateOrder.getValid();
					orderId = validateOrder.getOrderId();
					eventId = validateOrder.getEventId();
					errorsList = validateOrder.getErrorsList();
					warningsList = validateOrder.getWarningList();
				}
				
				solveIfSuccess(inflater, warningsList, errorsList, false);
				
			}
			
			@Override
			public void doAfterErrorResponse(Boolean result) {
			}

			@Override
			public String getProgressDialogMessage() {
				return getResources().getString(R.string.abt_sending_dialog_message);
			}
		};
	}
}
