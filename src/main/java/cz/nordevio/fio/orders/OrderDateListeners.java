/*
 * Turns dates the user picks into text in order form fields. Five static DatePickerDialog
 * listeners each pass the picked day to a private update method. That method formats the day with
 * Helper.getFioDateNotationCZString, using the hour and minute from the current clock. It writes
 * the result into the EditTextOrder that OrderElementsHelper returns for a fixed key, then hands
 * that field back through setDateEditText. Three showDateTimeDialog overloads build a custom
 * Dialog around a DateTimePicker and start it at a caller-given date, which two of them raise to a
 * minimum date. On "Set" they write the formatted choice into a target field, looked up by key in
 * the first overload and passed directly in the others.
 */
package cz.nordevio.fio.orders;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cz.nordevio.fio.Helper;
import cz.nordevio.fio.entity.DateTimePicker;
import cz.nordevio.fio.entity.EditTextOrder;
import cz.nordevio.framework.activity.BaseActivity;
import cz.tordara.android.smartbroker.R;

import java.util.Calendar;
import java.util.Date;

/**
 * Has only static members, so callers use the listeners and dialogs without creating an instance.
 */
public class OrderDateListeners {
    /**
     * Attach to a DatePickerDialog for the validity-to field. The picker's monthOfYear is
     * zero-based (March arrives as 2) and reaches the formatter unchanged, the same way the
     * dialogs below pass Calendar.MONTH.
     */
    public static DatePickerDialog.OnDateSetListener mDateSetValidityToListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
            updateValidityTo(year, monthOfYear, dayOfMonth);
        }
    };
    /**
     * Same pattern for the validity-from field. The DatePicker argument is ignored, and only the
     * three date numbers are forwarded.
     */
    public static DatePickerDialog.OnDateSetListener mDateSetValidityFromListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
            updateValidityFrom(year, monthOfYear, dayOfMonth);
        }
    };
    /**
     * Same pattern for the trade-date field, keyed "DATUM_OBCHODU" in updateTradeDate.
     */
    public static DatePickerDialog.OnDateSetListener mDateSetTradeDateListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
            updateTradeDate(year, monthOfYear, dayOfMonth);
        }
    };
    /**
     * Same pattern for the field keyed "DATUM_VYPORADANI".
     */
    public static DatePickerDialog.OnDateSetListener mDateSetDatumVyporadaniListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
            updateDatumVyporadani(year, monthOfYear, dayOfMonth);
        }
    };
    /**
     * Unlike the four listeners above, its update method calls the formatter without the trailing
     * date-only flag, so the current hour and minute can appear in the text.
     */
    public static DatePickerDialog.OnDateSetListener mDateSetDateTimeTradeListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
            updateDateTimeTrade(year, monthOfYear, dayOfMonth);
        }
    };

    /**
     * Opens the picker for the order field stored under elementId. The date may be null, and then
     * the picker keeps whatever start value DateTimePicker itself sets. When minDate is given it
     * is both the lower limit and a floor for the start value. Example: minDate 10 May with date 1
     * May opens at 10 May, but date 20 May opens at 20 May. If date is null while minDate is set,
     * only the limit is applied.
     */
    public static void showDateTimeDialog(final BaseActivity a, final String elementId, Date date, final boolean onlyDate, Date minDate) {
        final Dialog mDateTimeDialog = new Dialog(a);
        final LinearLayout mDateTimeDialogView = (LinearLayout) a.getLayoutInflater().inflate(R.layout.date_time_dialog, null);
        final DateTimePicker mDateTimePicker = (DateTimePicker) mDateTimeDialogView
                .findViewById(R.id.DateTimePicker);
        TextView label = (TextView) mDateTimeDialogView.findViewById(R.id.datetime_picker_label);
        // Date-only mode hides the time button and changes the label, but hour and minute are
        // still read on "Set". The onlyDate flag passed to the formatter decides whether they
        // appear.
        if (onlyDate) {
            mDateTimePicker.hideTimeButton();
            label.setText("Nastavit datum");
        } else {
            label.setText("Nastavit datum a \u010das");
        }
        if (minDate!= null) {
            mDateTimePicker.setMinimumDate(minDate);
            if (date != null) {
                // after() is strict, so a date equal to minDate takes the else branch and the two
                // give the same start value.
                if (minDate.after(date)) {
                    mDateTimePicker.initDateTimePicker(minDate);
                } else {
                    mDateTimePicker.initDateTimePicker(date);
                }
            }
        } else if (date != null) {
            mDateTimePicker.initDateTimePicker(date);
        }

        // The field is looked up once, when the dialog opens. The "Set" handler writes into this
        // same instance however long the dialog stays open.
        final EditTextOrder editText = OrderElementsHelper.getDateEditText(elementId);
        // Write the picked date into the order's edit text when "Set" is clicked
        Button setD = (Button) mDateTimeDialogView.findViewById(R.id.SetDateTime);
        setD.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Focus is cleared before reading, so a value still being typed into one of the
                // picker's inner fields can be committed before get() is called.
                mDateTimePicker.clearFocus();
                // Only the log adds 1 to the month. The formatter below receives the zero-based
                // Calendar.MONTH value, so June is passed as 5.
                Log.i("DatePicker", mDateTimePicker.get(Calendar.YEAR) + "/" + (mDateTimePicker.get(Calendar.MONTH) + 1) + "/"
                        + mDateTimePicker.get(Calendar.DAY_OF_MONTH));
                editText.setText(Helper.getFioDateNotationCZString(
                        mDateTimePicker.get(Calendar.YEAR),
                        mDateTimePicker.get(Calendar.MONTH),
                        mDateTimePicker.get(Calendar.DAY_OF_MONTH),
                        mDateTimePicker.get(Calendar.HOUR_OF_DAY),
                        mDateTimePicker.get(Calendar.MINUTE),
                        onlyDate));
                // The changed field is handed back to OrderElementsHelper after its text is set,
                // in the same way the update methods below do it.
                OrderElementsHelper.setDateEditText(editText);
                // Closes the dialog with dismiss() instead of cancel(), so the "Set" path and the
                // "Cancel" path end differently.
                mDateTimeDialog.dismiss();
            }
        });

        // Cancel the dialog when the "Cancel" button is clicked
        Button cancelD = (Button) mDateTimeDialogView.findViewById(R.id.CancelDialog);
        cancelD.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Cancels without touching the target field, so whatever text it held before the
                // dialog opened stays.
                mDateTimeDialog.cancel();
            }
        });

        // Reset Date and Time pickers when the "Reset" button is clicked
        Button reset = (Button) mDateTimeDialogView.findViewById(R.id.ResetDateTime);
        reset.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Hands the reset to the picker itself, and the dialog stays open.
                mDateTimePicker.reset();
            }
        });

        // Setup TimePicker
        mDateTimePicker.setIs24HourView(true);
        // No title on the dialog window
        mDateTimeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Set the dialog content view
        mDateTimeDialog.setContentView(mDateTimeDialogView);
        // Display the dialog
        mDateTimeDialog.show();
    }

    /**
     * Same dialog as the keyed overload, including the minDate floor. It writes straight into the
     * given EditText and never hands the result to OrderElementsHelper, so any form state kept
     * there is not updated by this path.
     */
    public static void showDateTimeDialog(final BaseActivity a, final Context c, final EditText editText, Date date, final boolean onlyDate, Date minDate) {
        final Dialog mDateTimeDialog = new Dialog(a);
        final LinearLayout mDateTimeDialogView = (LinearLayout) a.getLayoutInflater().inflate(R.layout.date_time_dialog, null);
        final DateTimePicker mDateTimePicker = (DateTimePicker) mDateTimeDialogView
                .findViewById(R.id.DateTimePicker);
        TextView label = (TextView) mDateTimeDialogView.findViewById(R.id.datetime_picker_label);
        if (onlyDate) {
            mDateTimePicker.hideTimeButton();
            label.setText("Nastavit datum");
        } else {
            label.setText("Nastavit datum a \u010das");
        }
        // Same clamping as the first overload: minDate limits the choice and lifts an earlier
        // start date up to it. A null date leaves the picker's own start value.
        if (minDate!= null) {
            mDateTimePicker.setMinimumDate(minDate);
            if (date != null)
            {
                if (minDate.after(date)) {
                    mDateTimePicker.initDateTimePicker(minDate);
                } else {
                    mDateTimePicker.initDateTimePicker(date);
                }
            }
        } else if (date != null)
        {
            mDateTimePicker.initDateTimePicker(date);
        }

        // Write the picked date into the edit text when "Set" is clicked
        Button setD = (Button) mDateTimeDialogView.findViewById(R.id.SetDateTime);
        setD.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mDateTimePicker.clearFocus();
                Log.i("DatePicker", mDateTimePicker.get(Calendar.YEAR) + "/" + (mDateTimePicker.get(Calendar.MONTH) + 1) + "/"
                        + mDateTimePicker.get(Calendar.DAY_OF_MONTH));
                editText.setText(Helper.getFioDateNotationCZString(
                        mDateTimePicker.get(Calendar.YEAR),
                        mDateTimePicker.get(Calendar.MONTH),
                        mDateTimePicker.get(Calendar.DAY_OF_MONTH),
                        mDateTimePicker.get(Calendar.HOUR_OF_DAY),
                        mDateTimePicker.get(Calendar.MINUTE),
                        onlyDate));
                // Nothing else is done after setText. The caller's EditText is the only place the
                // chosen value is kept.
                mDateTimeDialog.dismiss();
            }
        });

        // Cancel the dialog when the "Cancel" button is clicked
        Button cancelD = (Button) mDateTimeDialogView.findViewById(R.id.CancelDialog);
        cancelD.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mDateTimeDialog.cancel();
            }
        });

        // Reset Date and Time pickers when the "Reset" button is clicked
        Button reset = (Button) mDateTimeDialogView.findViewById(R.id.ResetDateTime);
        reset.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mDateTimePicker.reset();
            }
        });

        // Setup TimePicker
        mDateTimePicker.setIs24HourView(true);
        // No title on the dialog window
        mDateTimeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Set the dialog content view
        mDateTimeDialog.setContentView(mDateTimeDialogView);
        // Display the dialog
        mDateTimeDialog.show();
    }

    /**
     * Takes no minimum date, so no lower limit is set on the picker and the start date is used
     * exactly as given. The chosen value goes into a plain TextView.
     */
    public static void showDateTimeDialog(final BaseActivity a, final Context c, final TextView textView, Date date, final boolean onlyDate) {
        final Dialog mDateTimeDialog = new Dialog(a);
        final LinearLayout mDateTimeDialogView = (LinearLayout) a.getLayoutInflater().inflate(R.layout.date_time_dialog, null);
        final DateTimePicker mDateTimePicker = (DateTimePicker) mDateTimeDialogView
                .findViewById(R.id.DateTimePicker);
        TextView label = (TextView) mDateTimeDialogView.findViewById(R.id.datetime_picker_label);
        if (onlyDate) {
            mDateTimePicker.hideTimeButton();
            label.setText("Nastavit datum");
        } else {
            label.setText("Nastavit datum a \u010das");
        }
        // With a null date the picker opens at the start value DateTimePicker itself sets.
        if (date != null) {
            mDateTimePicker.initDateTimePicker(date);
        }

        // Write the picked date into the text view when "Set" is clicked
        Button setD = (Button) mDateTimeDialogView.findViewById(R.id.SetDateTime);
        setD.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mDateTimePicker.clearFocus();
                Log.i("DatePicker", mDateTimePicker.get(Calendar.YEAR) + "/" + (mDateTimePicker.get(Calendar.MONTH) + 1) + "/"
                        + mDateTimePicker.get(Calendar.DAY_OF_MONTH));
                // Uses the same formatting call as the other overloads, so the text shown here
                // matches what they produce for the same choice.
                textView.setText(Helper.getFioDateNotationCZString(
                        mDateTimePicker.get(Calendar.YEAR),
                        mDateTimePicker.get(Calendar.MONTH),
                        mDateTimePicker.get(Calendar.DAY_OF_MONTH),
                        mDateTimePicker.get(Calendar.HOUR_OF_DAY),
                        mDateTimePicker.get(Calendar.MINUTE),
                        onlyDate));
                mDateTimeDialog.dismiss();
            }
        });

        // Cancel the dialog when the "Cancel" button is clicked
        Button cancelD = (Button) mDateTimeDialogView.findViewById(R.id.CancelDialog);
        cancelD.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mDateTimeDialog.cancel();
            }
        });

        // Reset Date and Time pickers when the "Reset" button is clicked
        Button reset = (Button) mDateTimeDialogView.findViewById(R.id.ResetDateTime);
        reset.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mDateTimePicker.reset();
            }
        });

        // Setup TimePicker
        mDateTimePicker.setIs24HourView(true);
        // No title on the dialog window
        mDateTimeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Set the dialog content view
        mDateTimeDialog.setContentView(mDateTimeDialogView);
        // Display the dialog
        mDateTimeDialog.show();
    }

    /**
     * Fills the field keyed "PLATNY_DO" from a picked day. The current hour and minute are read
     * from a fresh Calendar and passed along, but the flag true tells the formatter the value is
     * date-only.
     */
    private static void updateValidityTo(int year, int monthOfYear, int dayOfMonth) {
        Calendar c = Calendar.getInstance();
        EditTextOrder editText = OrderElementsHelper.getDateEditText("PLATNY_DO");
        editText.setText(Helper.getFioDateNotationCZString(year, monthOfYear, dayOfMonth,
                c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), true));
        OrderElementsHelper.setDateEditText(editText);
    }

    /**
     * Same steps as updateValidityTo for the field keyed "PLATNY_OD".
     */
    private static void updateValidityFrom(int year, int monthOfYear, int dayOfMonth) {
        Calendar c = Calendar.getInstance();
        EditTextOrder editText = OrderElementsHelper.getDateEditText("PLATNY_OD");
        editText.setText(Helper.getFioDateNotationCZString(year, monthOfYear, dayOfMonth,
                c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), true));
        OrderElementsHelper.setDateEditText(editText);
    }

    /**
     * Same steps for the field keyed "DATUM_OBCHODU", also with the date-only flag.
     */
    private static void updateTradeDate(int year, int monthOfYear, int dayOfMonth) {
        Calendar c = Calendar.getInstance();
        EditTextOrder editText = OrderElementsHelper.getDateEditText("DATUM_OBCHODU");
        editText.setText(Helper.getFioDateNotationCZString(year, monthOfYear, dayOfMonth,
                c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), true));
        OrderElementsHelper.setDateEditText(editText);
    }

    /**
     * Same steps for the field keyed "DATUM_VYPORADANI", with the date-only flag.
     */
    private static void updateDatumVyporadani(int year, int monthOfYear, int dayOfMonth) {
        Calendar c = Calendar.getInstance();
        EditTextOrder editText = OrderElementsHelper.getDateEditText("DATUM_VYPORADANI");
        editText.setText(Helper.getFioDateNotationCZString(year, monthOfYear, dayOfMonth,
                c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), true));
        OrderElementsHelper.setDateEditText(editText);
    }

    /**
     * Uses the formatter overload without the flag, so the time comes from the clock at the moment
     * of picking. Example: picking 3 June at 14:07 passes year, month 5, day 3, hour 14 and minute
     * 7.
     */
    private static void updateDateTimeTrade(int year, int monthOfYear, int dayOfMonth) {
        Calendar c = Calendar.getInstance();
        EditTextOrder editText = OrderElementsHelper.getDateEditText("DATUM_A_CAS_OBCHODU");
        editText.setText(Helper.getFioDateNotationCZString(year, monthOfYear, dayOfMonth,
                c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE)));
        OrderElementsHelper.setDateEditText(editText);
    }
}
