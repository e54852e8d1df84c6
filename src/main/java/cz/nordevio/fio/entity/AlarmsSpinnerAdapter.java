/*
 * Feeds a Spinner from a list of InitAddAlarmRate.Params and shows each item's getLabel text both
 * in the closed spinner and in its dropdown. The list and the inflater come from the caller and
 * are kept as given.
 */
package cz.nordevio.fio.entity;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import cz.nordevio.fio.GetOrderActivity;
import cz.nordevio.fio.api.InitAddAlarmRate;
import cz.tordara.android.smartbroker.R;

import java.util.ArrayList;

public class AlarmsSpinnerAdapter extends BaseAdapter implements
		SpinnerAdapter {

	private GetOrderActivity activity;
	private ArrayList<InitAddAlarmRate.Params> params;
	private LayoutInflater inflater;

	public AlarmsSpinnerAdapter(ArrayList<InitAddAlarmRate.Params> params, LayoutInflater inflater) {
		this.params = params;
		this.inflater = inflater;
	}

	public int getCount() {
		// With no list the count is -1, not 0.
		return params != null ? params.size() : -1;
	}

	public InitAddAlarmRate.Params getItem(int position) {
		return params.get(position);
	}

	public long getItemId(int position) {
		// Every item reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		View v;
		// A new row is inflated on each call, and convertView is not reused.
		v = inflater.inflate(android.R.layout.simple_spinner_dropdown_item, null);
		TextView label;
		label = (TextView)v.findViewById(android.R.id.text1);
		label.setText(params.get(position).getLabel());
		return v;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View v;
		// The closed spinner uses the app's blue item layout, whose text view is spinner_text,
		// while the dropdown uses the platform layout.
		v = inflater.inflate(R.layout.layout_spinner_item_blue, null);
		TextView label;
		label = (TextView)v.findViewById(R.id.spinner_text);
		label.setText(params.get(position).getLabel());
		return v;
	}

}
