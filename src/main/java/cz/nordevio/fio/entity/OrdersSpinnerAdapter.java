/*
 * Adapts a list of form elements to a spinner. Each row, closed or dropped down, is a freshly
 * inflated view whose text is the element's label. getItem returns the Elements object itself, so
 * a selection can be read as an element. The closed view and the dropdown rows use two different
 * layouts.
 */
package cz.nordevio.fio.entity;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import cz.nordevio.fio.api.Elements;
import cz.tordara.android.smartbroker.R;

import java.util.ArrayList;

/**
 * Spinner adapter over form elements; each row shows the element's label and getItem returns the
 * element itself.
 */
public class OrdersSpinnerAdapter extends BaseAdapter implements
		SpinnerAdapter {

	private ArrayList<Elements> elements;
	private LayoutInflater inflater;

	public OrdersSpinnerAdapter(ArrayList<Elements> elements, LayoutInflater inflater) {
		this.elements = elements;
		this.inflater = inflater;
	}

	public int getCount() {
		// A null list reports -1, not 0.
		return elements != null ? elements.size() : -1;
	}

	public Elements getItem(int position) {
		return elements.get(position);
	}

	public long getItemId(int position) {
		// Every row has id 0, so ids cannot tell rows apart; use the position or getItem instead.
		return 0;
	}

	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		View v;
		// convertView is ignored, so every call inflates a new row view; getView below does the
		// same.
		v = inflater.inflate(android.R.layout.simple_spinner_dropdown_item, null);
		TextView label;
		label = (TextView)v.findViewById(android.R.id.text1);
		label.setText(elements.get(position).getLabel());
		return v;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View v;
		v = inflater.inflate(R.layout.layout_spinner_item_blue, null);
		TextView label;
		label = (TextView)v.findViewById(R.id.spinner_text);
		label.setText(elements.get(position).getLabel());
		return v;
	}

}
