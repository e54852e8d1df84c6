/*
 * A Button that acts as a spinner: a click opens a dialog showing the spinner_dialog layout, and
 * setActualValue puts the chosen text on the button. Each constructor stores the new instance in a
 * static field, so getInstance returns the most recently created spinner, which lets other code
 * reach it to close its dialog.
 */
package cz.nordevio.fio.entity;

import android.app.Dialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ListAdapter;

import cz.nordevio.framework.activity.TabGroupActivity;
import cz.tordara.android.smartbroker.R;

public class TabSpinner extends Button implements android.view.View.OnClickListener {
    private static TabSpinner spinner;
    private ListAdapter adapter;
    private int position;
    private Dialog dialog;

    public TabSpinner(Context context) {
        super(context);
        // The dialog is built on the context from TabGroupActivity.getContext(), not on the
        // context passed in.
        dialog = new Dialog(TabGroupActivity.getContext());
        setOnClickListener(this);
        spinner = this;
    }

    public TabSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        dialog = new Dialog(TabGroupActivity.getContext());
        setOnClickListener(this);
        spinner = this;
    }


    @Override
    public void onClick(View v) {
        System.out.println("onClick");
        showDialog();
    }

    public void setAdapter(ListAdapter adapter) {
        this.adapter = adapter;
    }

    public static TabSpinner getInstance() {
        return spinner;
    }

    public void closeDialog() {
        // The isShowing check makes this a no-op when no dialog is open.
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public void setActualValue(String value) {
        setText(value);
    }

    public void setSelectedPosition(int position) {
        this.position = position;
    }

    private void showDialog() {
        dialog.setContentView(R.layout.spinner_dialog);
        dialog.show();
    }
}
