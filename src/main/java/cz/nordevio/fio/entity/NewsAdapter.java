package cz.nordevio.fio.entity;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cz.tordara.android.smartbroker.R;

import java.util.Calendar;
import java.util.List;

public class NewsAdapter extends BaseAdapter implements NewsDataListener {

	private Context context;
	private List<NewsEntity> newsList;
	private LayoutInflater inflater;
	private View nextMarker;
	private int count;

	public NewsAdapter(Activity activity) {
		
		this.context = activity;
		newsList = NewsCache.getAllNews();
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
		nextMarker = inflater.inflate(R.layout.nws_next_marker, null);
		// Registers for cache changes so onDataChanged can take up the new list.
		NewsCache.setNewsDataListener(this);
		notifyDataSetChanged();
	}

	public int getCount() {
		// Counted on the UI thread in notifyDataSetChanged, as the cache changes its list on a
		// worker thread.
		return count;
	}

	@Override
	public void notifyDataSetChanged() {
		// The extra slot when hasNext is the "Go to next page..." marker.
		count = newsList == null ? 0 : NewsCache.hasNext() ? newsList.size() + 1 : newsList.size(); // last one is "Go to next page..."
		super.notifyDataSetChanged();
	}

	public Object getItem(int position) {
		return position < newsList.size() ? newsList.get(position) : null; // last one is "Go to next page...", which is not arrived yet
	}

	public long getItemId(int position) {
		return position < newsList.size() ? newsList.get(position).getId() : -1; // last one is "Go to next page...", which is not arrived yet
	}
	
	public View getNextMarker() {
		return nextMarker;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		Log.v("NewsAdapter Debug", "pos:" + position + " max:" + getCount() + "hasNext:" + NewsCache.hasNext());
		View view = null;
		if (position < newsList.size()) { // last one is "Go to next page..."
			
			view = convertView;
			if (view == null || view.getId() == R.id.nws_next_marker) { // last one is "Go to next page...", which is not arrived yet
				view = inflater.inflate(R.layout.nws_row_layout, null);
				ViewHolder holder = new ViewHolder();
				holder.title = (TextView) view.findViewById(R.id.nws_title_tv);
				holder.perex = (TextView) view.findViewById(R.id.nws_perex_tv);	
				holder.date = (TextView) view.findViewById(R.id.nws_date_tv);
				view.setTag(holder);
			}
			
			NewsEntity n = newsList.get(position);
			ViewHolder holder = (ViewHolder) view.getTag();
			holder.title.setText(n.getTitle().trim());
			holder.perex.setText(n.getPerex().trim());			
			
			Calendar y = NewsEntity.getYesterday();
			// d1 and d2 are built but never read.
			String d1 = new StringBuilder().append(n.getDate().get(Calendar.DAY_OF_MONTH)).append(".")
					.append(n.getDate().get(Calendar.MONTH) + 1).append(".")
					.append(n.getDate().get(Calendar.YEAR)).toString();
			String d2 = new StringBuilder().append(y.get(Calendar.DAY_OF_MONTH)).append(".")
					.append(y.get(Calendar.MONTH) + 1).append(".")
					.append(y.get(Calendar.YEAR)).toString();
			
			// news older than yesterday show only the date, newer ones also the elapsed time
			if (n.getDate().before(NewsEntity.getYesterday())) {
				holder.date.setText(n.getDependentDateString());
			} else {
				Calendar calendar = n.getDate();
				
				long miliseconds = Calendar.getInstance().getTimeInMillis() - calendar.getTimeInMillis();
				
				// E.g. 8,100,000 ms elapsed gives 2 hours and 15 minutes; a zero hour count is
				// left out of the text.
				long hours = miliseconds / (1000 * 60 * 60); 
				long minutes = (miliseconds % (1000 * 60 * 60)) / (1000 * 60);
				
				holder.date.setText(n.getDependentDateString() + " (" + context.getString(R.string.nws_before) + " " +
						(hours != 0 ? hours + " " + context.getString(R.string.nws_hours) + " " : "") + minutes + " " + context.getString(R.string.nws_minutes) + ")");
			}
		} else {
			view = nextMarker;
		}
				
		return view;
	}

	
	static class ViewHolder {
		TextView title;
		TextView perex;
		TextView date;
	}

	public void onDataChanged() {
		// Only swaps the list; the caller still has to notify the list view.
		newsList = NewsCache.getAllNews();
	}

}
