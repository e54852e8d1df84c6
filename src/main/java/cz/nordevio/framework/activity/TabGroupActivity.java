package cz.nordevio.framework.activity;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;

import cz.nordevio.fio.MenuActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Content of one tab: a stack of child activities started through the LocalActivityManager. The
 * window of the top child is the content of the group; finishing a child returns to the one
 * below it.
 */
public class TabGroupActivity extends ActivityGroup {

	/**
	 * The group of the current tab, set when a group is created or resumed.
	 */
	public static TabGroupActivity aGroup;

	/**
	 * Index of every selected tab, in the order of selection.
	 */
	public static List<Integer> tabHistory = new ArrayList<Integer>();

	/**
	 * Set when a dialog-style activity opens or closes over the group; cleared when the group
	 * resumes.
	 */
	private static boolean dialogActivity = false;

	/**
	 * Ids of the started children, root first; the last id is the child shown.
	 */
	private ArrayList<String> mIdList;

	/**
	 * Owner for dialogs of the children: the group of the current tab, which has a window.
	 */
	public static Activity getContext() {
		return aGroup;
	}

	public static void setDialogActivity() {
		dialogActivity = true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mIdList = new ArrayList<String>();
		// aGroup is static, so it holds the last created or resumed group. The update in onResume
		// keeps it on the current tab.
		aGroup = this;
	}

	@Override
	protected void onResume() {
		super.onResume();
		aGroup = this;
		dialogActivity = false;
	}

	/**
	 * Starts the child and shows its window on top of the stack.
	 */
	public void startChildActivity(String id, Intent intent) {
		// The id is pushed only when the child has a window to show.
		Window window = getLocalActivityManager().startActivity(id, intent);
		if (window != null) {
			mIdList.add(id);
			setContentView(window.getDecorView());
		}
	}

	/**
	 * A finishing child leaves the stack and the child below it is shown again. The root child
	 * closes the whole group.
	 */
	@Override
	public void finishFromChild(Activity child) {
		LocalActivityManager manager = getLocalActivityManager();
		int index = mIdList.size() - 1;
		// Searches from the top. A child that is not found ends at index 0, which is treated like
		// the root and finishes the group.
		while (index > 0 && manager.getActivity(mIdList.get(index)) != child) {
			index--;
		}
		if (index < 1) {
			finish();
			return;
		}
		manager.destroyActivity(mIdList.remove(index), true);
		// Only if the finished child was the top is the new top shown again. A child removed from
		// below leaves the view unchanged.
		if (index == mIdList.size()) {
			showTopChild();
		}
	}

	/**
	 * Closes every child above the root and shows the root again.
	 */
	public void restartActivityStack() {
		if (mIdList.size() > 1) {
			LocalActivityManager manager = getLocalActivityManager();
			while (mIdList.size() > 1) {
				manager.destroyActivity(mIdList.remove(mIdList.size() - 1), true);
			}
			showTopChild();
		}
	}

	/**
	 * Destroys all children.
	 */
	public void killStack() {
		getLocalActivityManager().removeAllActivities();
		mIdList.clear();
	}

	private void showTopChild() {
		LocalActivityManager manager = getLocalActivityManager();
		String id = mIdList.get(mIdList.size() - 1);
		// Starting the existing id with its own intent brings back the running child and its
		// window, not a new instance.
		Window window = manager.startActivity(id, manager.getActivity(id).getIntent());
		setContentView(window.getDecorView());
	}

	/**
	 * A key reaches the group when no view of the child has the focus. The child is asked first;
	 * if it does not handle MENU, the menu opens as the children open it. A BACK that the child
	 * leaves to the default handling is tracked and finishes the top child on key up.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Activity child = getUnfocusedChild();
		// The child's answer wins; only keys it leaves unhandled reach the menu or default
		// handling.
		if (child != null && child.onKeyDown(keyCode, event)) {
			return true;
		}
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			// The flag is set before the menu starts, and onResume clears it when the group comes
			// back.
			setDialogActivity();
			startActivityForResult(new Intent(this, MenuActivity.class), 0);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * A long press of BACK goes to the child and cancels the BACK of the key up.
	 */
	@Override
	public boolean onKeyLongPress(int keyCode, KeyEvent event) {
		Activity child = getUnfocusedChild();
		if (child != null) {
			child.onKeyLongPress(keyCode, event);
			// Returning true for BACK cancels the tracked BACK, so onKeyUp does not call
			// onBackPressed.
			return keyCode == KeyEvent.KEYCODE_BACK;
		}
		return super.onKeyLongPress(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// For BACK, super.onKeyDown starts tracking; a handled long press marks the event
		// canceled.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.isTracking() && !event.isCanceled()) {
			onBackPressed();
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	/**
	 * Finishes the top child; the root child closes the whole group.
	 */
	@Override
	public void onBackPressed() {
		// With an empty stack, as after killStack, this throws IndexOutOfBoundsException.
		getLocalActivityManager().getActivity(mIdList.get(mIdList.size() - 1)).finish();
	}

	private Activity getUnfocusedChild() {
		Activity child = getLocalActivityManager().getCurrentActivity();
		// A child whose window has focus gets keys itself, so the group passes a key on only when
		// it does not.
		return child != null && !child.getWindow().getDecorView().hasFocus() ? child : null;
	}
}
