/*
 * Feeds a list view of trades: each row shows a time column, a name column, a count column, a
 * configurable value column and a direction icon, and tapping a row opens TradesDetailActivity for
 * that order. While ListTrades.Trades reports another page, one extra row, the single nextMarker
 * view, follows the trades, and tapping it asks the parent TradesFragment to load the next data.
 * The content of each column is read from the static choices choosen1, choosen2 and choosen4 on
 * TradesFragment at every getView call, so a change shows up on the next redraw.
 */
package cz.nordevio.fio.entity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cz.nordevio.fio.Helper;
import cz.nordevio.fio.TradesDetailActivity;
import cz.nordevio.fio.TradesFragment;
import cz.nordevio.fio.api.ListTrades;
import cz.nordevio.fio.api.Request;
import cz.nordevio.framework.activity.BaseFragment;
import cz.tordara.android.smartbroker.R;

import java.util.ArrayList;

public class TradesAdapter extends ArrayAdapter<ListTrades.Trades> {
    /**
     * Caches a row's views in the row's tag, so findViewById runs only when a row is inflated.
     */
    private class RowViewHolder // row definition
    {
        public View clickArea;
        public TextView col1;
        public TextView col2;
        public TextView col3;
        public TextView col4;
        public ImageView iv1, iv;
    }


    /**
     * The list actually drawn: getCount and getView read this field, not the list held by the
     * ArrayAdapter superclass.
     */
    private ArrayList<ListTrades.Trades> items;
    LayoutInflater li;
    TradesFragment parentFragment;
    /**
     * Root view of the parent fragment, used only to reach Resources for the row colours.
     */
    ViewGroup root;
    /**
     * One footer view shared by the whole list, inflated once in the constructor.
     */
    private View nextMarker;


    /**
     * Shows the footer while ListTrades.Trades.isHasNext() is true, and sets it to GONE otherwise.
     */
    public void updateNextMarkerVisibility() {
        if (!ListTrades.Trades.isHasNext())
            nextMarker.setVisibility(View.GONE);
        else
            nextMarker.setVisibility(View.VISIBLE);
    }


    /**
     * @param fragment -
     *                 hand over the context to calling fragment - {@link cz.nordevio.fio.TradesFragment}
     */
    public TradesAdapter(TradesFragment fragment, ArrayList<ListTrades.Trades> objects) {
        super(fragment.getActivity(), R.layout.trades_row, objects);
        Log.v("TradesAdapter", "Constructor setItems");
        this.setItems(objects);
        parentFragment = fragment;
        root = parentFragment.getRoot();
        li = (LayoutInflater) parentFragment.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        nextMarker = li.inflate(R.layout.trades_next_marker, null);


        nextMarker.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                parentFragment.loadNextData();
            }
        });
    }


    /**
     * Appends to items only and does not call notifyDataSetChanged, so the list refreshes only
     * when something else notifies the adapter.
     */
    public void add(ListTrades.Trades object) {
        Log.v("Trades Adapter", "Adding item");
        items.add(object);
    }


    /**
     * The footer row is counted only when there is at least one trade and another page exists: for
     * 20 trades with hasNext true this returns 21, and position 20 becomes the footer. With no
     * trades the footer is never shown.
     */
    public int getCount() {
        if (items.size() != 0 && ListTrades.Trades.isHasNext())
            return items.size() + 1; // +1 for nextMarker if is needed
        return items.size();
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A position past the last trade can only be the footer row, so it falls through and
        // returns nextMarker.
        if (position < items.size()) {
            ListTrades.Trades record = getItems().get(position);
            RowViewHolder holder;
            // The footer view carries no RowViewHolder tag, so a recycled footer is not reused as
            // a row and a fresh trades_row is inflated instead.
            if (convertView == null || convertView == nextMarker) {
                holder = new RowViewHolder();

                convertView = li.inflate(R.layout.trades_row, null);
                holder.col1 = (TextView) convertView.findViewById(R.id.por_left_text_tv);
                holder.col2 = (TextView) convertView.findViewById(R.id.por_midleft_text_tv);
                holder.col3 = (TextView) convertView.findViewById(R.id.por_mid_text_tv);
                holder.col4 = (TextView) convertView.findViewById(R.id.por_right_text_tv);
                holder.clickArea = convertView.findViewById(R.id.por_item_ll);

                convertView.setTag(holder);
            } else {
                holder = (RowViewHolder) convertView.getTag();
            }

            // when CLICK on the item occurs, open new intent to show the detail of this item
            Intent intent = new Intent(parentFragment.getActivity(), TradesDetailActivity.class);
            Log.v("TradesAdapter", "orderId: " + items.get(position).getOrderId());
            intent.putExtra("currencyId", parentFragment.getL());
            intent.putExtra("orderId", items.get(position).getOrderId());
            // A new listener carrying this row's intent is set on every bind, so a recycled row
            // opens the trade it currently shows.
            holder.clickArea.setOnClickListener(new ItemOnClickListener(intent));

            // Only option 0 writes col1; any other value leaves the text the recycled row already
            // had.
            switch (TradesFragment.choosen1) {
                case 0:
                    holder.col1.setText(Helper.getFioWholeDateStringCZ(items.get(position).getTradeTime()));
                    break;
                default:
                    break;
            }
            switch (TradesFragment.choosen2) {
                case 0:
                    holder.col2.setText(items.get(position).getTicker());
                    break;
                case 1:
                    holder.col2.setText(items.get(position).getSecurityName());
                    break;
                default:
                    break;
            }
            // Options 0 and 1 are coloured by sign through setColorPriceChange, while currency and
            // market text use a fixed blue.
            switch (TradesFragment.choosen4) {
                case 0:
                    holder.col4.setText(Request.convertToString(items.get(position).getSecurityPrice()));
                    setColorPriceChange(Request.convertToString(items.get(position).getSecurityPrice()), holder.col4);
                    break;
                case 1:
                    holder.col4.setText(Request.convertToString(items.get(position).getTotalVolume()));
                    setColorPriceChange(Request.convertToString(items.get(position).getTotalVolume()), holder.col4);
                    break;
                case 2:
                    holder.col4.setText(items.get(position).getCurrency());
                    holder.col4.setTextColor(root.getResources().getColor(R.color.fio_Gangnam_Blue));
                    break;
                case 3:
                    holder.col4.setText(items.get(position).getMarket());
                    holder.col4.setTextColor(root.getResources().getColor(R.color.fio_Gangnam_Blue));
                    break;
                default:
                    break;
            }

            holder.col3.setText(Request.convertToStringWithoutRounding(items.get(position).getSecurityCount()));

            holder.iv1 = (ImageView) convertView.findViewById(R.id.iv1);

            String direction = items.get(position).getDirection();
            if (direction == null) {
                direction = "";
            }

            // Maps the one-letter direction code to its icon. A null direction was turned into an
            // empty string above, so these equals calls cannot throw, and any other code gets a
            // transparent image so a recycled row drops its old icon.
            if (direction.equals("I")) {
                holder.iv1.setImageResource(R.drawable.pokyny_i_vklad);


            } else if (direction.equals("D")) {
                holder.iv1.setImageResource(R.drawable.pokyny_d_vyber);


            } else if (direction.equals("U")) {
                holder.iv1.setImageResource(R.drawable.pokyny_icon_bez);


            } else if (direction.equals("P")) {
                holder.iv1.setImageResource(R.drawable.pokyny_p_prodej);


            } else if (direction.equals("N")) {
                holder.iv1.setImageResource(R.drawable.pokyny_n_nakup);


            } else if (direction.equals("1")) {
                holder.iv1.setImageResource(R.drawable.pokyny_1_blokace);


            } else if (direction.equals("3")) {
                holder.iv1.setImageResource(R.drawable.pokyny_3_deblokace);


            } else if (direction.equals("C")) {
                holder.iv1.setImageResource(R.drawable.pokyny_c_devizovakonverze);


            } else if (direction.equals("B")) {
                holder.iv1.setImageResource(R.drawable.pokyny_b_bankovniprevod);


            } else {
                // aby to tam nebylo nejake puntiky...
                holder.iv1.setImageResource(android.R.color.transparent);

            }

            return convertView;
        }
        return getNextMarker();
    }

    private class ItemOnClickListener implements View.OnClickListener {
        private Intent i;


        ItemOnClickListener(Intent i) {
            Log.v("TreadesAdapter debug", "Id is: " + i.getSerializableExtra("orderId"));
            this.i = i;
        }


        public void onClick(View v) {
            Log.v("TreadesAdapter debug", "CLICK: Id is: " + i.getSerializableExtra("orderId"));
            // The detail flag is set before the child activity starts; the hosting activity must
            // be a BaseFragment, or the cast throws ClassCastException.
            TradesFragment.setFromDetail(true);
            ((BaseFragment) parentFragment.getActivity()).startChildActivity(i);
        }
    }

    public ArrayList<ListTrades.Trades> getItems() {
        return items;
    }

    /**
     * Replaces the drawn list by reference and does not notify the adapter.
     */
    public void setItems(ArrayList<ListTrades.Trades> items) {
        Log.v("TradesAdapter", "Setting whole list: " + items.size());
        this.items = items;
    }

    public View getNextMarker() {
        return nextMarker;
    }

    public void setNextMarker(View nextMarker) {
        this.nextMarker = nextMarker;
    }

    @SuppressLint({"ResourceAsColor", "ResourceAsColor", "ResourceAsColor"})
    private void setColorPriceChange(String priceChange, TextView textView) {
        if (priceChange != null) {
            if (priceChange.substring(0, 1).contains("-")) {
                textView.setTextColor(root.getResources().getColor(R.color.fio_Gangnam_Red)); // red
            } else if (Float.parseFloat(priceChange
                    .replace(',', '.').replace(String.valueOf('\u00A0'), "").replace(" ", "")) > 0) {
                textView.setTextColor(root.getResources().getColor(R.color.fio_Gangnam_Green)); //green
            } else {
                textView.setTextColor(root.getResources().getColor(R.color.fio_Black)); // black
            }
        }
    }
}
