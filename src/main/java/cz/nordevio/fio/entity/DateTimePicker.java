package cz.nordevio.fio.entity;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.RelativeLayout;
import android.widget.TimePicker;
import android.widget.ViewSwitcher;

import cz.tordara.android.smartbroker.R;

import java.util.Calendar;
import java.util.Date;

/**
 * Date and time picker in one view, used by the date dialog of OrderDateListeners. A switcher
 * shows either the date or the time page; the two buttons above it switch between them.
 */
public class DateTimePicker extends RelativeLayout {

	private ViewSwitcher viewSwitcher;
	private DatePicker datePicker;
	private TimePicker timePicker;
	private Button switchToDate;
	private Button switchToTime;

	public DateTimePicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = LayoutInflater.from(context);
		// With attachToRoot set to true, the layout's views become children of this view, so
		// findViewById on this view finds them.
		inflater.inflate(R.layout.datetimepicker, this, true);

		// The date page is the first child of the switcher and is shown at start.
		viewSwitcher = (ViewSwitcher) findViewById(R.id.DateTimePickerVS);
		viewSwitcher.addView(inflater.inflate(R.layout.datepicker, null));
		viewSwitcher.addView(inflater.inflate(R.layout.timepicker, null));
		// Looked up after the pages are added; before that they are not in this view's tree.
		datePicker = (DatePicker) findViewById(R.id.DatePicker);
		timePicker = (TimePicker) findViewById(R.id.TimePicker);

		switchToDate = (Button) findViewById(R.id.SwitchToDate);
		switchToTime = (Button) findViewById(R.id.SwitchToTime);
		// The date page is shown at start, so its own button starts disabled.
		switchToDate.setEnabled(false);
		switchToDate.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				switchToDate.setEnabled(false);
				switchToTime.setEnabled(true);
				// With two pages, showPrevious goes to the date page and showNext to the time
				// page. The enabled states keep only the other page's button usable.
				viewSwitcher.showPrevious();
			}
		});
		switchToTime.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				switchToTime.setEnabled(false);
				switchToDate.setEnabled(true);
				viewSwitcher.showNext();
			}
		});
	}

	/**
	 * Sets both pickers to the given date and time.
	 */
	public void initDateTimePicker(Date date) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		// MONTH is 0-based in both Calendar and DatePicker, so it passes through unchanged.
		datePicker.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		timePicker.setCurrentHour(c.get(Calendar.HOUR_OF_DAY));
		timePicker.setCurrentMinute(c.get(Calendar.MINUTE));
	}

	/**
	 * Sets both pickers to now.
	 */
	public void reset() {
		initDateTimePicker(new Date());
	}

	/**
	 * Returns a Calendar field (YEAR, MONTH from 0, DAY_OF_MONTH, HOUR_OF_DAY, MINUTE, ...) of the
	 * picked date and time.
	 */
	public int get(int field) {
		Calendar c = Calendar.getInstance();
		// Seconds and milliseconds are not set, so they keep the current time's values. Only
		// fields down to MINUTE come from the pickers.
		c.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
				timePicker.getCurrentHour(), timePicker.getCurrentMinute());
		return c.get(field);
	}

	public void setMinimumDate(Date date) {
		// setMinDate takes milliseconds since the epoch, as Date.getTime returns.
		datePicker.setMinDate(date.getTime());
	}

	/**
	 * For date-only dialogs: the switch buttons are hidden, so the time page cannot be opened.
	 */
	public void hideTimeButton() {
		// The time picker keeps its values. get still returns the hour and minute set by
		// initDateTimePicker or reset.
		findViewById(R.id.ViewSwitchButtons).setVisibility(View.GONE);
	}

	public void setIs24HourView(boolean is24HourView) {
		timePicker.setIs24HourView(is24HourView);
	}
}
