/*
 * Shows the app's tab menu as a dialog activity, built from a static item list that callers fill
 * with clearAll, addItem and addLoginItem before the activity is created. Each row carries its
 * item index as its tag. Tapping a row passes that index to MultilineTabWidget and closes the
 * menu, except the row recorded by addLoginItem, which logs in or out depending on AppData. Rows
 * flagged private in TabsActivity.tabsPrivate are hidden while no user is logged in, and
 * refreshMenu applies that rule again on the UI thread for the live instance. Logout runs through
 * an ApiTask, then clears cached data, relabels the row and shows a confirmation dialog.
 */
package cz.nordevio.fio;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cz.nordevio.fio.api.AppData;
import cz.nordevio.fio.api.Logout;
import cz.nordevio.fio.task.ApiTask;
import cz.nordevio.framework.activity.BaseDialogActivity;
import cz.nordevio.framework.exception.ApplicationException;
import cz.tordara.android.smartbroker.R;

import java.util.ArrayList;

import org.json.JSONException;

public class MenuActivity extends BaseDialogActivity {

	/**
	 * Shared by every instance; it must hold the items before onCreate runs, because onCreate
	 * reads it without a null check.
	 */
	static ArrayList<Item> items;
	/**
	 * Set in onCreate; getInstance and refreshMenu use it to reach the most recently created menu.
	 */
	static MenuActivity menuActivity;
	/**
	 * Created once when the class loads, using AppData.appVersion as it is at that moment.
	 */
	private static Logout logoutAPI = new Logout(AppData.appVersion);
	/**
	 * Item index to highlight; -1 matches no row, since displayed indices start at 1.
	 */
	public static int selected = -1;

	public static void clearAll() {
		if (items == null) {
			items = new ArrayList<MenuActivity.Item>();
		}

		// Creates the list when it is missing, so later addItem calls never find it null.
		items.clear();
	}

	public static void addItem(int imageId, String text) {
		if (items == null) {
			items = new ArrayList<MenuActivity.Item>();
		}

		items.add(new Item(imageId, text));
	}

	private static Item logItem;
	private static int logIndex;

	public static void addLoginItem(int imageId, String text) {
		if (items == null) {
			items = new ArrayList<MenuActivity.Item>();
		}

		logItem = new Item(imageId, text);
		items.add(logItem);
		// Records where the login item sits, so onCreate gives that row the login/logout listener
		// instead of tab selection; calling again overwrites the earlier record.
		logIndex = items.size() - 1;
	}

	static final int XXX = 1;

	public static MenuActivity getInstance() {
		return menuActivity;
	}

	public static class Item {
		private int imageId;
		private String text;

		public Item(int imageId, String text) {
			this.imageId = imageId;
			this.text = text;
		}

		public int getImageId() {
			return imageId;
		}

		public String getText() {
			return text;
		}
	}

	LinearLayout ll;
	RelativeLayout menu_layout;
	private TextView logText;
	private View logView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View viewToLoad = null;
		LayoutInflater inf = LayoutInflater.from(this);
		viewToLoad = inf.inflate(R.layout.tab_list, null);
		setContentView(viewToLoad);

		menuActivity = this;
		ll = (LinearLayout) findViewById(R.id.tab_list);
		ll.removeAllViews();

		menu_layout = (RelativeLayout) findViewById(R.id.menu_layout);

		// Starts at index 1, so item 0 is never shown; items with the text "empty" are skipped,
		// but their indices still count for selected, tabsPrivate and the row tags.
		for (int i = 1; i < items.size(); i++) {

			if (items.get(i).getText().equals("empty")) {
				continue;
			}
			LayoutInflater inf2 = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			Log.v("Menu Activity Debug", "I: " + i + " Selected: " + selected);
			View currentView = inf2.inflate(R.layout.tab_list_item, null);

			{
				final TextView tv = (TextView) currentView.findViewById(R.id.tablabel);
				tv.setText(items.get(i).getText());

				final ImageView iv = (ImageView) currentView.findViewById(R.id.tabicon);
				iv.setBackgroundResource(items.get(i).getImageId());
				if (i == selected) {
					iv.setSelected(true);
					tv.setTextColor(Color.WHITE);
					currentView.findViewById(R.id.selected).setVisibility(View.VISIBLE);
				}

			}

			// The tag is the item index, not the row position; skipped items make the two differ,
			// and both the click listener and RefreshMenuTask read the tag.
			final Integer in = (Integer) i;
			currentView.setTag(in);

			if (i != logIndex) {
				currentView.setOnClickListener(new OnClickListener() {

					public void onClick(View v) {
						int i = (Integer) v.getTag();
						MultilineTabWidget.getInstatnce().setSelected(i);
						System.out.println("selected " + i);
						finish();

					}
				});
			} else {
				logView = currentView;
				logText = (TextView) currentView.findViewById(R.id.tablabel);
				// logView and logText are assigned first because initLogButton uses both of them.
				initLogButton();
			}

			// Hides the separator only for the last list index; if that item is "empty" it is
			// skipped, and the previous row keeps its separator.
			if (i == items.size() - 1) {
				currentView.findViewById(R.id.separator).setVisibility(View.GONE);
			}

			// tabsPrivate uses the same item index, and a value of 1 marks a tab that needs login.
			if (!LocalService.isUserLogged() && TabsActivity.tabsPrivate.get(i) == 1)
				currentView.setVisibility(View.GONE);

			ll.addView(currentView);
		}

	}

	boolean enableOnWindowFocusChanged = true;

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		if (enableOnWindowFocusChanged) {
			enableOnWindowFocusChanged = false;
		}
	}

	public static void refreshMenu() {
		if (MenuActivity.getInstance() != null) {
			// Does nothing when no menu has been created yet.
			MenuActivity.getInstance().new RefreshMenuTask().execute((Void[]) null);
		}
	}

	public void turn() {
		float fromDegrees = 0;
		float toDegrees = 30;
		float pivotX = 0.5f;
		float pivotY = 0.5f;

		RotateAnimation anim = new RotateAnimation(fromDegrees, toDegrees, Animation.RESTART, pivotX, Animation.RESTART, pivotY);

		anim.setInterpolator(new LinearInterpolator());
		anim.setDuration(1000);

		anim.setFillEnabled(true);
		// make sure the animation is not reverted after completion
		anim.setFillAfter(true);

		ll.startAnimation(anim);
	}

	public void showMenu() {

		// Slides the list up from 750 pixels below its resting place over 300 ms; fill-after keeps
		// it in the final position.
		TranslateAnimation anim = new TranslateAnimation(0, 0, 750, 0);

		anim.setInterpolator(new LinearInterpolator());
		anim.setDuration(300);

		anim.setFillEnabled(true);
		// make sure the animation is not reverted after completion
		anim.setFillAfter(true);

		ll.startAnimation(anim);

		ll.setVisibility(View.VISIBLE);
	}

	private class LoginListener implements OnClickListener {

		public void onClick(View v) {
			Log.v("Menu Activity Login Debug", " Clicked login button");
			Intent i = new Intent(MenuActivity.this, LoginActivity.class);
			startActivity(i);
		}
	}

	private class LogoutListener implements OnClickListener {

		public void onClick(View v) {
			Log.v("Menu Activity Login Debug", " Clicked logout button");
			AppData.setLogoutFlag(true);
			startTask();
		}
	}

	/**
	 * Initialisation of log(in|out) button
	 */
	private void initLogButton() {

		// Called from onCreate, onResume and after logout, so the row's label and listener follow
		// AppData's current login state.
		if (AppData.isUserLogged()) {
			logText.setText("Odhlásit se");
			logView.setOnClickListener(new LogoutListener());
		} else {
			logText.setText("Přihlásit se");
			logView.setOnClickListener(new LoginListener());
		}
	}

	protected void onResume() {
		super.onResume();
		// Re-evaluates login state on resume, for example after LoginActivity returns, and then
		// plays the slide-in again.
		initLogButton();
		enableOnWindowFocusChanged = true;
		showMenu();
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The menu key closes the menu, and the event is still passed on to the superclass.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	private class RefreshMenuTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... nothing) {
			return null;
		}

		@Override
		protected void onPostExecute(Void nothing) {

			if (MenuActivity.getInstance() != null) {
				// Each row's tag is its item index, which tabsPrivate uses.
				for (int i = 0; i < MenuActivity.getInstance().ll.getChildCount(); i++) {
					// Unlike onCreate, this pass also shows rows again when the user is logged in
					// or the tab is not private.
					if (!LocalService.isUserLogged() && TabsActivity.tabsPrivate.get((Integer) MenuActivity.getInstance().ll.getChildAt(i).getTag()) == 1)
						MenuActivity.getInstance().ll.getChildAt(i).setVisibility(View.GONE);
					else
						MenuActivity.getInstance().ll.getChildAt(i).setVisibility(View.VISIBLE);
				}
			}
		}
	}

	private void showLogoutDialog() {
		final Dialog logoutDialog = new Dialog(this);
		logoutDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		logoutDialog.setContentView(R.layout.dialog_msg_layout);
		logoutDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

		TextView text = ((TextView) logoutDialog.findViewById(R.id.dialog_text_tv));
		text.setText("Odhlášení proběhlo úspěšně.");

		((TextView) logoutDialog.findViewById(R.id.dialog_title_tv)).setText("Odhlásit");

		Button okButton = (Button) logoutDialog.findViewById(R.id.dialog_ok_button);

		okButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				logoutDialog.dismiss();
				// OK closes both the dialog and the menu activity.
				finish();
			}
		});

		logoutDialog.show();
	}

	private class LogoutTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... nothing) {
			try {
				// Exceptions are logged and swallowed, so onPostExecute runs even when the request
				// fails.
				logoutAPI.sendRequest(AppData.getToken(), Helper.getIMEI(MenuActivity.this));
			} catch (Exception ex) {
				Log.e("MenuActivity Logout Debug", "Logout API Exception", ex);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void nothing) {
			if (isFinishing()) {
				return;
			}
			AppPreferences.setAllCachedDataCleared();
			initLogButton();
			showLogoutDialog();
		}
	}

	public void startTask() {

		new ApiTask<String>(MenuActivity.this, MenuActivity.this) {

			@Override
			public String doTask() throws JSONException, ApplicationException {
				try {
					// Exceptions are logged here, so a failed logout request throws nothing out of
					// doTask, which returns null.
					logoutAPI.sendRequest(AppData.getToken(), Helper.getIMEI(MenuActivity.this));
				} catch (Exception ex) {
					Log.e("MenuActivity Logout Debug", "Logout API Exception", ex);
				}
				return null;
			}

			@Override
			public void doAfterOkResponse(String portfolioList) {
				// Skips the UI updates if the menu was closed while the request ran.
				if (isFinishing()) {
					return;
				}
				AppPreferences.setAllCachedDataCleared();
				initLogButton();
				showLogoutDialog();
				// Notifies the service held in AppData.localService after local state is reset.
				AppData.localService.loggedNotify(1);
			}

			@Override
			public void doAfterErrorResponse(String result) {

			}

			@Override
			public String getProgressDialogMessage() {
				return getResources().getString(R.string.abt_sending_dialog_message);
			}

		};
	}

}
