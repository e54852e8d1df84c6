/*
 * Collects the fields of a money transfer order and hands them to a validation activity; it does
 * not send the order itself. onCreate binds the form views and calls initGUI. initGUI wires the
 * submit button and runs a Task that fetches the portfolio's money list and allowed bank accounts.
 * A failed fetch shows an error dialog. Otherwise fillGUI fills the currency, account and
 * constant-symbol spinners and sets the date to today. performOrder reads the selections and the
 * date into Intent extras. A static flag set through finishOnResume makes the activity close the
 * next time it resumes.
 */
package cz.nordevio.fio;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import cz.nordevio.fio.api.AppData;
import cz.nordevio.fio.api.ListBankAccounts;
import cz.nordevio.fio.api.ListMoney;
import cz.nordevio.fio.api.MoneyTransfer;
import cz.nordevio.fio.entity.PortfolioIdHolder;
import cz.nordevio.framework.activity.BaseDialogActivity;
import cz.nordevio.framework.exception.ApplicationException;
import cz.nordevio.framework.task.Task;
import cz.tordara.android.smartbroker.R;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONException;

public class MoneyTransferActivity extends BaseDialogActivity {
	/**
	 * Static, so it is shared by every instance; finishOnResume sets it and onResume clears it.
	 */
	private static boolean finishOnResume = false;
	
	private Spinner currency;
	private EditText ammount;
	private Spinner account;
	private TextView date;
	private EditText varSym;
	private Spinner constSym;
	private EditText specSym;
	private Button submit;
	private EditText memo;
	
	/**
	 * Selected date, with a zero-based month as Calendar returns it, so both the label and the
	 * order string add 1.
	 */
	private int dateYear, dateMonth, dateDay;
	
	/**
	 * Taken once in onCreate; it gives both the default date and the earliest date the picker
	 * allows.
	 */
	private Calendar today;
	
	private MoneyTransfer mtApi;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View viewToLoad = LayoutInflater.from(this).inflate(R.layout.trn_main, null);
		setContentView(viewToLoad);
		
		currency = (Spinner)findViewById(R.id.trn_currency);
		ammount = (EditText)findViewById(R.id.trn_ammount);
		account = (Spinner)findViewById(R.id.trn_account);
		date = (TextView)findViewById(R.id.trn_date);
		varSym = (EditText)findViewById(R.id.trn_variableSym);
		constSym = (Spinner)findViewById(R.id.trn_constantSym);
		specSym = (EditText)findViewById(R.id.trn_specificSym);
		submit = (Button)findViewById(R.id.trn_submit);
		memo = (EditText)findViewById(R.id.trn_memo);
		
		today = Calendar.getInstance();
		
		mtApi = new MoneyTransfer(AppData.appVersion);
		
		initGUI();
		
	}
	
	@Override
	public void onResume() {
		super.onResume();
		if (finishOnResume){
			// Reset before finishing so a later instance of this activity is not closed too.
			finishOnResume = false;
			finish();
		}
	}
	
	private void initGUI(){
		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				performOrder();
			}
		});
		// Both requests use the same portfolio id. The wrapper is built only when neither response
		// action equals "error"; otherwise doTask returns null, which doAfterTask treats as
		// failure.
		new Task<InitWrapper>(this, this){
			@Override
			public InitWrapper doTask() throws JSONException,
					ApplicationException {

				Long id = PortfolioIdHolder.getId();

				ListMoney lm = new ListMoney(AppData.appVersion);
				lm.sendRequest(id, AppData.getToken());
					
				ListBankAccounts lba = new ListBankAccounts(AppData.appVersion);
				lba.sendRequest(AppData.getToken(), id);
				
				if (lba.getAction() == null)
					Log.v("Money Transfer Debug", "lba je null");
				if (lm.getAction() == null)
					Log.v("Money Transfer Debug", "lm je null");

				return !lba.getAction().equals("error") && !lm.getAction().equals("error") ? new InitWrapper(
						lm.getMoneyList(), lba.getBankAccountsList()) : null;
			}

			@Override
			public void doAfterTask(InitWrapper iw) {
				if (iw == null){
					showErrorDialog();
				} else {
					fillGUI(iw);
				}
			}

			@Override
			public String getProgressDialogMessage() {
				return getString(R.string.loading);
			}
		};
		
	}
	
	/**
	 * Accounts are checked before currencies. If either list is empty, a message dialog is shown
	 * and the spinners and date are left unset, so performOrder must not be reached in that state.
	 */
	private void fillGUI(InitWrapper iw){
		LayoutInflater i = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		Log.v("MoneyTransfer Debug", "Bank Account count: "+iw.getBankAccounts().size());
		Log.v("MoneyTransfer Debug", "Bank accounts dump:");
		
		for (ListBankAccounts.BankAccounts b : iw.getBankAccounts()){
			Log.v("MoneyTransfer Debug", "Acc:"+b.getAccountNumber() + " bank:"+b.getBankCode());
		}
		
		if (iw.getBankAccounts().isEmpty())
			showMsgDialog(
					"Chyba",
					"Nejsou k dispozici žádné cílové bankovní účty. Před podáním pokynu k převodu peněz je třeba specifikovat povolené cílové účty v eBrokeru.",
					this, true);
		else {
			Log.v("MoneyTransfer Debug", "Money count: "+iw.getMoneyList().size());
			if (iw.getMoneyList().isEmpty())
				showMsgDialog(
						"Chyba",
						"Nejsou k dispozici žádné měny k odeslání, pokyn není možné provést.",
						this, true);
			else {
				currency.setAdapter(new MoneySpinnerAdapter(iw.getMoneyList(),
						i));
				// The first item of each spinner starts selected, so performOrder always finds a
				// selected position once this branch has run.
				currency.setSelection(0);

				account.setAdapter(new AccountSpinnerAdapter(iw
						.getBankAccounts(), i));
				account.setSelection(0);
				constSym.setAdapter(new CSSpinnerAdapter(i));
				constSym.setSelection(0);

				// The order date defaults to today.
				dateYear = today.get(Calendar.YEAR);
				dateMonth = today.get(Calendar.MONTH);
				dateDay = today.get(Calendar.DAY_OF_MONTH);

				Log.v("MoneyTransfer Debug", "Yr:" + dateYear + " Month:"
						+ dateMonth + " Day:" + dateDay);
				setDateText(date, dateYear, dateMonth, dateDay);
				date.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The picker opens on the current choice, with today as its minimum.
						showDatePicker(dateYear, dateMonth, dateDay, today.get(Calendar.YEAR),
								today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
					}
				});
			}
		}
		
	}
	
	//min date selector
	private void showDatePicker(int shownYear, int shownMonth, int shownDay, int minYear, int minMonth, int minDay) {
		// The listener writes the picked date back into the fields and the label, so performOrder
		// sends what the user last chose.
		TransferDatePickerDialog d = new TransferDatePickerDialog(this,
				new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						Log.v("MoneyTransfer Debug", "Date picked: " + year + "-"
								+ monthOfYear + "-" + dayOfMonth);
						dateYear = year;
						dateMonth = monthOfYear;
						dateDay = dayOfMonth;
						setDateText(date, dateYear, dateMonth, dateDay);
					}
				}, shownYear, shownMonth, shownDay, minYear, minMonth, minDay);

		d.show();
	}
	
	
	private void setDateText(TextView tv, int year, int month, int day){ 
		// Uses day.month.year without zero padding; for example, day 5 with Calendar month 0 shows
		// as "5.1." followed by the year.
		tv.setText(day + "." + (month+1) + "." + year);
	}
	
	private void showErrorDialog(){
		showMsgDialog("Chyba", "Při načítání dat došlo k chybě, zkuste to prosím později.", this, true);
	}
	
	private void performOrder() {
		double amm;
		try {
			// Double.parseDouble accepts a dot as the decimal separator, so "1.5" parses while
			// "1,5" or an empty field throws; the dialog is shown and nothing is started.
			amm = Double.parseDouble(ammount.getText().toString());
		} catch (NumberFormatException e) {
			showMsgDialog("Chyba",
					"Pole množsví neobshauje validní číslo, příkaz nelze validovat.",
					this);
			return;
		}
		// The casts depend on the adapters that fillGUI installed: a Money object, a BankAccounts
		// object and a String from the constant-symbol list.
		String cur = ((ListMoney.Money) currency.getAdapter().getItem(
				currency.getSelectedItemPosition())).getCurrency();		
		// Sent as year-month-day with the month shifted to one-based and no padding; for example,
		// month index 2 and day 7 give "-3-7" after the year.
		String date = dateYear + "-" + (dateMonth+1) + "-" + dateDay;
		
		ListBankAccounts.BankAccounts acc = (ListBankAccounts.BankAccounts) account.getAdapter().getItem(account.getSelectedItemPosition());
		
		String accNumber = acc.getAccountNumber();
		String bankCode = acc.getBankCode();
		String vSym = varSym.getText().toString();
		String sSym = specSym.getText().toString();
		String cSym = (String)constSym.getAdapter().getItem(constSym.getSelectedItemPosition());
		
		String note = memo.getText().toString();
		
		// All values go to the validation screen as extras under these keys; amm is passed as a
		// double.
		Intent i = new Intent(this, MoneyTransferValidationActivity.class);
		
		i.putExtra("curr", cur);
		i.putExtra("amm", amm);
		i.putExtra("date", date);
		i.putExtra("accNum", accNumber);
		i.putExtra("bankCode", bankCode);
		i.putExtra("vSym", vSym);
		i.putExtra("cSym", cSym);
		i.putExtra("sSym", sSym);
		i.putExtra("memo", note);
		
		startActivity(i);
	}


	/**
	 * Lets other code request that this activity close itself on its next onResume.
	 */
	public static void finishOnResume(){
		finishOnResume = true;
	}

	/**
	 * Lists currencies by name; getItem returns the Money object itself, which performOrder reads
	 * the currency from.
	 */
	private class MoneySpinnerAdapter extends BaseAdapter implements SpinnerAdapter{
		private LayoutInflater	inflater;
		private ArrayList<ListMoney.Money> money;
		private GetOrderActivity activity;

		public MoneySpinnerAdapter(ArrayList<ListMoney.Money> money, LayoutInflater inflater) {
			this.money = money;
			this.inflater = inflater;
		}

		@Override
		public int getCount() {
			return money != null ? money.size() : -1;
		}

		@Override
		public Object getItem(int position) {
			return money.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		/**
		 * The open list uses the platform dropdown row, while the closed spinner uses the blue
		 * spinner item layout.
		 */
		@Override
		public View getDropDownView(int position, View convertView, ViewGroup parent) {
			View v = inflater.inflate(android.R.layout.simple_spinner_dropdown_item, null);
			TextView label = (TextView)v.findViewById(android.R.id.text1);
			label.setText(money.get(position).getCurrency());
			return v;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = inflater.inflate(R.layout.layout_spinner_item_blue, null);
			TextView label = (TextView)v.findViewById(R.id.spinner_text);
			label.setText(money.get(position).getCurrency());
			return v;
		}
	}
	/**
	 * Labels each account as account number, slash, bank code; getItem returns the account object
	 * that performOrder reads both parts from.
	 */
	private class AccountSpinnerAdapter extends BaseAdapter implements SpinnerAdapter{
		private LayoutInflater	inflater;
		private ArrayList<ListBankAccounts.BankAccounts> accounts;
		private GetOrderActivity activity;

		public AccountSpinnerAdapter(ArrayList<ListBankAccounts.BankAccounts> accounts, LayoutInflater inflater) {
			this.accounts = accounts;
			this.inflater = inflater;
		}

		@Override
		public int getCount() {
			return accounts != null ? accounts.size() : -1;
		}

		@Override
		public Object getItem(int position) {
			return accounts.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getDropDownView(int position, View convertView, ViewGroup parent) {
			View v = inflater.inflate(android.R.layout.simple_spinner_dropdown_item, null);
			TextView label = (TextView)v.findViewById(android.R.id.text1);
			ListBankAccounts.BankAccounts acc = accounts.get(position);
			label.setText(acc.getAccountNumber()+"/"+acc.getBankCode());
			return v;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = inflater.inflate(R.layout.layout_spinner_item_blue, null);
			TextView label = (TextView)v.findViewById(R.id.spinner_text);
			ListBankAccounts.BankAccounts acc = accounts.get(position);
			label.setText(acc.getAccountNumber()+"/"+acc.getBankCode());
			return v;
		}
	}
	/**
	 * Offers a fixed list of three constant-symbol codes; getItem returns the chosen code string,
	 * which performOrder sends unchanged.
	 */
	private class CSSpinnerAdapter extends BaseAdapter implements SpinnerAdapter{
		private LayoutInflater	inflater;
		private String[] cs = {"0008", "0308", "0558"};

		public CSSpinnerAdapter(LayoutInflater inflater) {
			this.inflater = inflater;
		}

		@Override
		public int getCount() {
			return cs.length;
		}

		@Override
		public Object getItem(int position) {
			return cs[position];
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getDropDownView(int position, View convertView, ViewGroup parent) {
			View v = inflater.inflate(android.R.layout.simple_spinner_dropdown_item, null);
			TextView label = (TextView)v.findViewById(android.R.id.text1);
			label.setText(cs[position]);
			return v;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = inflater.inflate(R.layout.layout_spinner_item_blue, null);
			TextView label = (TextView)v.findViewById(R.id.spinner_text);
			label.setText(cs[position]);
			return v;
		}
	}

	/**
	 * Carries both fetched lists from doTask to doAfterTask as a single result.
	 */
	private class InitWrapper{
		private ArrayList<ListMoney.Money> moneyList;
		private ArrayList<ListBankAccounts.BankAccounts> accountsList;

		public InitWrapper(ArrayList<ListMoney.Money> money, ArrayList<ListBankAccounts.BankAccounts> acc) {
			this.moneyList = money;
			this.accountsList = acc;
		}

		public ArrayList<ListMoney.Money> getMoneyList() {
			return moneyList;
		}

		public ArrayList<ListBankAccounts.BankAccounts> getBankAccounts() {
			return accountsList;
		}
	}
	
	//date picker that does not allow dates before a minimum date
	private class TransferDatePickerDialog extends DatePickerDialog{
		private int minYear, minMonth, minDay;
		/**
		 * With this constructor the initially shown date is also the minimum.
		 */
		public TransferDatePickerDialog(Context context,
				OnDateSetListener callBack, int year, int monthOfYear,
				int dayOfMonth) {
			super(context, callBack, year, monthOfYear, dayOfMonth);
			minYear = year;
			minMonth = monthOfYear;
			minDay = dayOfMonth;
		}
		
		/**
		 * Lets the shown date differ from the minimum, so a reopened picker keeps the earlier
		 * choice but still blocks earlier days.
		 */
		public TransferDatePickerDialog(Context context,
				OnDateSetListener callBack, int shownYear, int shownMonth,
				int shownDay, int minYear, int minMonth,
				int minDay) {
			super(context, callBack, shownYear, shownMonth, shownDay);
			this.minYear = minYear;
			this.minMonth = minMonth;
			this.minDay = minDay;
		}
		
		/**
		 * Compares year, then month, then day, and resets the picker to the minimum on any earlier
		 * date. For example, with a minimum of month 3 day 10, choosing month 3 day 8 snaps back,
		 * while month 4 day 1 is kept.
		 */
		@Override
		public void onDateChanged(DatePicker view, int year, int month, int day) {
			super.onDateChanged(view, year, month, day);
			if (year < minYear){
				view.updateDate(minYear, minMonth, minDay);
			} else if (year == minYear){
				if (month < minMonth){
					view.updateDate(minYear, minMonth, minDay);
				} else if (month == minMonth){
					if (day < minDay)
						view.updateDate(minYear, minMonth, minDay);
				}
			}
		}
	}
}
