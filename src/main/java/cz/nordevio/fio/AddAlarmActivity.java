/*
 * Shows a dialog-styled screen for creating an alarm in one of two modes, chosen by
 * AlarmsBaseFragment.getAlarmsFragment(). RATE mode asks for a security, market, alarm type, date
 * range and value; TRADE mode ties the alarm to an existing order. onCreate binds the views, then
 * an ApiTask loads the option lists, and its doAfterOkResponse fills the spinners. The confirm
 * button checks the input and passes the values as Intent extras to AlarmsDialogActivity. In RATE
 * mode the ticker field searches as the user types: each text change schedules a TextWatcherTask
 * 500 ms later, replacing the pending one, and that task starts an AdapterTask whose results feed
 * the drop-down.
 */
package cz.nordevio.fio;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.MultiAutoCompleteTextView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import cz.nordevio.fio.AlarmsBaseFragment.AlarmsFragment;
import cz.nordevio.fio.api.AppData;
import cz.nordevio.fio.api.InitAddAlarmRate;
import cz.nordevio.fio.api.InitAddAlarmTrade;
import cz.nordevio.fio.api.SearchSecurity;
import cz.nordevio.fio.api.SearchSecurity.Securities;
import cz.nordevio.fio.entity.AlarmsSpinnerAdapter;
import cz.nordevio.fio.orders.OrderDateListeners;
import cz.nordevio.fio.task.ApiTask;
import cz.nordevio.framework.activity.BaseDialogActivity;
import cz.nordevio.framework.exception.ApplicationException;
import cz.tordara.android.smartbroker.R;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;

/**
 * Trida, ktera reprezentuje zobrazeni editavatelneho dialogu pro pridani alarmu.
 * Dialog se zobrazi podle vetve RATE (sazby) nebo TRADE (vykonani).
 */
public class AddAlarmActivity extends BaseDialogActivity {
	private TextView message, dialogTitle, orderMarketLabel, alarmsTypeLabel,
			dateFromLabel, dateToLabel, valueLabel, tickerLabel,
			contactTypesLabel, contactValuesLabel;
	private Button confirmButton;
	private Spinner contactTypesSpinner, contactValuesSpinner,
			orderMarketSpinner, alarmsTypeSpinner;
	private EditText dateFromEdit, dateToEdit, valueEdit, ownContactEdit;
	/**
	 * Option lists returned by the init request. Each spinner's selected position indexes straight
	 * into the matching list, so a list must be loaded before confirm reads it.
	 */
	private ArrayList<InitAddAlarmRate.Params> contactTypesList,
			contactValuesList, marketsList, alarmsTypeList;
	/**
	 * Orders offered in TRADE mode. They share orderMarketSpinner with marketsList, and the mode
	 * decides which list is attached.
	 */
	private ArrayList<InitAddAlarmRate.Params> ordersList;
	/**
	 * picked suppresses the one search that follows filling the field from a chosen suggestion.
	 * toastIsShowed limits validation toasts to one per confirm click. ownContact mirrors the
	 * own-contact checkbox.
	 */
	private boolean locked = false , ownContact = false , picked = false , toastIsShowed =false;
	/**
	 * Static, so it outlives this instance: finishAfterDialogClose sets it, and the next onResume
	 * finishes the activity and clears it.
	 */
	private static boolean finish = false;
	private LayoutInflater inflater;
	private RelativeLayout editTickerLayout;
	private CheckBox ownContactCheckBox;
	/**
	 * True once any required input was found missing during the current confirm click.
	 */
	private boolean isEmptyTextField;
	private MultiAutoCompleteTextView searchEditText;
	private ProgressBar progress;
	/**
	 * Latest search task; a new one is created for each search because an AsyncTask can be
	 * executed only once.
	 */
	private AdapterTask adapterTask;
	private CharSequence textToSearching;
	/**
	 * The pending delayed search, replaced and cancelled on every text change.
	 */
	private TextWatcherTask textWatcherTask;
	private Timer timer;
	/** Old Text to searching */
	private String lastTextToSearching;
	/** New Text to searching */
	private String newTextToSearching;
	
	
	/**
	 * Metoda pro kontrolu editTextu
	 * {@link AddAlarmActivity}
	 * 
	 * @return
	 */
	public boolean isEmptyTextField() {
		return isEmptyTextField;
	}
	/**
	 * Metoda pro setovani, ze bylo/nebylo prazdno v editText
	 * 
	 * @param prazdne
	 */
	public void setEmptyTextField(boolean prazdne) {
		// Latches: once true it stays true, so later checks that pass cannot clear an earlier
		// failure. The confirm handler resets the field directly before validating.
		if (!isEmptyTextField) {
			this.isEmptyTextField = prazdne;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View viewToLoad = LayoutInflater.from(this).inflate(
				R.layout.alarms_add_alarm, null);
		setContentView(viewToLoad);
		initComponent();
		// The mode decides which init request fills the spinners.
		if (AlarmsBaseFragment.getAlarmsFragment() == AlarmsFragment.RATE) {
			startAlarmRateTask();
		} else {
			startAlarmTradeTask();
		}
	}

	private void initAutoCompleteTextView(Integer countSecur , String token) {
		
		// CommaTokenizer makes the view complete only the token after the last comma, which is why
		// startSearchTask skips queries containing a comma.
		searchEditText.setTokenizer(new MultiAutoCompleteTextView.CommaTokenizer());
		
		searchEditText.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// Set before the setText below, because that setText fires onTextChanged, and the
				// delayed search it triggers must be ignored.
				picked = true;
				Log.v("AddAlarm" , "Picked set");
				String selection =  ((Adapter)parent.getAdapter()).getItem(position).toString();
				// Suggestions have the form "name, ticker" as built in AdapterTask, so the text
				// after the last ", " is the ticker. For an item "Foo Corp, FOO" the field becomes
				// "foo".
				searchEditText.setText(selection.substring(selection.lastIndexOf(", ")+2).toLowerCase().trim());
			}
		});
		
		searchEditText.addTextChangedListener(new TextWatcher(){
			
			public void onTextChanged(CharSequence s, int start, int before,int count) {
					Log.i("onTextChanged",s.toString());
					// A new Timer is made on every change, and the search runs 500 ms later.
					// addTextWatcherTask cancels the task scheduled by the previous keystroke, so
					// a search starts only after typing pauses.
					timer = new Timer();
					timer.schedule(addTextWatcherTask(new TextWatcherTask(s)),500);
			}
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			public void afterTextChanged(Editable s) {
			}
		});
	}
	
	/**
	 * Meotoda pro aktualizovani textwatcher tasku
	 * @param task
	 * @return
	 */
	public TextWatcherTask addTextWatcherTask(TextWatcherTask task){
		// Cancelling the previous task before storing the new one keeps at most one delayed search
		// pending. Cancelling a task that has already run has no effect.
		if(textWatcherTask != null){
			textWatcherTask.cancel();
		}
		textWatcherTask = task;
		return textWatcherTask;
	}
	
	private void startSearchTask(CharSequence s , int countSecur){
		
		// Consumes the flag set by a suggestion pick, so exactly one search is skipped.
		if(picked){
			Log.v("AddAlarm" , "Picked is true");
			picked = false;
		}else{
			Log.v("AddAlarm" , "Picked is false");
			//pokud ma aspon 2 znaky
			if (s.length() > 1) {
				String query = s.toString();
				//pokud nema carku
				if(!query.contains(",")){
					// Covers the first search, when no task exists yet, so getStatus below has an
					// object to query.
					if(adapterTask == null){
						adapterTask = new AdapterTask(countSecur,progress,this);
					}
					// While a search is running, new queries are dropped rather than queued;
					// otherwise a fresh task is executed with the query. This runs on the Timer
					// thread, which is why AdapterTask switches to the UI thread for the progress
					// bar.
					if(adapterTask.getStatus() != AsyncTask.Status.RUNNING){
						adapterTask = new AdapterTask(countSecur,progress,this);
						adapterTask.execute(query);
						Log.i("onTextChanged","task spusten");
					}
				}
			}
		}
	}
	
	
	/**
	 * Metoda pro naplneni komponent novymi daty
	 */
	private void initComponent() {
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		progress = (ProgressBar) findViewById(R.id.progress);
		progress.setVisibility(View.INVISIBLE);
		progress.getIndeterminateDrawable().setColorFilter(android.graphics.Color.BLACK, PorterDuff.Mode.MULTIPLY);
		searchEditText = (MultiAutoCompleteTextView)findViewById(R.id.search_edit_text);
		
		editTickerLayout = (RelativeLayout) findViewById(R.id.searching_securities_layout);

		dialogTitle = (TextView) findViewById(R.id.alarms_dialog_title);
		// The title depends on the mode, like the field visibility set further down.
		if (AlarmsBaseFragment.getAlarmsFragment() == AlarmsFragment.RATE) {
			dialogTitle
					.setText(R.string.alarms_add_rate_alarm_strip_label);
		} else {
			dialogTitle.setText(R.string.alarms_add_trade_alarm_strip_label);
		}
		message = (TextView) findViewById(R.id.alarms_add_message);
		tickerLabel = (TextView) findViewById(R.id.alarms_ticker_label);
		dateToLabel = (TextView) findViewById(R.id.alarms_date_to_label);
		dateFromLabel = (TextView) findViewById(R.id.alarms_date_from_label);
		valueLabel = (TextView) findViewById(R.id.alarms_value_label);
		contactTypesLabel = (TextView) findViewById(R.id.alarms_contact_types_label);
		contactTypesSpinner = (Spinner) findViewById(R.id.alarms_contact_types_combobox);
		contactValuesLabel = (TextView) findViewById(R.id.alarms_contact_values_label);
		contactValuesSpinner = (Spinner) findViewById(R.id.alarms_contact_values_combobox);
		orderMarketLabel = (TextView) findViewById(R.id.alarms_orders_markets_label);
		orderMarketSpinner = (Spinner) findViewById(R.id.alarms_orders_markets_combobox);
		alarmsTypeLabel = (TextView) findViewById(R.id.alarms_alarm_type_label);
		alarmsTypeSpinner = (Spinner) findViewById(R.id.alarms_alarm_type_combobox);
		dateFromEdit = (EditText) findViewById(R.id.alarms_date_from_edit);
		dateToEdit = (EditText) findViewById(R.id.alarms_date_to_edit);
		valueEdit = (EditText) findViewById(R.id.alarms_value_edit);
		ownContactEdit = (EditText) findViewById(R.id.alarms_add_own_contant_edit);

		ownContactCheckBox = (CheckBox) findViewById(R.id.alarms_add_own_contact_check);
		// Switches the contact source used at confirm: checked means the free-text field,
		// unchecked means the contact spinner.
		ownContactCheckBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					contactValuesSpinner.setVisibility(View.GONE);
					ownContactEdit.setVisibility(View.VISIBLE);
					ownContact = true;
				} else {
					contactValuesSpinner.setVisibility(View.VISIBLE);
					ownContactEdit.setVisibility(View.GONE);
					ownContact = false;
				}
			}
		});

		setDateFromOnClickListener();
		setDateToOnClickListener();

		// TRADE mode needs no ticker, dates or value, so those views are hidden. RATE mode shows
		// them and focuses the search field.
		if (AlarmsBaseFragment.getAlarmsFragment() == AlarmsFragment.TRADE) {
			editTickerLayout.setVisibility(View.GONE);
			dateFromEdit.setVisibility(View.GONE);
			dateToEdit.setVisibility(View.GONE);
			tickerLabel.setVisibility(View.GONE);
			dateToLabel.setVisibility(View.GONE);
			dateFromLabel.setVisibility(View.GONE);
			valueEdit.setVisibility(View.GONE);
			valueLabel.setVisibility(View.GONE);
		}else{
			editTickerLayout.setVisibility(View.VISIBLE);
			dateFromEdit.setVisibility(View.VISIBLE);
			dateToEdit.setVisibility(View.VISIBLE);
			tickerLabel.setVisibility(View.VISIBLE);
			dateToLabel.setVisibility(View.VISIBLE);
			dateFromLabel.setVisibility(View.VISIBLE);
			valueEdit.setVisibility(View.VISIBLE);
			valueLabel.setVisibility(View.VISIBLE);
			searchEditText.requestFocus();
		}
		contactTypesLabel.setText("Typ kontaktu");
		contactValuesLabel.setText("Kontakt");
		confirmButton = (Button) findViewById(R.id.alarms_confirm_button);

		confirmButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent(AddAlarmActivity.this,AlarmsDialogActivity.class);
				double value;
				String dateFrom = "", dateTo = "", contact;
				long orderId;
				int contactType, market, alarmType;
				// Resets the per-click validation state, so setEmptyTextField can latch again and
				// the first missing field produces a toast.
				isEmptyTextField = false;
				toastIsShowed = false;
				//pokud je vybran alarm sazby
				if (AlarmsBaseFragment.getAlarmsFragment() == AlarmsFragment.RATE) {
					i.putExtra("alarm", "RATE");
					// Spinner positions index the lists loaded by startAlarmRateTask, and the
					// Params value is a numeric code parsed here.
					market = Integer.parseInt(marketsList.get(orderMarketSpinner.getSelectedItemPosition()).getValue());
					i.putExtra("market", market);
					contactType = Integer.parseInt(contactTypesList.get(contactTypesSpinner.getSelectedItemPosition()).getValue());
					i.putExtra("contactType", contactType);
					
					// pokud je chekbox vlastni kontakt
					if (ownContact) {
						// pokud je zaskrtnuto tak vezme kontakt z editexu
						contact = ownContactEdit.getText().toString();
					} else {
						// pokud ne , vezme z comboboxu
						contact = contactValuesList.get(contactValuesSpinner.getSelectedItemPosition()).getValue();
					}
					// The contact check runs first, so when several fields are empty, the
					// missing-contact message is the one shown.
					setEmptyTextField(makeTextIfEmpty("Není zadaný kontakt!", contact));

					alarmType = Integer.parseInt(alarmsTypeList.get(alarmsTypeSpinner.getSelectedItemPosition()).getValue());
					i.putExtra("alarmType", alarmType);
					try {
						// Converts the date text to the request format. A failure is treated like
						// an empty date, and dateFrom stays the empty string.
						dateFrom = Helper.getFioDateTimeFormat(dateFromEdit.getText().toString(), true);
					} catch (ApplicationException e) {
						setEmptyTextField(makeTextIfEmpty("Není zadaný datum od","")) ;
						e.printStackTrace();
					}

					try {
						dateTo = Helper.getFioDateTimeFormat(dateToEdit.getText().toString(), true);
					} catch (ApplicationException e) {
						setEmptyTextField(makeTextIfEmpty("Není zadaný datum do","")) ;
						e.printStackTrace();
					}
					// Ticker and value are checked only for being the empty string at this point.
					setEmptyTextField(makeTextIfEmpty("Není zadaný symbol ceniny!",searchEditText.getText().toString()));
					setEmptyTextField(makeTextIfEmpty("Není zadaná hodnota hlásiče!",valueEdit.getText().toString()));
					
					if(isEmptyTextField == false){
						i.putExtra("ticker", searchEditText.getText().toString());
						try {
							// Accepts a decimal comma: "12,5" becomes "12.5" and parses to 12.5.
							// When parsing still fails, no earlier check failed in this click, so
							// the toast appears and nothing is started.
							value = Double.parseDouble(valueEdit.getText().toString().replace(',', '.'));
						} catch (NumberFormatException e) {
							makeTextIfEmpty("Není zadaná hodnota hlásiče!", "");
							return;
						}
						i.putExtra("value", value);
						i.putExtra("contact", contact);
						i.putExtra("dateFrom", dateFrom);
						i.putExtra("dateTo", dateTo);
						// AlarmsDialogActivity is started only when every check has passed.
						startActivity(i);
					}
				//pokud je alarm zalozeny na realizaci objednavky
				} else {
					i.putExtra("alarm", "TRADE");
					// pokud je chekbox vlastni kontakt
					if (ownContact) {
						// pokud je zaskrtnuto tak vezme kontakt z editexu
						contact = ownContactEdit.getText().toString();
					} else {
						// pokud ne , vezme z comboboxu
						contact = contactValuesList.get(contactValuesSpinner.getSelectedItemPosition()).getValue();
					}
					setEmptyTextField(makeTextIfEmpty("Není zadaný kontakt!", contact));
					contactType = Integer.parseInt(contactTypesList.get(contactTypesSpinner.getSelectedItemPosition()).getValue());
					i.putExtra("contactType", contactType);
					
					// The order spinner may have no selection, for example when the order list is
					// empty. Returning here avoids indexing ordersList with INVALID_POSITION.
					int orderPosition = orderMarketSpinner.getSelectedItemPosition();
					if (orderPosition == AdapterView.INVALID_POSITION) {
						makeTextIfEmpty("Není vybraný pokyn!", "");
						return;
					}
					orderId = Long.parseLong(ordersList.get(orderPosition).getValue());
					i.putExtra("orderId", orderId);
					
					// In TRADE mode only the contact is validated.
					if(isEmptyTextField == false){
						i.putExtra("contact", contact);
						startActivity(i);
					}
				}
			}
		});
	}

	/**
	 * Metoda pro zalozeni asynchronniho tasku pro alarmy sazby
	 */
	private void startAlarmRateTask() {
		// doTask sends the init request with the stored token. On success doAfterOkResponse fills
		// all four spinners; an error response leaves the views as they are.
		new ApiTask<InitAddAlarmRate>(this, getParent()) {
			public InitAddAlarmRate doTask() throws ApplicationException,JSONException {
				InitAddAlarmRate initAddAlarmRate = new InitAddAlarmRate(AppData.appVersion);
				initAddAlarmRate.sendRequest(AppData.getToken(), null);
				return initAddAlarmRate;
			}

			public void doAfterOkResponse(InitAddAlarmRate initAddAlarmRate) {
				message.setText(initAddAlarmRate.getMessage());
				contactTypesList = initAddAlarmRate.getContactTypesList();
				contactValuesList = initAddAlarmRate.getContactValuesList();
				marketsList = initAddAlarmRate.getMarketsList();
				alarmsTypeList = initAddAlarmRate.getAlarmTypesList();
				orderMarketLabel.setText("Trh");
				alarmsTypeLabel.setText("Typ hlásiče");

				AlarmsSpinnerAdapter contactTypesAdapter = new AlarmsSpinnerAdapter(contactTypesList, inflater);
				contactTypesSpinner.setAdapter(contactTypesAdapter);
				// Preselects the entry whose label matches the server's default.
				contactTypesSpinner.setSelection(setSpinnerDefaultItem(contactTypesList, initAddAlarmRate.getSelectedContactType().getLabel()));

				// pokud je list contact values prazdny, zaskrtne se vlastni
				// kontakt
				if (!contactValuesList.isEmpty()) {
					contactValuesSpinner.setVisibility(View.VISIBLE);
					AlarmsSpinnerAdapter contactValuesAdapter = new AlarmsSpinnerAdapter(contactValuesList, inflater);
					contactValuesSpinner.setAdapter(contactValuesAdapter);
					contactValuesSpinner.setSelection(setSpinnerDefaultItem(contactValuesList,initAddAlarmRate.getSelectedContactValue().getLabel()));
					ownContactCheckBox.setEnabled(true);
				} else {
					contactValuesSpinner.setVisibility(View.GONE);
					ownContactCheckBox.setChecked(true);
					ownContactCheckBox.setEnabled(false);
				}

				AlarmsSpinnerAdapter marketsAdapter = new AlarmsSpinnerAdapter(marketsList, inflater);
				orderMarketSpinner.setAdapter(marketsAdapter);
				orderMarketSpinner.setSelection(setSpinnerDefaultItem(marketsList,initAddAlarmRate.getSelectedMarket().getLabel()));

				AlarmsSpinnerAdapter alarmsTypeAdapter = new AlarmsSpinnerAdapter(alarmsTypeList, inflater);
				alarmsTypeSpinner.setAdapter(alarmsTypeAdapter);
				alarmsTypeSpinner.setSelection(setSpinnerDefaultItem(alarmsTypeList, initAddAlarmRate.getSelectedAlarmType().getLabel()));
				
				// Spinners are made visible only after their adapters are set.
				contactTypesSpinner.setVisibility(View.VISIBLE);
				orderMarketSpinner.setVisibility(View.VISIBLE);
				alarmsTypeLabel.setVisibility(View.VISIBLE);
				alarmsTypeSpinner.setVisibility(View.VISIBLE);
			}

			public void doAfterErrorResponse(InitAddAlarmRate addAlarmInitResponse) {}

			@Override
			public String getProgressDialogMessage() {
				return AddAlarmActivity.this.getResources().getString(R.string.abt_sending_dialog_message);
			}
		};

	}

	/**
	 * Metoda pro zalozeni asynchronniho tasku pro alarmy vykonani
	 */
	private void startAlarmTradeTask() {

		// Same flow as the rate task, except the shared spinner lists orders and the alarm-type
		// views are hidden.
		new ApiTask<InitAddAlarmTrade>(this, getParent()) {
			public InitAddAlarmTrade doTask() throws ApplicationException,JSONException {
				InitAddAlarmTrade initAddAlarmTrade = new InitAddAlarmTrade(AppData.appVersion);
				initAddAlarmTrade.sendRequest(AppData.getToken(), null);
				return initAddAlarmTrade;
			}

			public void doAfterOkResponse(InitAddAlarmTrade initAddAlarmTrade) {

				message.setText(initAddAlarmTrade.getMessage());
				contactTypesList = initAddAlarmTrade.getContactTypesList();
				contactValuesList = initAddAlarmTrade.getContactValuesList();
				ordersList = initAddAlarmTrade.getOrdersList();
				orderMarketLabel.setText("Pokyn");

				AlarmsSpinnerAdapter contactTypesAdapter = new AlarmsSpinnerAdapter(contactTypesList, inflater);
				contactTypesSpinner.setAdapter(contactTypesAdapter);
				contactTypesSpinner.setSelection(setSpinnerDefaultItem(contactTypesList, initAddAlarmTrade.getSelectedContactType().getLabel()));

				// pokud je list contact values prazdny, zaskrtne se vlastni
				// kontakt
				if (!contactValuesList.isEmpty()) {
					AlarmsSpinnerAdapter contactValuesAdapter = new AlarmsSpinnerAdapter(contactValuesList, inflater);
					contactValuesSpinner.setAdapter(contactValuesAdapter);
					contactValuesSpinner.setSelection(setSpinnerDefaultItem(contactValuesList, initAddAlarmTrade.getSelectedContactValue().getLabel()));
					ownContactCheckBox.setEnabled(true);
				} else {
					contactValuesSpinner.setVisibility(View.GONE);
					ownContactCheckBox.setChecked(true);
					ownContactCheckBox.setEnabled(false);
				}

				AlarmsSpinnerAdapter ordersAdapter = new AlarmsSpinnerAdapter(ordersList, inflater);
				orderMarketSpinner.setAdapter(ordersAdapter);
				// Preselects the order the server marks as selected.
				orderMarketSpinner.setSelection(setSpinnerDefaultItem(ordersList, initAddAlarmTrade.getSelectedOrder().getLabel()));
				
				contactTypesSpinner.setVisibility(View.VISIBLE);
				orderMarketSpinner.setVisibility(View.VISIBLE);
				alarmsTypeLabel.setVisibility(View.GONE);
				alarmsTypeSpinner.setVisibility(View.GONE);
			}

			public void doAfterErrorResponse(InitAddAlarmTrade addAlarmInitResponse) {}

			@Override
			public String getProgressDialogMessage() {
				return AddAlarmActivity.this.getResources().getString(R.string.abt_sending_dialog_message);
			}
		};

	}

	/**
	 * Metoda pro zavreni AddAlarmActivity pri zavreni dialogu
	 */
	public static void finishAfterDialogClose() {
		// Static setter: it takes effect at the next onResume rather than finishing any instance
		// now.
		AddAlarmActivity.finish = true;
	}

	/**
	 * Metoda pro zkontrolovani proemnne finish a pripadne znovupouzit parent
	 * metody
	 */
	protected void onResume() {
		super.onResume();
		// Finishes this activity when a dialog asked for it, and clears the flag so a later
		// instance stays open.
		if (AddAlarmActivity.finish) {
			AddAlarmActivity.this.finish();
			finish = false;
		}
		// Runs after the finish check on each resume, passing 10 as the count and the current
		// token.
		initAutoCompleteTextView(10, AppData.getToken());

	}

	/**
	 * Metoda nastavi defaultni polozku spinneru
	 */
	private int setSpinnerDefaultItem(
			ArrayList<InitAddAlarmRate.Params> paramsList, String label) {
		// Linear search by label, returning the first matching index or -1 when no label matches.
		// For example, labels [A, B] with "B" give 1.
		for (int i = 0; i < paramsList.size(); i++) {
			if (paramsList.get(i).getLabel().equals(label))
				return i;
		}
		return -1;
	}

	/**
	 * Metoda nastavi prazdnemu edittextu aktualni datum a po kliknuti otevre dialog pro vyber data
	 */
	private void setDateToOnClickListener() {

		// Prefills the field with the current date only when it is empty, so text already present
		// is kept.
		if (dateToEdit.getText().length() == 0) {
			dateToEdit.setText(Helper.getActualDate());
		}

		dateToEdit.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				try {
					// Parses the shown date and passes it as the dialog's starting value, together
					// with the from-date. If either text cannot be parsed, the exception is
					// printed and no dialog opens.
					OrderDateListeners.showDateTimeDialog(AddAlarmActivity.this,AddAlarmActivity.this, dateToEdit,Helper.getFioDate(Helper.getFioDateTimeFormat(
											dateToEdit.getText().toString(), true),true), true, 
											Helper.getFioDate(Helper.getFioDateTimeFormat(
											dateFromEdit.getText().toString(), true),true));
				} catch (ApplicationException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Metoda nastavi prazdnemu edittextu aktualni datum a po kliknuti otevre dialog pro vyber data
	 */
	private void setDateFromOnClickListener() {

		if (dateFromEdit.getText().length() == 0) {
			dateFromEdit.setText(Helper.getActualDate());
		}

		dateFromEdit.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				try {
					// The from-date dialog gets null where the to-date dialog passes the
					// from-date.
					OrderDateListeners.showDateTimeDialog(AddAlarmActivity.this,AddAlarmActivity.this, dateFromEdit,Helper.getFioDate(Helper.getFioDateTimeFormat(
											dateFromEdit.getText().toString(), true),true), true, null);
				} catch (ApplicationException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Metoda kontroluje zda je/neni v provadeni Task.
	 * 
	 * @return
	 */
	public boolean isLocked() {
		return locked;
	}

	/**
	 * Metoda pro nastaveni zamku Tasku
	 * 
	 * @param locked
	 */
	public void setLocked(boolean locked) {
		this.locked = locked;

	}
	
	public void setTexttoSearching(CharSequence textToSearching){
		// Entry point used by TextWatcherTask; it fixes the count at 10.
		startSearchTask(textToSearching , 10);
	}
	
	/**
	 * Metoda zkontroluje textfield na prazdnotu
	 * 
	 * @param text
	 * @param item
	 */
	private boolean makeTextIfEmpty(String text, String item) {
		boolean prazdne = true;
		// Only the exact empty string counts as empty, so a value of spaces passes. The toast
		// appears only for the first empty item in a confirm click, though the return value
		// reports every one.
		if (item.equals("")) {
			Toast toast = Toast.makeText(this, text,Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			if(toastIsShowed == false){
				toast.show();
				toastIsShowed = true;
			}
		} else {
			prazdne = false;
		}
		return prazdne;
	}

	/**
	 * Searches securities for one query off the UI thread and rebuilds the drop-down from the
	 * result. Each instance owns its adapter and SearchSecurity request and is executed at most
	 * once.
	 */
	private class AdapterTask extends AsyncTask<String, Void, ArrayList<Securities>> {
		
		final ArrayAdapter<String> securitiesAdapter = new ArrayAdapter<String>(
				AddAlarmActivity.this,R.layout.dropdown_item);
		final SearchSecurity searchSecurity = new SearchSecurity(
				AppData.appVersion);
		private Integer countSecur;
		private ProgressBar progress;
		private String token;
		private AddAlarmActivity activity;
		
		
		public AdapterTask(Integer countSecur, ProgressBar progress , AddAlarmActivity activity){
			this.progress = progress;
			this.countSecur = countSecur;
			this.activity = activity;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			Log.v("AddAlarm" , "AdapterTask PRE");
			// onPreExecute runs on the thread that called execute, here the Timer thread, so the
			// progress bar is changed through runOnUiThread.
			setProgressBarVisibility(View.VISIBLE);
		}
		@Override
		protected ArrayList<Securities> doInBackground(String... params){
			
			// Any failure yields null, which onPostExecute treats as an empty result.
			try {
				searchSecurity.sendRequest(params[0], countSecur, AppData.getToken());
				return searchSecurity.getSecuritiesList();
			} catch (Exception e) {
			}
			return null;
		}
		@Override
		protected void onPostExecute(ArrayList<Securities> securities) {
			Log.v("AddAlarm" , "AdapterTask POST");
			// Skips touching the views once the activity is finishing; the progress bar is hidden
			// either way.
			if (!isFinishing()) {
				securitiesAdapter.clear();
				// The adapter is detached while it is refilled and reattached before showDropDown,
				// so the list shows the new results.
				searchEditText.setAdapter(null);
				if (securities != null) {
					for (int i = 0; i < securities.size(); i++) {
						// Items are built as "name, ticker", and the click handler relies on this
						// format to extract the ticker.
						String item = securities.get(i).getName() + ", "
								+ securities.get(i).getTicker();
						securitiesAdapter.add(item);
					}
				}
				searchEditText.setAdapter(securitiesAdapter);
				securitiesAdapter.notifyDataSetChanged();
				searchEditText.showDropDown();
			}
			setProgressBarVisibility(View.INVISIBLE);
			Log.v("AddAlarm" , "AdapterTask POST END");
		}
		
		/**
		 * Metoda pro nastaveni hlavniho vlakna vlastni komponentu Progress 
		 * @param visibility
		 */
		private void setProgressBarVisibility(final int visibility){
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					progress.setVisibility(visibility);
				}
			});
		}
	}

	/**
	 * Odlozene spusteni vyhledavani po zmene textu
	 */
	private class TextWatcherTask extends TimerTask{

		private CharSequence textToSearch;
		
	
		/**
		 * 
		 * Konstruktor
		 * {@link TextWatcherTask}
		 *
		 */
		public TextWatcherTask(CharSequence textToSearch) {
			this.textToSearch = textToSearch;
		}
		
		/**
		 * Timer Task 
		 */
		public void run() {
			// Clears the lock, then starts the search on the Timer's thread. The cancel afterwards
			// marks this one-shot task as done.
			setLocked(false);
			setTexttoSearching(textToSearch);
			cancel();
		}
		
		/**
		 * Timer Task Cancel Method
		 * @return cancel
		 */
		public boolean cancelTask(){
			return cancel();
		}
	}
}
