/*
 * Base activity for the framework. It wraps every screen in fw_base_layout, which holds a title
 * bar with a title, an icon, a loading wheel and left and right button areas. Message dialogs are
 * registered in dialogList so that one context class shows one at a time, and all registered
 * dialogs are dismissed in onPause. Static fields are shared by every instance: the last created
 * activity, the latest dialog, the count of open yes/no dialogs, and a service connection that
 * stores the bound LocalService in AppData.
 */
package cz.nordevio.framework.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cz.nordevio.fio.Helper;
import cz.nordevio.fio.LocalService;
import cz.nordevio.fio.TabsActivity;
import cz.nordevio.fio.api.AppData;
import cz.nordevio.fio.entity.MyObject;
import cz.nordevio.framework.Framework;
import cz.nordevio.framework.component.TitleBarButton;
import cz.nordevio.framework.task.Task;
import cz.tordara.android.smartbroker.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

public class BaseActivity extends Activity implements BaseActivityInterface {

	/**
	 * Set in finish to the finishing class's name; stays empty until the first finish.
	 */
	private static String lastActivity = "";
	/**
	 * Identifies left side of the title bar.
	 */
	public static final int TITLE_BAR_SIDE_LEFT = 1;

	/**
	 * Identifies right side of the title bar.
	 */
	public static final int TITLE_BAR_SIDE_RIGHT = 2;


	public static boolean taskIsRunning = false;
	/**
	 * Raised when a yes/no dialog is shown and lowered when it is dismissed, so it counts open
	 * yes/no dialogs across all instances.
	 */
	public static int numberLoginDialogs = 0;
	/**
	 * Points to the most recently created activity, assigned in onCreate.
	 */
	public static Activity activity;
	/**
	 * Static, so every instance binds with the same connection. The binder is cast to
	 * LocalService.LocalBinder, so it must only be bound to LocalService.
	 */
	protected static ServiceConnection mConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder service) {
			// Connection established: keep the local service object.
			LocalService.LocalBinder lb = (LocalService.LocalBinder) service;
			AppData.localService = lb.getService();
		}
 
		public void onServiceDisconnected(ComponentName className) {
			// Connection lost: drop the local service object.
			AppData.localService = null;
		}
	};

	/**
	 * Process-wide dialog id counter. addDialogToList hands out its current value and then
	 * increments it.
	 */
	static Integer diloagId = 0;

	/**
	 * Holds the latest message or yes/no dialog; each show call overwrites it.
	 */
	public static Dialog dialog;
	/**
	 * Only collects tasks, capped at two by addRepeatableTask.
	 */
	private List<Task> repeatableTasks = new ArrayList<Task>();
	private List<TitleBarButton> leftSideButtons = new ArrayList<TitleBarButton>();
	private List<TitleBarButton> rightSideButtons = new ArrayList<TitleBarButton>();
	public boolean mIsBound = false;
	/**
	 * Each entry stores title, message, id, context class and dialog. Lookups find values by their
	 * type (Class, Integer, Dialog), not by position.
	 */
	ArrayList<MyObject> dialogList = new ArrayList<MyObject>();

	/**
	 * VISIBLE shows the wheel in the title bar, while GONE in hideSpinningWheel removes it and its
	 * space.
	 */
	public void showSpinningWheel() {
		findViewById(R.id.title_bar_loading_wheel).setVisibility(View.VISIBLE);
	}

	public void hideSpinningWheel() {
		findViewById(R.id.title_bar_loading_wheel).setVisibility(View.GONE);
	}

	public void hideTitleBar() {
		findViewById(R.id.topbar).setVisibility(View.GONE);
	}

	public void hideBaseLayout() {
		// Colour 0 is fully transparent, unlike the white set by showBaseLayout.
		findViewById(R.id.main_content).setBackgroundColor(0);
	}

	public void showBaseLayout() {
		findViewById(R.id.main_content).setBackgroundColor(Color.WHITE);
	}

	/**
	 * Remembers the most recently created activity.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs for every subclass that calls super.onCreate.
		activity = this;
	};

	@Override
	protected void onStart() {
		super.onStart();
		// Tabs are re-enabled each time an activity becomes visible.
		TabsActivity.enableTabs();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Stores a repeatable task; at most two are kept.
	 */
	@Override
	public void addRepeatableTask(Task task) {
		// A third task is not stored, only logged.
		if (repeatableTasks.size() < 2) {
			repeatableTasks.add(task);
		} else {
			Log.d("test", "cant add new task");
		}
	}

	/**
	 * Builds and shows a custom message dialog. If a dialog from the same context class is still
	 * registered, the new dialog is created but never shown; it still replaces the static dialog
	 * field.
	 */
	public void showMsgDialog(String title, String message, Context c,
			final boolean finishOnClick) {
		dialog = new Dialog(c);
		final Dialog msgDialog = dialog;

		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_msg_layout);

		// Gives the dialog window a transparent background.
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));

		TextView txt = (TextView) dialog.findViewById(R.id.dialog_text_tv);
		txt.setText(message);

		TextView titleView = (TextView) dialog.findViewById(R.id.dialog_title_tv);
		// A null title is shown as empty text.
		if (title != null) {
			titleView.setText(title);
		} else
			titleView.setText("");

		Button butt = (Button) dialog.findViewById(R.id.dialog_ok_button);
		butt.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				msgDialog.dismiss();
				// Finishes this activity, even when the dialog was created on another context.
				if (finishOnClick)
					finish();
			}
		});
		// Returns -1 when the context class already has a registered dialog. For example, a second
		// error from the same screen before OK is pressed is dropped.
		final int id = addDialogToList(diloagId, dialog, c.getClass(), title, message);
		if (id != -1) {
			// Unregistering on dismiss, whether from OK or from onPause, lets the same context
			// class show a dialog again.
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {
					removeDialogFromList(id);
				}
			});
			dialog.show();
		}
	}

	/**
	 * Shows message dialog box with a single OK button. <br>
	 * Usage: showMsgDialog("error", "Bla bla", this).
	 * 
	 * @param title
	 *            title of dialog
	 * @param message
	 *            message of dialog
	 */
	public void showMsgDialog(String title, String message, Context c) {
		showMsgDialog(title, message, c, false);
	}

	public void showMsgDialog(int titleId, int messageId, Context c) {
		// Both resource ids are resolved through this activity's resources.
		showMsgDialog(getResources().getString(titleId),
				getResources().getString(messageId), c);

	}

	/**
	 * Shows message dialog box with a single OK button.
	 * 
	 * @param title
	 *            title of dialog
	 * @param message
	 *            message of dialog
	 */
	public void showMsgDialog(String title, String message) {
		showMsgDialog(title, message, this, false);
	}

	/**
	 * Shows message dialog box with a single OK button.
	 * 
	 * @param title
	 *            title of dialog
	 * @param message
	 *            message of dialog
	 * @param finishOnClick
	 *            set finish of activity on click
	 */
	public void showMsgDialog(String title, String message, boolean finishOnClick) {
		showMsgDialog(title, message, this, finishOnClick);
	}

	/**
	 * Shows message dialog box with a single OK button. <br>
	 * Usage: showMsgDialog("Bla bla")
	 * 
	 * @param message
	 *            text of dialog
	 */
	public void showMsgDialog(String message) {
		// Uses an empty title and this activity as the context.
		showMsgDialog("", message, this, false);
	}

	/**
	 * Shows message dialog box with a single OK button.
	 * 
	 * @param message
	 *            text of dialog
	 */
	public void showMsgDialog(String message, Context c) {
		showMsgDialog("", message, c, false);
	}

	/**
	 * Shows YES/NO dialog box; the listener receives the clicked button.
	 * 
	 * @param title
	 *            dialog title
	 * @param message
	 *            dialog message
	 * @param listener
	 *            click listener with desired action
	 * @param c
	 *            context of the dialog
	 */
	public void showYesNoDialog(String title, String message,
			final android.content.DialogInterface.OnClickListener listener,
			Context c) {
		// Yes/no dialogs are not put in dialogList, so they are never de-duplicated or dismissed
		// by onPause; numberLoginDialogs tracks them instead.
		Log.v("Debug", "Called this");
		dialog = new Dialog(c);
		final Dialog yesNoDialog = dialog;

		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The back key cannot cancel the dialog. The key listener also consumes the first press of
		// the search key and lets repeats through.
		dialog.setCancelable(false);
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_SEARCH && event.getRepeatCount() == 0) {
					return true;
				}
				return false;
			}
		});
		dialog.setContentView(R.layout.dialog_yesno_layout);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		TextView txt = (TextView) dialog.findViewById(R.id.dialog_text_tv);
		txt.setText(message);

		TextView titleView = (TextView) dialog.findViewById(R.id.dialog_title_tv);
		if (title != null) {
			titleView.setText(title);
		} else
			titleView.setText("");

		Button butt = (Button) dialog.findViewById(R.id.dialog_positive_button);
		butt.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// Each of the three buttons calls the listener with its own constant (POSITIVE,
				// NEGATIVE or NEUTRAL) before dismissing, so the listener runs while the dialog is
				// still open.
				listener.onClick(yesNoDialog, DialogInterface.BUTTON_POSITIVE);
				yesNoDialog.dismiss();
			}
		});
		// if button is clicked, close the custom dialog
		final Button negativeButton = (Button) dialog
				.findViewById(R.id.dialog_negative_button);
		negativeButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				listener.onClick(yesNoDialog, DialogInterface.BUTTON_NEGATIVE);
				yesNoDialog.dismiss();
			}
		});

		final Button forceCloseButton = (Button) dialog
				.findViewById(R.id.dialog_force_close_button);
		forceCloseButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				listener.onClick(yesNoDialog, DialogInterface.BUTTON_NEUTRAL);
				yesNoDialog.dismiss();
			}
		});
		// Incremented before show and decremented in onDismiss, so each shown dialog counts
		// exactly once.
		numberLoginDialogs++;
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				numberLoginDialogs--;

			}
		});

		dialog.show();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Dismisses every registered message dialog when the activity pauses; their dismiss
		// listeners then unregister them.
		for (MyObject mo : dialogList) {
			for (int i = 0; i < mo.objectVariables.size(); i++) {
				if (mo.objectVariables.get(i)[0] instanceof Dialog) {
					Dialog d = (Dialog) mo.objectVariables.get(i)[0];
					d.dismiss();
				}
			}
		}

	}

	/**
	 * Context classes are compared by their string form. Message must be non-null
	 * because getClass is called on it.
	 */
	int addDialogToList(int id, Dialog dialog, Class contextClass, String title,
			String message) {
		// A match is any stored Class with the same string form as contextClass. The method then
		// returns -1 without storing anything.
		for (MyObject mo : dialogList) {
			for (int i = 0; i < mo.objectVariables.size(); i++) {
				if (mo.objectVariables.get(i)[0] instanceof Class) {
					Class c = (Class) mo.objectVariables.get(i)[0];
					System.out.println(c);
					System.out.println(contextClass);
					if (contextClass.toString().equals(c.toString())) {
						System.out.println(contextClass + "ok");
						return -1;
					} else
						System.out.println(contextClass + "neok");
				}
			}
		}

		// The addVariable calls need title-free non-null dialog and contextClass values because
		// getClass is called on them.
		MyObject mo = new MyObject();
		mo.addVariable(title, String.class);
		mo.addVariable(message, message.getClass());
		mo.addVariable(diloagId, diloagId.getClass());
		mo.addVariable(contextClass, contextClass.getClass());
		mo.addVariable(dialog, dialog.getClass());
		dialogList.add(mo);
		// Post-increment: for example, the first registration returns 0 and leaves the counter at
		// 1.
		return diloagId++;
	}

	void removeDialogFromList(int id) {
		System.out.println("id to remove " + id);
		// Only the stored id is an Integer, so the match is on the dialog id alone.
		for (MyObject mo : dialogList) {
			for (int i = 0; i < mo.objectVariables.size(); i++) {
				if (mo.objectVariables.get(i)[0] instanceof Integer) {
					int integer = (Integer) mo.objectVariables.get(i)[0];
					if (integer == id) {
						dialogList.remove(mo);
						System.out.println("removed " + id);
						// ids are unique; stop before the list iterator sees the change
						return;
					}
				}
			}
		}

	}

	public void showYesNoDialog(String message,
			final android.content.DialogInterface.OnClickListener listener,
			Context c) {
		// Delegates with an empty title.
		this.showYesNoDialog("", message, listener, c);

	}

	/**
	 * Shows YES/NO dialog box. Set in listener what happens after clicking.
	 * Usage: showYesNoDialog("Title", "Are you sure?", new OnClickListener(){
	 * 
	 * @param title
	 *            dialog title
	 * @param message
	 *            dialog message
	 * @param listener
	 *            click listener with desired action
	 */
	public void showYesNoDialog(String title, String message,
			final android.content.DialogInterface.OnClickListener listener) {
		// Uses TabGroupActivity's context for the dialog instead of this activity.
		this.showYesNoDialog(title, message, listener, TabGroupActivity.getContext());

	}

	public void showYesNoDialog(String message,
			final android.content.DialogInterface.OnClickListener listener) {
		// A null title ends up as empty text in the four-argument form.
		this.showYesNoDialog(null, message, listener, TabGroupActivity.getContext());

	}

	@Override
	public void setContentView(int id) {
		// The requested layout is never set directly. The base layout is set first and the
		// requested layout is inflated into main_content, so the title bar views looked up
		// elsewhere exist.
		super.setContentView(R.layout.fw_base_layout);
		LinearLayout content = (LinearLayout) findViewById(R.id.main_content);
		getLayoutInflater().inflate(id, content);
	}

	@Override
	public void setTitle(String t) {
		super.setTitle(t);
		TextView title = (TextView) findViewById(R.id.title_bar_title);
		// findViewById returns null when the base layout has not been set, so the text is only
		// updated when the view exists.
		if (title != null) {
			title.setText(t);
		}
	}

	@Override
	public void setTitle(int res) {
		super.setTitle(res);
		// Resolves the string so the title bar view gets the same text as the window title.
		this.setTitle(getResources().getString(res));
	}

	public void setTitleBarIcon(int res) {
		ImageView icon = (ImageView) findViewById(R.id.title_bar_ico);
		icon.setBackgroundResource(res);
		icon.setVisibility(View.VISIBLE);

	}

	/**
	 * Behaves the same as setTitleBarIcon(int).
	 */
	public void setTitleBarIcon(int res, Context context) {
		ImageView icon = (ImageView) findViewById(R.id.title_bar_ico);
		icon.setBackgroundResource(res);
		icon.setVisibility(View.VISIBLE);

	}

	@Override
	public void addButtonToTitleBar(TitleBarButton b, int side) {
		// Equal buttons are not added twice. A side other than left or right adds nothing, but the
		// bar is still redrawn.
		if (side == TITLE_BAR_SIDE_LEFT) {
			if (!leftSideButtons.contains(b)) {
				leftSideButtons.add(b);
			}
		} else if (side == TITLE_BAR_SIDE_RIGHT) {
			if (!rightSideButtons.contains(b)) {
				rightSideButtons.add(b);
			}
		}
		redrawTitleBarButtons();
	}

	@Override
	public void removeButtonFromTitleBar(TitleBarButton b) {
		// The button is removed from whichever list holds it; removal is a no-op if it is absent.
		rightSideButtons.remove(b);
		leftSideButtons.remove(b);
		redrawTitleBarButtons();
	}

	@Override
	public void redrawTitleBarButtons() {
		// Rebuilds both areas from scratch: old views are removed and a fresh view is inflated for
		// each button in list order.
		LinearLayout leftSide = (LinearLayout) findViewById(R.id.title_bar_left_area);
		LinearLayout rightSide = (LinearLayout) findViewById(R.id.title_bar_right_area);

		Iterator<TitleBarButton> it = leftSideButtons.iterator();
		TitleBarButton b;
		leftSide.removeAllViews();
		while (it.hasNext()) {
			b = it.next();
			leftSide
					.addView(createButton(b), LayoutParams.WRAP_CONTENT,
							LayoutParams.WRAP_CONTENT);
		}

		it = rightSideButtons.iterator();
		rightSide.removeAllViews();
		while (it.hasNext()) {
			b = it.next();
			rightSide.addView(createButton(b), LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
		}
	}

	private View createButton(TitleBarButton tb) {
		View button = Framework.layoutInflater(this).inflate(
				R.layout.fw_title_bar_button, null);

		View layout = button.findViewById(R.id.title_bar_button_clickable_area);
		layout.setOnClickListener(tb.getOnClickListener());

		TextView t = (TextView) button.findViewById(R.id.title_bar_button_text);
		ImageView ic = (ImageView) button.findViewById(R.id.title_bar_button_icon);

		// An icon takes priority: when present, the text label is hidden.
		if (tb.hasIcon()) {
			t.setVisibility(View.GONE);
			ic.setImageResource(tb.getIcon());
		} else {
			ic.setVisibility(View.GONE);
			t.setText(tb.getLabel());
		}
		return button;
	}

	@Override
	public void startChildActivity(Intent i) {
		// Works only when hosted in a TabGroupActivity; with no parent nothing starts. The child
		// id is "Activity" plus the current millis, for example "Activity123456", so two starts in
		// the same millisecond share an id.
		TabGroupActivity parentActivity = (TabGroupActivity) getParent();
		if (parentActivity != null) {
			parentActivity.startChildActivity(
					"Activity" + Calendar.getInstance().getTimeInMillis(), i);
		}
	}

	@Override
	public String getVersion() {
		String version = "";
		try {
			// Returns an empty string if the package info cannot be found.
			version = getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {

		}
		return version;
	}

	@Override
	public TitleBarButton initTitleRefreshButton(View.OnClickListener listener) {
		// The refresh button always goes on the right side and is returned so callers can remove
		// it later.
		TitleBarButton refreshChoiceButton = new TitleBarButton(
				R.drawable.title_bar_button_refresh, listener);
		addButtonToTitleBar(refreshChoiceButton, BaseActivity.TITLE_BAR_SIDE_RIGHT);
		return refreshChoiceButton;
	}

	@Override
	public Context getContext() {
		return this;
	}

	/**
	 * Remembers the class name of the finishing activity.
	 */
	@Override
	public void finish() {
		// Recorded before finishing so getLastActivity reports this class afterwards.
		lastActivity = this.getClass().getName();

		super.finish();
	}

	public void startDialogActivity(Intent intent) {
		// TabGroupActivity is told that a dialog activity is coming before it starts.
		TabGroupActivity.setDialogActivity();
		startActivity(intent);
	}

	public void startDialogActivityForResult(Intent intent, int requestCode) {
		TabGroupActivity.setDialogActivity();
		startActivityForResult(intent, requestCode);

	}

	public static String getLastActivity() {
		return lastActivity;
	}

	public Activity getDialogContext() {
		// Inside a tab group the parent is returned, so dialogs attach to the outer window.
		return getParent() != null ? getParent() : this;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	protected boolean startService(Activity activity) {

		return true;
	}

	protected void doBindLoggedInfoService(Intent intent) {
		// mIsBound records whether binding succeeded, and unbinding depends on it.
		mIsBound = bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
	}

	protected void doUnbindLoggedInfoService() {
		if (mIsBound) {
			unbindService(mConnection);

		}

	}

	@Override
	public boolean onKeyLongPress(int keyCode, KeyEvent event) {
		// A long press on back asks to exit; choosing yes calls Helper.logout. The event is still
		// passed to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
					case DialogInterface.BUTTON_POSITIVE:
						Log.i("onKeyLongPress", "YES button");
						Helper.logout();

						break;

					case DialogInterface.BUTTON_NEGATIVE:
						Log.i("onKeyLongPress", "NO button");
						break;
					}
				}
			};

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(R.string.dialog_exit)
					.setPositiveButton(R.string.dialog_button_yes,
							dialogClickListener)
					.setNegativeButton(R.string.dialog_button_no,
							dialogClickListener).show();
		}
		return super.onKeyLongPress(keyCode, event);
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		Window window = getWindow();
		// Requests a 32-bit RGBA window format once the window is attached.
		window.setFormat(PixelFormat.RGBA_8888);
	}

}
