package cz.nordevio.framework.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import cz.nordevio.framework.component.TitleBarButton;
import cz.nordevio.framework.task.Task;

/**
 * Contract for activities hosting the title bar, the dialogs and the repeatable tasks. The side
 * constants match those in BaseActivity.
 */
public interface BaseActivityInterface {

	/**
	 * Identifies left side of the title bar.
	 */
	public static final int TITLE_BAR_SIDE_LEFT = 1;
	
	/**
	 * Identifies right side of the title bar.
	 */
	public static final int TITLE_BAR_SIDE_RIGHT = 2;


	/**
	 * Registers a repeatable task.
	 * @param task
	 */
	public void addRepeatableTask(Task task);
	
	/**
	 * Shows message dialog box with a single OK button. <br>
	 * Usage: showMsgDialog("Bla bla", this)
	 * @param message
	 * @param c
	 */
	public void showMsgDialog(String message,Context c);
	
	public void showMsgDialog(String title, String message) ;
	/**
	 * Shows message dialog box with a single OK button. <br>
	 * Usage: showMsgDialog("error", "Bla bla", this).
	 * @param title title of dialog
	 * @param message message of dialog
	 */
	public void showMsgDialog(String title, String message, Context c) ;
	/**
	 * Shows message dialog box with a single OK button. <br>
	 * Usage: showMsgDialog("Bla bla")
	 * @param message text of dialog
	 */
	public void showMsgDialog(String message);
	
	
	/**
	 * Shows message dialog box with a single OK button.
	 * @param title title of dialog
	 * @param message message of dialog
	 * @param finishOnClick set finish of activity on click
	 */
	public void showMsgDialog(String title, String message,boolean finishOnClick); 
	
	
	/**
	 * Shows YES/NO dialog box. Set in listener what happens after clicking. <br>
	 * Usage: showYesNoDialog("Title", "Are you sure?", new OnClickListener(){
	 * @param title dialog title
	 * @param message dialog message
	 * @param listener click listener with desired action
	 */
	public void showYesNoDialog(String title, String message, final android.content.DialogInterface.OnClickListener listener);
	
	/**
	 * Shows YES/NO dialog box. Set in listener what happens after clicking. <br>
	 * Usage: showYesNoDialog("Are you sure?", new OnClickListener(){
	 * @param message dialog message
	 * @param listener click listener with desired action
	 */
	public void showYesNoDialog(String message, final android.content.DialogInterface.OnClickListener listener);
	
	/**
	 * Shows the loading wheel in the title bar.
	 */
	public void showSpinningWheel();
	
	/**
	 * Hides the Spinning Wheel in the Title Bar.
	 */
	public void hideSpinningWheel();
	

	/**
	 * Makes the standard title bar refresh button.
	 * @returns the created TitleBarButton
	 */
	public TitleBarButton initTitleRefreshButton(View.OnClickListener listener);


	/**
	 * Add title bar button.
	 * @param b
	 * @param side
	 */
	public void addButtonToTitleBar(TitleBarButton b, int side);


	/**
	 * Removes the button from whichever side holds it, then redraws.
	 */
	public void removeButtonFromTitleBar(TitleBarButton b);


	/**
	 * Rebuilds both title bar sides from the registered buttons.
	 */
	public void redrawTitleBarButtons();

	/**
	 * Starts the new child activity.
	 * @param i intent
	 */
	public void startChildActivity(Intent i);

	/**
	 * Returns the app version name.
	 */
	public String getVersion();


	public void showYesNoDialog(String title, String message,
			android.content.DialogInterface.OnClickListener listener,
			Context c);
	
	public void setTitle(String t);
	
	public void setTitle(int res) ;

	void showYesNoDialog(String message,
			android.content.DialogInterface.OnClickListener listener, Context c);

	public Context getContext() ;

	/**
	 * Activity to use as the owner of dialogs. It may be a parent activity rather than the
	 * implementer.
	 */
	public Activity getDialogContext();
	
	public void startDialogActivity(Intent intent);

	void startDialogActivityForResult(Intent intent, int requestCode);

	/**
	 * With finishOnClick set, the OK button also finishes the activity.
	 */
	void showMsgDialog(String title, String message, Context context,
			boolean finishOnClick);

}
