/*
 * Shows a list of orders as rows in a list view, with one extra row at the end while
 * ListOrders.Orders reports more pages; tapping that row calls startTask on the owning fragment.
 * Each order row shows columns picked by OrderFragment's static choosen1, choosen3 and choosen4
 * fields, plus a state icon and a direction icon. Tapping a row hands that order to a new
 * OrdersDetailListener.
 */
package cz.nordevio.fio.entity;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cz.nordevio.fio.Helper;
import cz.nordevio.fio.api.ListOrders;
import cz.nordevio.fio.api.ListOrders.Orders;
import cz.nordevio.fio.api.Request;
import cz.nordevio.fio.orders.OrderFragment;
import cz.nordevio.fio.orders.OrdersDetailListener;
import cz.tordara.android.smartbroker.R;

import java.util.ArrayList;

public class OrdersAdapter extends ArrayAdapter<Orders> {

	private ArrayList<Orders> items;
	OrderFragment parentFragment;
	
	/**
	 * One view inflated once and returned for the last position; it is never bound to an order.
	 */
	private View nextMarker;
	
	/**
	 * Hides the marker when no more pages exist and shows it otherwise.
	 */
	public void updateNextMarkerVisibility(){
		if(!ListOrders.Orders.isHasNext())
			nextMarker.setVisibility(View.GONE);
		else
			nextMarker.setVisibility(View.VISIBLE);
	}

	public OrdersAdapter(OrderFragment context, ArrayList<Orders> objects) {
		super(context.getActivity(), R.layout.order_row, objects);
		this.setItems(objects);
		parentFragment = context;

		LayoutInflater inflater = (LayoutInflater) parentFragment.getActivity()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		nextMarker = inflater.inflate(R.layout.order_next_marker, null);

		// Tapping the marker asks the fragment to load more orders.
		nextMarker.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				parentFragment.startTask();
			}
		});
		Log.v("Debug", "hasNext "+ListOrders.Orders.isHasNext());
	}

	@Override
	public int getCount() {
		// An empty list shows no marker even when more pages exist; 10 orders with more pages give
		// a count of 11.
		if (this.items.size() == 0)
			return 0;
		if (!ListOrders.Orders.isHasNext())
			return this.items.size();
		return this.items.size() + 1;
	}
	
	

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RowViewHolder row;
		View returnView;
		LayoutInflater inflater = (LayoutInflater) parentFragment.getActivity()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Positions past the data belong to the marker.
		if (position >= this.items.size()) {
			returnView = getNextMarker();
		} else {
			Orders v = this.getItems().get(position);
			// A recycled marker has no holder tag, so a new row is inflated instead of reusing it.
			if (convertView == null || convertView.equals(nextMarker)) {
				convertView = inflater.inflate(R.layout.order_row, null);
				
				row = new RowViewHolder();
				row.col1=(TextView)convertView.findViewById(R.id.ord_col_1_tv);
				row.col3=(TextView)convertView.findViewById(R.id.ord_col_3_tv);
				row.col4=(TextView)convertView.findViewById(R.id.ord_col_4_tv);
				row.col2 = (ImageView) convertView.findViewById(R.id.ord_col_2_iv);
				row.col5 = (ImageView) convertView.findViewById(R.id.ord_col_5_iv);
				row.clickArea=convertView.findViewById(R.id.scr_item_ll);
				convertView.setTag(row);
			} else {
				row = (RowViewHolder) convertView.getTag();
			}
			
			// A new listener on each bind ties the click to the order now shown in the recycled
			// row.
			OrdersDetailListener orderDetailListener= new OrdersDetailListener(parentFragment,v);
			row.clickArea.setOnClickListener(orderDetailListener);			
			// 0 shows the ticker and 1 the name; any other value leaves the recycled text as it
			// was.
			switch (OrderFragment.choosen1) {
			case 0:
				row.col1.setText(v.getTicker());
				break;
			case 1:
				row.col1.setText(v.getName());
				break;
			default:
				break;
			}
			
			// Column 3 shows the desired amount, satisfied amount, date or market.
			switch (OrderFragment.choosen3) {
			case 0:
				row.col3.setText(Request.convertToStringWithoutRounding(v.getDesiredAmount()));
				break;
			case 1:
				row.col3.setText(Request.convertToStringWithoutRounding(v.getSatisfiedAmount()));
				break;
			case 2:
				row.col3.setText(Helper.getFioWholeDateStringCZ(v.getDate()));
				break;
			case 3: 
				row.col3.setText(v.getMarket());
			default:
				break;
			}

			// Column 4 shows the price, the currency or nothing.
			switch (OrderFragment.choosen4) {
			case 0:
				row.col4.setText(Request.convertToString(v.getPrice()));
				break;
			case 1:
				row.col4.setText(v.getCurrency());
				break;
			case 2:
				row.col4.setText("");
			default:
				break;
			}

			// States -1 and 1 to 5 each get an icon; any other state is cleared to transparent, so
			// a recycled row keeps no old icon.
			switch (v.getState()){
			case -1:
				row.col2.setImageResource(R.drawable.pokyny_icon_neznamy);
				break;
			case 1:
				row.col2.setImageResource(R.drawable.pokyny_icon_aktivni);
				break;
			case 2:
				row.col2.setImageResource(R.drawable.pokyny_icon_uspokojeny);
				break;
			case 3:
				row.col2.setImageResource(R.drawable.pokyny_icon_zruseny);
				break;
			case 4:
				row.col2.setImageResource(R.drawable.pokyny_icon_vyprseny);
				break;
			case 5:
				row.col2.setImageResource(R.drawable.pokyny_icon_odmytnuty);
				break;
			default:
				row.col2.setImageResource(android.R.color.transparent);
				break;
			}
			
			// Each known direction code maps to its own icon; unknown codes clear it.
			if(v.getDirection().equals("I")){
				row.col5.setImageResource(R.drawable.pokyny_i_vklad);
			}else if(v.getDirection().equals("D")){
				row.col5.setImageResource(R.drawable.pokyny_d_vyber);
			}else if(v.getDirection().equals("U")){
				row.col5.setImageResource(R.drawable.pokyny_icon_bez);
			}else if(v.getDirection().equals("P")){
				row.col5.setImageResource(R.drawable.pokyny_p_prodej);
			}else if(v.getDirection().equals("N")){
				row.col5.setImageResource(R.drawable.pokyny_n_nakup);
			}else if(v.getDirection().equals("1")){
				row.col5.setImageResource(R.drawable.pokyny_1_blokace);
			}else if(v.getDirection().equals("3")){
				row.col5.setImageResource(R.drawable.pokyny_3_deblokace);
			}else if(v.getDirection().equals("C")){
				row.col5.setImageResource(R.drawable.pokyny_c_devizovakonverze);
			}else if(v.getDirection().equals("B")){
				row.col5.setImageResource(R.drawable.pokyny_b_bankovniprevod);
			}else if(v.getDirection().equals("R")){
				row.col5.setImageResource(R.drawable.pokyny_r_rusicipokyn);
			}else{
				row.col5.setImageResource(android.R.color.transparent);
			}
			
			returnView=convertView;
		}
		return returnView;
	}

	public ArrayList<Orders> getItems() {
		return items;
	}

	public void setItems(ArrayList<Orders> items) {
		this.items = items;
	}

	public View getNextMarker() {
		return nextMarker;
	}

	public void setNextMarker(View nextMarker) {
		this.nextMarker = nextMarker;
	}

	/**
	 * Caches the looked-up child views on the row through its tag.
	 */
	private class RowViewHolder {
		public View clickArea;
		public TextView col1;
		public TextView col3;
		public TextView col4;
		public ImageView col2;
		public ImageView col5;
	}
}
