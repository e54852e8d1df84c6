/*
 * Shows one alarm's details, either a rate alarm or a trade alarm, chosen by the "alarm" extra.
 * Every value comes from the launching Intent's extras, so nothing is loaded here. Each onResume
 * rebuilds the rows and decides whether the title bar shows a delete button, which opens
 * AlarmsDialogActivity with the alarm id. After a cancel, the static flag set by loadAfterCancel
 * makes the next onResume show the state as canceled without reloading the data.
 */
package cz.nordevio.fio;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cz.nordevio.fio.api.Request;
import cz.nordevio.framework.activity.BaseActivity;
import cz.nordevio.framework.component.TitleBarButton;
import cz.nordevio.framework.exception.ApplicationException;
import cz.tordara.android.smartbroker.R;

public class AlarmDetailActivity extends BaseActivity {
	TextView stripLabel;
	LinearLayout detailLayout;
	private Intent i;
	/**
	 * Taken from the "id" extra, or -1 when that extra is absent; it is forwarded unchanged to the
	 * delete dialog.
	 */
	private Long id; // id of the alarm
	/**
	 * Recomputed from the displayed state on every rebuild; onResume reads it to add or remove the
	 * delete button.
	 */
	private boolean cancelableOrder = false;
	/**
	 * Static, so it is shared by all instances and survives this activity being recreated; it is
	 * set by loadAfterCancel and cleared by the first onResume that reads it.
	 */
	private static boolean load = false;

	TitleBarButton deleteAlarmButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.alarms_detail);
		setTitle("Hlásiče");
		setTitleBarIcon(R.drawable.title_bar_icon_hlasice);

		i = getIntent();
		id = i.getLongExtra("id", -1);

		if (i.getStringExtra("alarm").equals("RATE"))
			setTitle("Hlásič kurzu");
		else
			setTitle("Hlásič obchodu");

		initComponent();
		stripLabel.setText("Detail hlásiče");

	}

	private void initComponent() {
		detailLayout = (LinearLayout) findViewById(R.id.alarm_detail_list);
		stripLabel = (TextView) findViewById(R.id.alarm_detail_strip);
		// The button is only created here; onResume decides whether it appears in the title bar.
		deleteAlarmButton = new TitleBarButton(R.drawable.cancel, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(AlarmDetailActivity.this, AlarmsDialogActivity.class);
				i.putExtra("id", id);

				AlarmDetailActivity.this.startDialogActivity(i);

			}
		});

	}

	/**
	 * Inflates one label/value row and appends it to the detail list, showing "-" in place of a
	 * null value, so callers can pass missing extras directly.
	 */
	private void addItem(String label, String value) {
		String s = value;
		if (value == null)
			s = "-";
		View v = null;
		LayoutInflater inflater;
		inflater = (LayoutInflater) AlarmDetailActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		v = inflater.inflate(R.layout.alarms_detail_item, null);
		TextView labelView = (TextView) v.findViewById(R.id.alarm_detail_item_label);
		TextView valueView = (TextView) v.findViewById(R.id.alarm_detail_item_value);
		labelView.setText(label);
		valueView.setText(s);
		detailLayout.addView(v);
	}

	/**
	 * Builds the rate-alarm rows; when isCanceled is true the canceled label replaces the state
	 * extra so the screen matches a cancel that has not been reloaded.
	 */
	private void setDataForRateDetail(boolean isCanceled) {
		String state;
		if (isCanceled)
			state = "zrušený";
		else
			state = i.getStringExtra("state");
		String contactType = i.getStringExtra("contactType");
		String contact = i.getStringExtra("contact");
		int type = i.getIntExtra("type", -1);
		String ticker = i.getStringExtra("ticker");
		double value = i.getDoubleExtra("value", 0);
		String dateOfAlarm = i.getStringExtra("dateOfAlarm");
		String dateFrom = i.getStringExtra("dateFrom");
		String dateTo = i.getStringExtra("dateTo");

		// can be deleted by customers
		if (state.equals("zrušený") || state.equals("vypršený"))
			cancelableOrder = false;
		else
			cancelableOrder = true;

		// onResume runs this every time the activity returns, so old rows are cleared first to
		// avoid duplicates.
		detailLayout.removeAllViews();

		addItem("Symbol ceniny", ticker);
		// odchylka v %
		if (type == 0)
			addItem("Hlídaná hodnota kurzu", Helper.double2text(value));
		else if (type == 1)
			addItem("Hlídaná odchylka kurzu", Helper.double2text(value));
		else if (type == 2)
			addItem("Hlídaná odchylka kurzu", Helper.double2text(Double.valueOf(value)) + "%");
		// The value row depends on type: 0 shows a watched rate value, 1 a rate deviation, and 2
		// the same number with "%" appended (for example 5.0 becomes the double2text result
		// followed by "%"). Any other type, including the -1 default, adds no value row.
		addItem("Stav hlásiče", state);
		addItem("Typ kontaktu", contactType);
		addItem("Kontakt", contact);
		// Unlike the validity dates, the alarm date is shown as received, without reformatting.
		addItem("Datum hlášení hlásiče", dateOfAlarm);
		addItem("Platnost od", Helper.getFioDateNoTimeStringCZ(dateFrom));
		addItem("Platnost do", Helper.getFioDateNoTimeStringCZ(dateTo));
	}

	/**
	 * Builds the trade-alarm rows, with the same canceled-state override and cancelable rule as
	 * the rate detail.
	 */
	private void setDataForTradeDetail(boolean isCanceled) {
		String state;
		if (isCanceled)
			state = "zrušený";
		else
			state = i.getStringExtra("state");
		int contactTypeId = i.getIntExtra("contactTypeId", -1);
		String contactType = i.getStringExtra("contactType");
		String contact = i.getStringExtra("contact");
		Long secId = i.getLongExtra("securityId", -1);
		String ticker = i.getStringExtra("ticker");
		Long orderId = i.getLongExtra("orderId", -1);
		boolean active = i.getBooleanExtra("active", false);
		String dateOfAlarm = i.getStringExtra("dateOfAlarm");

		// can be deleted by customers
		if (state.equals("zrušený") || state.equals("vypršený"))
			cancelableOrder = false;
		else
			cancelableOrder = true;

		detailLayout.removeAllViews();
		// A missing orderId extra defaults to -1, and its string "-1" is shown as "-".
		String idOrder = Request.convertToString(orderId);
		if (idOrder.equals("-1"))
			idOrder = "-";
		addItem("ID pokynu", idOrder);
		addItem("Ticker", ticker);
		addItem("Stav hlásiče", state);
		addItem("Typ kontaktu", contactType);
		addItem("Kontakt", contact);
		// If the date cannot be parsed, the exception is only printed and the date row is left out
		// entirely.
		try {
			if (dateOfAlarm != null)
				addItem("Datum hlášení hlásiče", Helper.getFioDateNotationCZString(Helper.getFioDate(dateOfAlarm, true)));
			else
				addItem("Datum hlášení hlásiče", "-");
		} catch (ApplicationException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {

		super.onResume();
		// Consumes the cancel flag once: the first resume after loadAfterCancel shows the canceled
		// state and clears the flag, and later resumes show the state extra again.
		if (i.getStringExtra("alarm").equals("RATE")) {
			if (AlarmDetailActivity.load) {
				// nastavit stav jako zruseny bez volani metody
				this.setDataForRateDetail(true);
				AlarmDetailActivity.load = false;
			} else
				this.setDataForRateDetail(false);
		} else {
			if (AlarmDetailActivity.load) {
				this.setDataForTradeDetail(true);
				AlarmDetailActivity.load = false;
			} else {
				this.setDataForTradeDetail(false);
			}
		}

		// A canceled or expired alarm hides the delete button; any other state shows it.
		if (cancelableOrder)
			addButtonToTitleBar(deleteAlarmButton, TITLE_BAR_SIDE_RIGHT);
		else if (deleteAlarmButton != null)
			removeButtonFromTitleBar(deleteAlarmButton);

	}

	/**
	 * This method helps to display correctly detail of the alarm after it was
	 * canceled without reloading.
	 */
	public static void loadAfterCancel() {
		load = true;
	}

}
