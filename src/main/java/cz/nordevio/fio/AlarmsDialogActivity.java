/*
 * Runs one alarm request, chosen by the launching intent, and shows its outcome in a dialog. An
 * "alarm" extra of "RATE" or "TRADE" starts a two-pass add: first a validation pass with execute
 * false, then an execute pass with execute true. With no "alarm" extra, the dialog instead cancels
 * the alarm whose id comes in the "id" extra. Each pass is an ApiTask: its doTask sends the
 * request, and its doAfterOkResponse fills in the title, the warning and error rows and the
 * confirm button. The fields isCancelOrder, execute and success are set by those responses and
 * decide what the next button press does.
 */
package cz.nordevio.fio;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cz.nordevio.fio.api.AddAlarmRate;
import cz.nordevio.fio.api.AddAlarmTrade;
import cz.nordevio.fio.api.AppData;
import cz.nordevio.fio.api.CancelAlarm;
import cz.nordevio.fio.api.Errors;
import cz.nordevio.fio.api.Warnings;
import cz.nordevio.fio.entity.PortfolioIdHolder;
import cz.nordevio.fio.task.ApiTask;
import cz.nordevio.framework.activity.BaseDialogActivity;
import cz.nordevio.framework.exception.ApplicationException;
import cz.tordara.android.smartbroker.R;

import java.util.ArrayList;

import org.json.JSONException;

public class AlarmsDialogActivity extends BaseDialogActivity {

	private TextView alarmsMessageTitle;
	/**
	 * Both sections are shown or hidden per response, and each message row is inflated and added
	 * straight into these layouts.
	 */
	private LinearLayout errorsLayout;
	private LinearLayout warningsLayout;
	private LinearLayout errorsItemsLayout;
	private LinearLayout warningsItemsLayout;
	private Button confirmButton;
	/**
	 * True only when no "alarm" extra was given. It stays false for an unknown "alarm" value, and
	 * in that case no task starts at all.
	 */
	private boolean isCancelOrder;
	/**
	 * The click handler reads this to pick RATE or TRADE for the execute pass. Each add task
	 * reassigns it from getIntent().
	 */
	private Intent intent;
	/**
	 * Holds the execute flag of the last add pass that succeeded. It is false after a validation
	 * with warnings, so the button sends the execute pass, and true after the execute pass, so the
	 * button closes the dialog.
	 */
	private boolean execute = false;
	private boolean validationSuccess = false;
	/**
	 * Set only when a cancel response reports success. Until then, pressing the button in cancel
	 * mode does nothing.
	 */
	private boolean success = false;
	
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
			
		View viewToLoad = LayoutInflater.from(this).inflate(
				R.layout.alarms_dialog, null);
		setContentView(viewToLoad);
		intent = getIntent();
		
		initComponent();

		// An "alarm" value other than RATE or TRADE starts no task and leaves the dialog showing
		// only its initial content.
		if(getIntent().getStringExtra("alarm") != null) {
			if (getIntent().getStringExtra("alarm").equals("RATE")) {
				isCancelOrder = false;
				startAddAlarmRateTask(false);
			}
			else if (getIntent().getStringExtra("alarm").equals("TRADE")) {
				isCancelOrder = false;
				startAddAlarmTradeTask(false);
			}
		} else {
			isCancelOrder = true;
			startDeleteTask();
		}

	}
	
	private void initComponent() {
		alarmsMessageTitle = (TextView) findViewById(R.id.alarms_message_title);
		errorsLayout = (LinearLayout) findViewById(R.id.alarms_dialog_errors_layout);
		errorsItemsLayout = (LinearLayout) findViewById(R.id.alarms_dialog_errors);
		warningsLayout = (LinearLayout) findViewById(R.id.alarms_dialog_warnings_layout);
		warningsItemsLayout = (LinearLayout) findViewById(R.id.alarms_dialog_warnings);
		// Both message sections start hidden, and a response makes a section visible only when it
		// has rows for it.
		warningsLayout.setVisibility(LinearLayout.GONE);
		errorsLayout.setVisibility(LinearLayout.GONE);
		confirmButton = (Button) findViewById(R.id.alarms_dialog_button);
		confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// In cancel mode, a press before a successful cancel response is ignored. After
				// one, the alarm detail screen reloads and the dialog closes.
				if(isCancelOrder) {
					if(success) {
						AlarmDetailActivity.loadAfterCancel();
						finish();
					}
				} else {
					// In add mode, while execute is false a press sends the execute pass for the
					// same alarm kind, and any value other than RATE goes to the trade task. Once
					// the execute pass has succeeded, the add screen is told to finish and the
					// dialog closes.
					if(!execute) {
						if(intent.getStringExtra("alarm").equals("RATE")) {
							startAddAlarmRateTask(true);
						} else {
							startAddAlarmTradeTask(true);
						}
					} else  {
						AddAlarmActivity.finishAfterDialogClose();
						finish();
					}
				}
			}
		});
	}
	private void startDeleteTask() {
		new ApiTask<CancelAlarm>(this, this) {

			@Override
			public CancelAlarm doTask() throws ApplicationException,
					JSONException {
				// A missing "id" extra sends -1 as the alarm id. The portfolio is whichever one
				// PortfolioIdHolder currently holds.
				long idAlarm = getIntent().getLongExtra("id", -1);
				long idPortfolio = PortfolioIdHolder.getId();
		
				CancelAlarm setCancelAlarm = new CancelAlarm(
						AppData.appVersion);
				setCancelAlarm.sendRequest(AppData.getToken(), idAlarm,
						idPortfolio);

				return setCancelAlarm;
			}

			@Override
			public void doAfterOkResponse(CancelAlarm cancelAlarm) {
				LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				
				ArrayList<Warnings> warningsList = cancelAlarm.getWarningList();
				ArrayList<Errors> errorsList = cancelAlarm.getErrorsList();
				
				// The button gets its normal background whether or not the cancel succeeded, and
				// this path never changes its text.
				confirmButton.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.button_selector));
				
				// On success only warnings are listed. Errors are listed only on failure, where
				// the button stays visible but does nothing because success is still false.
				if(cancelAlarm.getSuccess()) {
					success = true;
					errorsLayout.setVisibility(LinearLayout.GONE);
					warningsLayout.setVisibility(LinearLayout.GONE);
					alarmsMessageTitle.setText("Hlásič byl úspěšně zrušen!");
							
					if(warningsList.size() > 0) {
						warningsLayout.setVisibility(LinearLayout.VISIBLE);
						for(int i = 0; i < warningsList.size(); i++) {
							View view = inflater.inflate(R.layout.ord_validation_item, null);
							TextView tv = (TextView) view.findViewById(R.id.ord_validation_item);
							tv.setText(warningsList.get(i).getDescription());
							warningsLayout.addView(view);
						}
					}
				} else {
					alarmsMessageTitle.setText("Při podávání pokynu ke zrušení nastala chyba!");
					if(warningsList.size() > 0) {
						warningsLayout.setVisibility(LinearLayout.VISIBLE);
						for(int i = 0; i < warningsList.size(); i++) {
							View view = inflater.inflate(R.layout.ord_validation_item, null);
							TextView tv = (TextView) view.findViewById(R.id.ord_validation_item);
							tv.setText(warningsList.get(i).getDescription());
							warningsLayout.addView(view);
						}
					}
					if(errorsList.size() > 0) {
						errorsLayout.setVisibility(LinearLayout.VISIBLE);
						for(int i = 0; i < errorsList.size(); i++) {
							View view = inflater.inflate(R.layout.ord_validation_item, null);
							TextView tv = (TextView) view.findViewById(R.id.ord_validation_item);
							tv.setText(errorsList.get(i).getDescription());
							errorsLayout.addView(view);
						}
					}
				}
			}

			@Override
			public void doAfterErrorResponse(CancelAlarm errorStateObject) {

			}

			@Override
			public String getProgressDialogMessage() {
				return getResources().getString(
						R.string.abt_sending_dialog_message);
			}

		};

	}
	
	private void startAddAlarmRateTask(final boolean execute) {
		
		// Every extra is read again on each pass, so the execute pass sends the same values as the
		// validation pass. Missing numeric extras become -1 (value becomes -1.0), and missing
		// strings become null.
		intent = getIntent();
		Integer market = intent.getIntExtra("market", -1);
		Integer contactType = intent.getIntExtra("contactType", -1);
		String contact = intent.getStringExtra("contact");
		Integer alarmType = intent.getIntExtra("alarmType", -1);
		String dateFrom = intent.getStringExtra("dateFrom");
		String dateTo = intent.getStringExtra("dateTo");
		final String ticker = intent.getStringExtra("ticker");
		final Double value = intent.getDoubleExtra("value", -1);
		
		new ApiTask<AddAlarmRate>(this, this) {

			@Override
			public AddAlarmRate doTask() throws ApplicationException,
					JSONException {

				AddAlarmRate addAlarmRate = new AddAlarmRate(AppData.appVersion);
				// The execute flag of this pass travels with the request, and the same flag later
				// picks the title and button text for the response.
				addAlarmRate.sendRequest(AppData.getToken(), ticker, market, dateFrom, dateTo, contactType, contact, alarmType, value, execute);
				
				return addAlarmRate;
			}

			@Override
			public void doAfterOkResponse(
					AddAlarmRate addAlarmRate) {
				
				LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				
				ArrayList<AddAlarmRate.Warnings> warningsList = addAlarmRate.getWarningList();
				ArrayList<AddAlarmRate.Errors> errorsList = addAlarmRate.getErrorsList();
				// the rows of the previous pass go, so that each warning shows once
				warningsLayout.removeAllViews();
				
				if(addAlarmRate.getSuccess()) {
					confirmButton.setVisibility(Button.VISIBLE);
					confirmButton.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.button_selector));
					// Set only by the rate response; the trade response leaves it untouched.
					validationSuccess = true;
					errorsLayout.setVisibility(LinearLayout.GONE);
					warningsLayout.setVisibility(LinearLayout.GONE);
		
					// Recorded before the branch below. Example: a validation with 0 warnings
					// leaves execute false and chains the execute pass at once, whose success sets
					// it true with the title "added" and button "Ok". A validation with 2 warnings
					// instead shows two rows and "Odeslat pokyn", and the next press sends the
					// execute pass.
					AlarmsDialogActivity.this.execute = execute;
					
					// A validation with no warnings sends the execute pass at once. When there are
					// warnings, the user must confirm with "Odeslat pokyn", and that sends it.
					if (!execute && warningsList.size() == 0) {
						startAddAlarmRateTask(true);
					} else if(!execute) {
						alarmsMessageTitle.setText("Hlásič byl úspěšně schválen!");
						confirmButton.setText("Odeslat pokyn");
					} else {
						alarmsMessageTitle.setText("Hlásič byl úspěšně přidán!");
						confirmButton.setText("Ok");
					}
		
					// Warnings are listed after either pass. After a warning-free validation the
					// list is empty, so the section stays hidden while the chained execute pass
					// runs.
					if (warningsList.size() > 0) {
						warningsLayout.setVisibility(LinearLayout.VISIBLE);
						for (int i = 0; i < warningsList.size(); i++) {
							View view = inflater.inflate(
									R.layout.ord_validation_item, null);
							TextView tv = (TextView) view
									.findViewById(R.id.ord_validation_item);
							tv.setText(warningsList.get(i).getDescription());
							warningsLayout.addView(view);
						}
					}
		
				} else {
					// A failed pass hides the button, so the dialog offers no further step. The
					// title names which pass failed: validation or adding.
					confirmButton.setVisibility(Button.GONE);
					if(!execute) {
						alarmsMessageTitle.setText("Při pokusu o schválení hlásiče došlo k chybě!!");
					} else {
						alarmsMessageTitle.setText("Při pokusu o přidání hlásiče došlo k chybě!!");
					}
					if (warningsList.size() > 0) {
						warningsLayout.setVisibility(LinearLayout.VISIBLE);
						for (int i = 0; i < warningsList.size(); i++) {
							View view = inflater.inflate(
									R.layout.ord_validation_item, null);
							TextView tv = (TextView) view
									.findViewById(R.id.ord_validation_item);
							tv.setText(warningsList.get(i).getDescription());
							warningsLayout.addView(view);
						}
					}
					// Error rows are added only in this failure branch, because a successful
					// response hides the error section.
					if (errorsList.size() > 0) {
						errorsLayout.setVisibility(LinearLayout.VISIBLE);
						for (int i = 0; i < errorsList.size(); i++) {
							View view = inflater.inflate(
									R.layout.ord_validation_item, null);
							TextView tv = (TextView) view
									.findViewById(R.id.ord_validation_item);
							tv.setText(errorsList.get(i).getDescription());
							errorsLayout.addView(view);
						}
					}
		
				}


			}

			@Override
			public void doAfterErrorResponse(AddAlarmRate errorStateObject) {

			}

			@Override
			public String getProgressDialogMessage() {
				return getResources().getString(
						R.string.abt_sending_dialog_message);
			}

		};
	}
	private void startAddAlarmTradeTask(final boolean execute) {
	
		intent = getIntent();

		Integer contactType = intent.getIntExtra("contactType", -1);
		String contact = intent.getStringExtra("contact");
		// -2 marks an absent extra. For example, an extra of 57 gives 57L, while no extra makes
		// getLongExtra return -2 and orderId becomes null.
		final Long orderId = intent.getLongExtra("orderId", -2) != -2 ? intent.getLongExtra("orderId", -2) : null;
		
		new ApiTask<AddAlarmTrade>(this, this) {
	
			@Override
			public AddAlarmTrade doTask() throws ApplicationException,
					JSONException {
	
				AddAlarmTrade addAlarmTrade = new AddAlarmTrade(AppData.appVersion);
				// Unlike the rate request, only the order id, the contact data and the execute
				// flag are sent. A missing contactType is sent as -1.
				addAlarmTrade.sendRequest(AppData.getToken(), orderId,contactType, contact, execute);
				
				return addAlarmTrade;
			}
	
			@Override
			public void doAfterOkResponse(
					AddAlarmTrade addAlarmTrade) {
				
				LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				
				ArrayList<AddAlarmTrade.Warnings> warningsList = addAlarmTrade.getWarningList();
				ArrayList<AddAlarmTrade.Errors> errorsList = addAlarmTrade.getErrorsList();
				// the rows of the previous pass go, so that each warning shows once
				warningsLayout.removeAllViews();
				
				// Follows the same flow as the rate response, including the shortcut that chains
				// the execute pass after a warning-free validation.
				if(addAlarmTrade.getSuccess()) {
					confirmButton.setVisibility(Button.VISIBLE);
					confirmButton.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.button_selector));
					errorsLayout.setVisibility(LinearLayout.GONE);
					warningsLayout.setVisibility(LinearLayout.GONE);
		
					AlarmsDialogActivity.this.execute = execute;
					
					if (!execute && warningsList.size() == 0) {
						startAddAlarmTradeTask(true);
					} else if(!execute) {
						alarmsMessageTitle.setText("Hlásič byl úspěšně schválen!");
						confirmButton.setText("Odeslat pokyn");
					} else {
						alarmsMessageTitle.setText("Hlásič byl úspěšně přidán!");
						confirmButton.setText("Ok");
					}
					
					if (warningsList.size() > 0) {
						warningsLayout.setVisibility(LinearLayout.VISIBLE);
						for (int i = 0; i < warningsList.size(); i++) {
							View view = inflater.inflate(
									R.layout.ord_validation_item, null);
							TextView tv = (TextView) view
									.findViewById(R.id.ord_validation_item);
							tv.setText(warningsList.get(i).getDescription());
							warningsLayout.addView(view);
						}
					}
		
				} else {
					// As in the rate task, a failed pass hides the button and the title tells
					// validation apart from adding.
					confirmButton.setVisibility(Button.GONE);
					if(!execute) {
						alarmsMessageTitle.setText("Při pokusu o schválení hlásiče došlo k chybě!!");
					} else {
						alarmsMessageTitle.setText("Při pokusu o přidání hlásiče došlo k chybě!!");
					}
					if (warningsList.size() > 0) {
						warningsLayout.setVisibility(LinearLayout.VISIBLE);
						for (int i = 0; i < warningsList.size(); i++) {
							View view = inflater.inflate(
									R.layout.ord_validation_item, null);
							TextView tv = (TextView) view
									.findViewById(R.id.ord_validation_item);
							tv.setText(warningsList.get(i).getDescription());
							warningsLayout.addView(view);
						}
					}
					if (errorsList.size() > 0) {
						errorsLayout.setVisibility(LinearLayout.VISIBLE);
						for (int i = 0; i < errorsList.size(); i++) {
							View view = inflater.inflate(
									R.layout.ord_validation_item, null);
							TextView tv = (TextView) view
									.findViewById(R.id.ord_validation_item);
							tv.setText(errorsList.get(i).getDescription());
							errorsLayout.addView(view);
						}
					}
		
				}
	
			}
	
			@Override
			public void doAfterErrorResponse(AddAlarmTrade errorStateObject) {
	
			}
	
			@Override
			public String getProgressDialogMessage() {
				return getResources().getString(
						R.string.abt_sending_dialog_message);
			}
	
		};
	}
	

}
