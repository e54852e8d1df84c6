/*
 * Provides a FragmentActivity base for map screens with the same title bar frame, title bar
 * buttons and child-activity launching as BaseFragment, but with plain AlertDialogs built on each
 * call. setContentView nests each layout inside fw_base_layout's main_content, and the wheel,
 * title and button methods depend on that having run. Dialogs are not tracked or limited per
 * context class; each is shown only while this activity is not finishing. Title bar buttons are
 * kept in two lists, and both bar areas are rebuilt from them on every change.
 */
package cz.nordevio.framework.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cz.nordevio.framework.Framework;
import cz.nordevio.framework.component.TitleBarButton;
import cz.nordevio.framework.task.Task;
import cz.tordara.android.smartbroker.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

public class BaseMapActivity extends FragmentActivity implements BaseActivityInterface {

	/**
	 * Unlike BaseFragment, this list has no cap; addRepeatableTask appends every task.
	 */
	private List<Task> repeatableTasks = new ArrayList<Task>();
	
	/**
	 * Model for the title bar; redrawTitleBarButtons renders both lists in insertion order.
	 */
	private List<TitleBarButton> leftSideButtons = new ArrayList<TitleBarButton>();
	private List<TitleBarButton> rightSideButtons = new ArrayList<TitleBarButton>();
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
			}
	/**
	 * Wraps the given layout in the shared frame; title_bar_title, the wheel and the button areas
	 * exist only after this call.
	 */
	public void setContentView(int id) {
		super.setContentView(R.layout.fw_base_layout);
		LinearLayout content = (LinearLayout)findViewById(R.id.main_content);
		LayoutInflater linfa = this.getLayoutInflater();
		linfa.inflate(id, content);
	}
	public void showSpinningWheel() {
		findViewById(R.id.title_bar_loading_wheel).setVisibility(View.VISIBLE);
	}
	public void hideSpinningWheel() {
		findViewById(R.id.title_bar_loading_wheel).setVisibility(View.GONE);
	}
	@Override
	public void showMsgDialog(String title, String message, Context c, boolean finishOnClick) {
		AlertDialog.Builder b = new AlertDialog.Builder(c);
		TextView messageView = new TextView(this);
		messageView.setText(message);
		messageView.setPadding(10, 10, 10, 10);
		messageView.setTextSize(16f);
		messageView.setTextColor(Color.WHITE);
		messageView.setGravity(Gravity.CENTER_HORIZONTAL);
		// The builder reference is never null after its constructor, so the title is always
		// applied.
		if (b != null) b.setTitle(title);
		// Copied to a final local so the anonymous listener can read the parameter.
		final boolean finish = finishOnClick;
		b.setView(messageView)
			.setCancelable(true)
			.setNeutralButton(R.string.dialog_button_ok,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if(finish)
								BaseMapActivity.this.finish();
						}
					});
		// Skipped while this activity is finishing, so such a call shows nothing and the
		// finish-on-click path never runs.
		if(!this.isFinishing()) b.show();

	}
	@Override
	public void showMsgDialog(String title, String message, Context c) {
		showMsgDialog(title, message, c, false);
	}
	@Override
	public void showMsgDialog(String title, String message) {
		showMsgDialog(title, message, this, false);
	}
	@Override
	public void showMsgDialog(String title, String message, boolean finishOnClick) {
		showMsgDialog(title, message, this, finishOnClick);
	}
	@Override
	public void showMsgDialog(String message) {
		showMsgDialog("", message, this, false);	
	}
	@Override
	public void showMsgDialog(String message, Context c) {
		showMsgDialog("", message, c, false);	
	}
	@Override
	public void showYesNoDialog(String title, String message, DialogInterface.OnClickListener listener, Context c) {
		AlertDialog.Builder b = new AlertDialog.Builder(c);		
		TextView messageView = new TextView(this);
		messageView.setText(message);
		messageView.setPadding(10, 10, 10, 10);
		messageView.setTextSize(16f);
		messageView.setTextColor(Color.WHITE);
		messageView.setGravity(Gravity.CENTER_HORIZONTAL);
		if (b != null) b.setTitle(title);
		// Both buttons call the same listener, which tells them apart by the which argument,
		// BUTTON_POSITIVE or BUTTON_NEGATIVE; not cancelable, so the back key does not close it.
		b.setView(messageView)
			.setPositiveButton(R.string.dialog_button_yes, listener)
			.setNegativeButton(R.string.dialog_button_no, listener)
			.setCancelable(false);
		if(!this.isFinishing()) b.show();
	}
	@Override
	public void showYesNoDialog(String message, DialogInterface.OnClickListener listener, Context c) {
		showYesNoDialog(null, message, listener, c);		
	}
	@Override
	public void showYesNoDialog(String title, String message, DialogInterface.OnClickListener listener) {
		showYesNoDialog(title, message, listener, this);
	}
	@Override
	public void showYesNoDialog(String message, DialogInterface.OnClickListener listener) {
		// Hosted by this activity, whereas BaseFragment uses TabGroupActivity.getContext() for
		// this overload.
		showYesNoDialog(null, message, listener, this);
	}
	@Override
	public void setTitle(String t) {
		super.setTitle(t);		
		
		TextView title = (TextView)findViewById(R.id.title_bar_title);
		if (title != null)
			title.setText(t);
	}
	@Override
	public void setTitle(int res) {
		super.setTitle(res);
		setTitle(this.getResources().getString(res));
	}
	public void addButtonToTitleBar(TitleBarButton b, int side) {
		// The side codes come from BaseFragment; any other value adds no button but still redraws.
		if(side == BaseFragment.TITLE_BAR_SIDE_LEFT) {
			if(!leftSideButtons.contains(b))
				leftSideButtons.add(b);
		} else if(side == BaseFragment.TITLE_BAR_SIDE_RIGHT) {
			if(!rightSideButtons.contains(b))
				rightSideButtons.add(b);
		}
		redrawTitleBarButtons();
	}
	
	public void removeButtonFromTitleBar(TitleBarButton b) {
		rightSideButtons.remove(b);
		leftSideButtons.remove(b);
		redrawTitleBarButtons();
	}
	
	public void redrawTitleBarButtons() {
		LinearLayout leftSide = (LinearLayout)this.findViewById(R.id.title_bar_left_area);
		LinearLayout rightSide = (LinearLayout)this.findViewById(R.id.title_bar_right_area);
		Iterator<TitleBarButton> it = leftSideButtons.iterator();
		leftSide.removeAllViews();
		while(it.hasNext()) {
			TitleBarButton b = it.next();
			// Buttons here get a fixed height of 50 pixels instead of wrap-content.
			leftSide.addView(createButton(b), ViewGroup.LayoutParams.WRAP_CONTENT, 50);
		}
		
		it = rightSideButtons.iterator();
		rightSide.removeAllViews();
		while(it.hasNext()) {
			TitleBarButton b = it.next();
			rightSide.addView(createButton(b), ViewGroup.LayoutParams.WRAP_CONTENT, 50);
		}
	}
	
	/**
	 * Creates a representative view of a title bar button.
	 * @param tb
	 * @return
	 */
	private View createButton(TitleBarButton tb) {
		View button = Framework.layoutInflater(this).inflate(R.layout.fw_title_bar_button, null);
		View layout = button.findViewById(R.id.title_bar_button_clickable_area);
		layout.setOnClickListener(tb.getOnClickListener());
		
		TextView t = (TextView) button.findViewById(R.id.title_bar_button_text);
		ImageView ic = (ImageView)button.findViewById(R.id.title_bar_button_icon);
		
		if(tb.hasIcon()) {
			t.setVisibility(TextView.GONE);
			// The icon is set as the image view's background, while BaseFragment sets it as the
			// image source.
			ic.setBackgroundResource(tb.getIcon());
		} else {
			ic.setVisibility(ImageView.GONE);
			t.setText(tb.getLabel());
		}

		return button;
	}
	
	/**
	 * Attempts to find a parent activity and start it as a child activity.
	 * 
	 * @param i
	 */
	public void startChildActivity(Intent i) {
		// Pick a unique name for this new activity, so each call
		// pushes a new child activity onto the parent's history.
		TabGroupActivity parentActivity = (TabGroupActivity)this.getParent();
		// A null parent means this activity is not embedded, and nothing starts; the unique name
		// per call pushes a new entry onto the parent's history.
		if(parentActivity != null) {
			parentActivity.startChildActivity("Activity"+Calendar.getInstance().getTimeInMillis(), i);
		}
	}
	@Override
	public String getVersion() {
		String version="";
		try {
			// If the package lookup fails, the empty string is returned.
			version = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			
		}
		return version;
	}
	@Override
	public TitleBarButton initTitleRefreshButton(
			final View.OnClickListener listener) {
		// Uses refresh_icon, a different drawable from the one BaseFragment uses for its refresh
		// button.
		TitleBarButton refreshChoiceButton = new TitleBarButton(
				R.drawable.refresh_icon, listener);
		addButtonToTitleBar(refreshChoiceButton, BaseFragment.TITLE_BAR_SIDE_RIGHT);
		return refreshChoiceButton;
	}
	@Override
	public Context getContext() {
		return this;
	}
	@Override
	public void addRepeatableTask(Task task) {
		// Appends without the two-task limit that BaseFragment applies.
		repeatableTasks.add(task);
	}
	public Activity getDialogContext() {
		// Returns the parent activity when this one is embedded, otherwise this activity.
		return this.getParent() != null ? this.getParent() : this;
	}
	
	public void finishFromDialogActivity()
    {
    	// Marks TabGroupActivity before finishing; the two start methods below mark it in the same
    	// way before starting.
    	TabGroupActivity.setDialogActivity();
    	finish();
    }
	@Override
    public void startDialogActivity(Intent intent)
    {
    	TabGroupActivity.setDialogActivity();
    	startActivity(intent);
    }
	@Override
    public void startDialogActivityForResult(Intent intent, int requestCode)
    {
    	TabGroupActivity.setDialogActivity();
    	startActivityForResult(intent,requestCode);
    }
}
