/*
 * Backs a message list view with the list given to setData and draws each message's subject,
 * relative date and two status icons. When MessageListActivity.hasNext is true, one extra trailing
 * row is added. That row is shown as a single pre-inflated marker view, for which getItem returns
 * null and getItemId returns -1.
 */
package cz.nordevio.fio.entity;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cz.nordevio.fio.MessageListActivity;
import cz.tordara.android.smartbroker.R;

import java.util.List;

public class MessagesAdapter extends BaseAdapter {

	private Activity act;
	private List<MessageEntity> messagesList;
	private LayoutInflater inflater;
	private View nextMarker;

	public MessagesAdapter(Activity activity) {

		this.act = activity;
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		nextMarker = inflater.inflate(R.layout.nws_next_marker, null);
	}

	public void setData(List<MessageEntity> list) {
		messagesList = list;
	}

	public int getCount() {
		// hasNext is read on each call, so the extra row appears or disappears with that static
		// flag.
		return messagesList == null ? 0
				: MessageListActivity.hasNext ? messagesList.size() + 1
						: messagesList.size();
	}

	public Object getItem(int position) {
		return position < messagesList.size() ? messagesList.get(position)
				: null;
	}

	public long getItemId(int position) {
		return position < messagesList.size() ? messagesList.get(position)
				.getMessageId() : -1;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		if (position < messagesList.size()) {
			view = convertView;
			// A recycled view may be the shared marker, which carries no holder tag, so it is
			// replaced by a freshly inflated row.
			if (view == null || view.getId() == R.id.nws_next_marker) {
				view = inflater.inflate(R.layout.msg_row_layout, null);
				// The holder keeps the four child lookups so that recycled rows skip findViewById.
				ViewHolder holder = new ViewHolder();
				holder.title = (TextView) view.findViewById(R.id.nws_title_tv);
				holder.date = (TextView) view.findViewById(R.id.nws_date_tv);
				holder.img1 = (ImageView) view.findViewById(R.id.msg_img1);
				holder.img2 = (ImageView) view.findViewById(R.id.msg_img2);
				view.setTag(holder);
			}

			MessageEntity n = messagesList.get(position);
			ViewHolder holder = (ViewHolder) view.getTag();
			holder.title.setText(n.getSubject());
			holder.date.setText(n.getDependentDateString());

			// getUnread is unboxed, so a null flag throws NullPointerException.
			if (n.getUnread())
				holder.img1.setImageDrawable(act.getResources().getDrawable(
						R.drawable.obalka_closed));
			else
				holder.img1.setImageDrawable(act.getResources().getDrawable(
						R.drawable.obalka_open));
			// getBulk is unboxed in the same way. Clearing the icon in the else branch matters
			// because a recycled row may still show the bulk icon of an earlier message.
			if (n.getBulk())
				holder.img2.setImageDrawable(act.getResources().getDrawable(
						R.drawable.icon_moje_zpravy_small));
			else
				holder.img2.setImageDrawable(null);
		} else {
			view = nextMarker;
		}

		return view;
	}

	public View getNextMarker() {
		return nextMarker;
	}

	static class ViewHolder {
		TextView title;
		TextView date;
		ImageView img1, img2;
	}
}
