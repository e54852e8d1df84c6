/*
 * Provides a FragmentActivity base that wraps each screen's layout in a shared frame with a title
 * bar, a loading wheel and a content area. It also offers message and yes/no dialogs, title bar
 * buttons, child-activity launching and binding to the local service. setContentView must run
 * before any title bar or wheel method, because those look up views that exist only after
 * fw_base_layout is inflated. Message dialogs are recorded in the static dialogList under the
 * calling context's class and a running id, so a context class gets no second recorded dialog
 * while one is listed, and onPause dismisses the recorded ones. The static activity field holds
 * the last created instance, and lastActivity holds the class name of the last one to finish.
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
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

public class BaseFragment extends FragmentActivity implements BaseActivityInterface {
	/**
	 * Side codes for addButtonToTitleBar, which BaseMapActivity also uses; any other value adds no
	 * button but still redraws the bar.
	 */
	public static final int TITLE_BAR_SIDE_LEFT = 1;
	public static final int TITLE_BAR_SIDE_RIGHT = 2;
	/**
	 * Set in onCreate to the most recently created instance; it is static, so it is shared across
	 * all subclasses and is not cleared in this class.
	 */
	public static  Activity activity;
	/**
	 * Full runtime class name of the last instance to call finish, read through getLastActivity;
	 * it is empty until the first finish.
	 */
	private static String lastActivity = "";
	/** Defines callbacks for service binding, passed to bindService() */
    protected static ServiceConnection mConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, 
                IBinder service) {

        	// The cast holds only when the bound service returns a LocalService.LocalBinder; the
        	// service object is published in the static AppData.localService.
        	LocalService.LocalBinder lb = (LocalService.LocalBinder)service;
        	AppData.localService = lb.getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
        	// Reset to null when the connection to the service is lost, so a null check on
        	// AppData.localService shows whether the service is available.
        	AppData.localService = null;
        }
    };
	
	/**
	 * True while bound to the logged-info service.
	 */
	public boolean mIsBound = false;
	/**
	 * Requires setContentView first: title_bar_loading_wheel exists only inside fw_base_layout,
	 * and without it the lookup returns null and this call throws.
	 */
	public void showSpinningWheel() {
		findViewById(R.id.title_bar_loading_wheel).setVisibility(View.VISIBLE);
	}
	
	/**
	 * GONE, unlike INVISIBLE, also frees the bar's space in the layout.
	 */
	public void hideTitleBar(){
		findViewById(R.id.topbar).setVisibility(View.GONE);
	}
	/**
	 * A transparent background lets the window behind show through the content area;
	 * showBaseLayout restores white.
	 */
	public void hideBaseLayout(){
		findViewById(R.id.main_content).setBackgroundColor(Color.TRANSPARENT);
	}
	public void showBaseLayout(){
		findViewById(R.id.main_content).setBackgroundColor(Color.WHITE);
	}
	/**
	 * Capped at two entries by addRepeatableTask.
	 */
	private List<Task> repeatableTasks = new ArrayList<Task>();
	
	/**
	 * The two lists are the model for the title bar; redrawTitleBarButtons rebuilds both areas
	 * from them in insertion order.
	 */
	private List<TitleBarButton> leftSideButtons = new ArrayList<TitleBarButton>();
	private List<TitleBarButton> rightSideButtons = new ArrayList<TitleBarButton>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The tabs are re-enabled every time this screen becomes visible.
		TabsActivity.enableTabs();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	public void hideSpinningWheel() {
		findViewById(R.id.title_bar_loading_wheel).setVisibility(View.GONE);
	}
	/**
	 * Only one message dialog per context class is shown. If dialogList already holds an entry for
	 * c's class, the dialog is built but never shown and the call has no visible effect. The field
	 * dialog is replaced on every call; the click listener dismisses the dialog built by that
	 * call.
	 */
	public void showMsgDialog(String title, String message, Context c, final boolean finishOnClick){
		dialog = new Dialog(c);
		final Dialog msgDialog = dialog;
		
		// FEATURE_NO_TITLE has to be requested before setContentView; the window rejects feature
		// requests once content is set.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_msg_layout);
		// The transparent window background removes the default dialog frame, so only the custom
		// layout is drawn.
		dialog.getWindow().setBackgroundDrawable( new ColorDrawable(Color.TRANSPARENT));

		TextView txt = (TextView)dialog.findViewById(R.id.dialog_text_tv);
		txt.setText(message);
		
		TextView txt1 = (TextView)dialog.findViewById(R.id.dialog_title_tv);
		// A null title is shown as empty text.
		if(title != null)
		txt1.setText(title);
		else
		txt1.setText("");

		Button butt = (Button)dialog.findViewById(R.id.dialog_ok_button);
		butt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				msgDialog.dismiss();

			// Finishes this activity, not c, even when c is another context.
			if(finishOnClick)
			BaseFragment.this.finish();
			}
		});

		
		// Example: two calls from the same activity class; the first gets id 0 and is shown, the
		// second gets -1 and its dialog is dropped until the first entry is removed.
		final int id = addDialogToList(diloagId, this.dialog, c.getClass(), title, message);
		if(id != -1){
		// Dismissal by the OK button or by onPause removes the entry, so the same context class
		// can show a dialog again.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dismissedDialog) {
				removeDialogFromList(id);		
			}
		});
		dialog.show();
		
		}




	}
	public void showMsgDialog(String title, String message, Context c) {
		showMsgDialog(title, message, c, false);		
	}
	/**
	 * Both strings are resolved with this activity's resources, even when c is another context.
	 */
	public void showMsgDialog(int titleId, int messageId, Context c)
	{
		showMsgDialog(
		getResources().getString(titleId),
		getResources().getString(messageId),
		c);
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
	/**
	 * Latest dialog built by showMsgDialog or showYesNoDialog; every call overwrites it.
	 */
	public Dialog dialog;
/**
 * Static running id for dialogList entries, shared by all instances; addDialogToList hands out the
 * current value and then increments it.
 */
static	Integer diloagId = 0;
	/**
	 * Each entry holds title, message, id, context class and dialog as typed variables; lookups
	 * test element 0 of each objectVariables slot with instanceof to find the Class, Integer or
	 * Dialog.
	 */
	static ArrayList<MyObject> dialogList = new ArrayList<MyObject>();

	@Override
	public void showYesNoDialog(String title, String message, final DialogInterface.OnClickListener listener, final Context c) {
		Log.v("Debug", "Called this");

		dialog = new Dialog(c);
		final Dialog yesNoDialog = dialog;
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Not cancelable, so neither the back key nor a touch outside closes it; only the three
		// buttons do.
		dialog.setCancelable(false);
		// Returning true consumes the key: only the first search key press is consumed, while
		// repeats and all other keys pass on.
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
	        @Override
	        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
	            // Swallow the search key
	            return keyCode == KeyEvent.KEYCODE_SEARCH
	                    && event.getRepeatCount() == 0;
	        }
	    });
		dialog.setContentView(R.layout.dialog_yesno_layout);
		dialog.getWindow().setBackgroundDrawable( new ColorDrawable(Color.TRANSPARENT));

		TextView txt = (TextView)dialog.findViewById(R.id.dialog_text_tv);
		txt.setText(message);
		
		TextView txt1 = (TextView)dialog.findViewById(R.id.dialog_title_tv);
		if(title != null)
		txt1.setText(title);
		else
		txt1.setText("");
		
		Button butt = (Button)dialog.findViewById(R.id.dialog_positive_button);
		butt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The listener runs before the dismissal and receives yesNoDialog as its
				// DialogInterface, so listener must not be null.
				listener.onClick(yesNoDialog, DialogInterface.BUTTON_POSITIVE);	
				System.out.println("click yes");
				yesNoDialog.dismiss();

			}
		});
		
		Button butt1 = (Button)dialog.findViewById(R.id.dialog_negative_button);
		butt1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				listener.onClick(yesNoDialog,DialogInterface.BUTTON_NEGATIVE);	
				System.out.println("click no");
				// cancel also dismisses the dialog and fires any cancel listener; the following
				// dismiss then finds the dialog already closed.
				yesNoDialog.cancel();
				yesNoDialog.dismiss();
			}
		});

		Button butt2 = (Button)dialog.findViewById(R.id.dialog_force_close_button);
		butt2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The third button reports BUTTON_NEUTRAL so a listener can tell it apart from yes
				// and no.
				listener.onClick(yesNoDialog,DialogInterface.BUTTON_NEUTRAL);					
				yesNoDialog.dismiss();
			}
		});

			// Counts open yes/no dialogs; every button path ends in a dismiss, and the dismiss
			// listener below decrements the count once.
			BaseActivity.numberLoginDialogs++;
			
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				
				@Override
				public void onDismiss(DialogInterface dismissedDialog) {
					BaseActivity.numberLoginDialogs--;
				
				}
			});
			dialog.show();
	
			dialog.show();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// The list is static, so pausing any instance dismisses every recorded message dialog,
		// including dialogs recorded by other instances.
		for(MyObject mo : dialogList){
			for(int i=0; i < mo.objectVariables.size(); i++){
				if(mo.objectVariables.get(i)[0] instanceof Dialog){
					Dialog d = (Dialog)mo.objectVariables.get(i)[0];
					d.dismiss();
				}
			}
		}
	}
	/**
	 * 
	 * @param id nepouzivat
	 * @param dialog
	 * @param contextClass
	 * @param title
	 * @param message
	 * @return
	 */
int 	addDialogToList(int id,
			Dialog dialog, 
			Class contextClass, String title, String message){
		
		// Entries match by the string form of the class, so any recorded entry for the same
		// context class blocks a new one; nothing is added and -1 is returned.
		for(MyObject mo : dialogList){
			for(int i=0; i < mo.objectVariables.size(); i++){
				if(mo.objectVariables.get(i)[0] instanceof Class){
					Class c = (Class)mo.objectVariables.get(i)[0];
					
					System.out.println(c);
					System.out.println(contextClass);
					
					if(contextClass.toString().equals(c.toString())){
						System.out.println(contextClass + "ok");

						return -1;
					}else{
						
						System.out.println(contextClass + "neok");
					}
				}
			}
		}
		MyObject mo = new MyObject();
	
		// message must not be null here, since getClass() is called on it. The public overloads
		// pass null titles straight through, so the title type is given as String.class.
		mo.addVariable(title, String.class);
		mo.addVariable(message, message.getClass());
		mo.addVariable(diloagId, diloagId.getClass());
		mo.addVariable(contextClass, contextClass.getClass());
		mo.addVariable(dialog, dialog.getClass());
		dialogList.add(mo);
		// Post-increment: the first entry gets 0, the next 1, and so on, because the counter is
		// only incremented in this class and never reset.
		return diloagId++;	
	}
/**
 * Finds the entry whose Integer slot equals id and removes it; an id that is not in the list
 * leaves the list unchanged.
 */
void removeDialogFromList(int id){
		System.out.println("id to remove " + id);
		for(MyObject mo : dialogList){
			for(int i=0; i < mo.objectVariables.size(); i++){
				if(mo.objectVariables.get(i)[0] instanceof Integer){
					int integer = (Integer)mo.objectVariables.get(i)[0];
					if(integer == id){
						dialogList.remove(mo);
						System.out.println("removed " + id);
						// Ids are unique; stop before the list iterator sees the removal
						return;
					}
					
				}
			}
		}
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
		// Without a context argument, TabGroupActivity.getContext() hosts the dialog rather than
		// this activity.
		showYesNoDialog(null, message, listener, TabGroupActivity.getContext());		
	}

	@Override
	public void addRepeatableTask(Task task) {
		// Once two tasks are stored, further tasks are only logged and dropped.
		if(repeatableTasks.size() < 2)
			repeatableTasks.add(task);
		else
			Log.d("test", "cant add new task");
	}

	/**
	 * Every layout is nested inside fw_base_layout's main_content, which is what makes the title
	 * bar and wheel views exist; the given layout is inflated straight into content as its
	 * children.
	 */
	public void setContentView(int id) {
		super.setContentView(R.layout.fw_base_layout);
		LinearLayout content = (LinearLayout)findViewById(R.id.main_content);
		LayoutInflater linfa = this.getLayoutInflater();
		linfa.inflate(id, content);
	}

	public void setTitle(String t){
		super.setTitle(t);
		
		
		TextView title = (TextView)findViewById(R.id.title_bar_title);
		// The null check lets setTitle run on a screen without the title bar view, for example
		// before setContentView.
		if (title != null)
			title.setText(t);
	}
	
	public void setTitle(int t){
		// Sets the window title, then the resolved string goes through setTitle(String), which
		// sets the window title again and also the title bar text.
		super.setTitle(t);
		setTitle(this.getResources().getString(t));
	}
	
		public void setTitleBarIcon(int res){
			// The icon is applied as the view's background, not its image source, and then made
			// visible; setContentView must have run first.
			ImageView icon = (ImageView)findViewById(R.id.title_bar_ico);
			icon.setBackgroundResource(res);
			icon.setVisibility(ImageView.VISIBLE);
		}
	public void setTitleBarIcon(int res, Context c){
		ImageView icon = (ImageView)findViewById(R.id.title_bar_ico);
		icon.setBackgroundResource(res);
		icon.setVisibility(ImageView.VISIBLE);
	}
	public void addButtonToTitleBar(TitleBarButton b, int side) {
		// contains uses TitleBarButton.equals, so adding an equal button twice keeps a single
		// copy; the bar is redrawn in every case.
		if(side == TITLE_BAR_SIDE_LEFT) {
			if(!leftSideButtons.contains(b))
				leftSideButtons.add(b);
		} else if(side == TITLE_BAR_SIDE_RIGHT) {
			if(!rightSideButtons.contains(b))
				rightSideButtons.add(b);
		}
		redrawTitleBarButtons();
	}
	
	/**
	 * Removes the button from whichever side holds it; removing a button that is on neither side
	 * only redraws.
	 */
	public void removeButtonFromTitleBar(TitleBarButton b) {
		rightSideButtons.remove(b);
		leftSideButtons.remove(b);
		redrawTitleBarButtons();
	}
	
	public void redrawTitleBarButtons() {
		LinearLayout leftSide = (LinearLayout)this.findViewById(R.id.title_bar_left_area);
		LinearLayout rightSide = (LinearLayout)this.findViewById(R.id.title_bar_right_area);
		Iterator<TitleBarButton> it = leftSideButtons.iterator();
		// All views are cleared and rebuilt from the lists, so each add or remove rebuilds both
		// sides and the on-screen order follows insertion order.
		leftSide.removeAllViews();
		while(it.hasNext()) {
			TitleBarButton b = it.next();
			leftSide.addView(createButton(b), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		
		it = rightSideButtons.iterator();
		rightSide.removeAllViews();
		while(it.hasNext()) {
			TitleBarButton b = it.next();
			rightSide.addView(createButton(b), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
	}

	/**
	 * Creates a representative view of a title bar button.
	 * @param tb
	 * @return
	 */
	private View createButton(TitleBarButton tb) {
		// Inflated without a parent; addView in redrawTitleBarButtons supplies the wrap-content
		// layout parameters.
		View button = Framework.layoutInflater(this).inflate(R.layout.fw_title_bar_button, null);
		View layout = button.findViewById(R.id.title_bar_button_clickable_area);
		layout.setOnClickListener(tb.getOnClickListener());
		
		TextView t = (TextView) button.findViewById(R.id.title_bar_button_text);
		ImageView ic = (ImageView)button.findViewById(R.id.title_bar_button_icon);
		
		// The icon takes precedence: with an icon the label view is hidden, otherwise the label is
		// shown and the icon view is hidden.
		if(tb.hasIcon()) {
			t.setVisibility(TextView.GONE);
			ic.setImageResource(tb.getIcon());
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
	@Override
	public void startChildActivity(Intent i) {
		// Pick a unique name for this new activity, so each call
		// pushes a new child activity onto the parent's history.
		TabGroupActivity parentActivity = (TabGroupActivity)this.getParent();
		// getParent is null when this activity is not embedded, and then nothing starts; a
		// non-null parent that is not a TabGroupActivity fails at the cast above.
		if(parentActivity != null) {
			parentActivity.startChildActivity("Activity"+Calendar.getInstance().getTimeInMillis(), i);
		}
	}

	@Override
	public String getVersion() {
		String version="";
		try {
			// versionName comes from the installed package info; if the lookup fails, the empty
			// default is returned.
			version = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			//Ignore
		}
		return version;
	}
	
	@Override
	public TitleBarButton initTitleRefreshButton(
			View.OnClickListener listener) {
		// The refresh button shows only an icon and is always placed on the right side.
		TitleBarButton refreshChoiceButton = new TitleBarButton(
				R.drawable.title_bar_button_refresh, listener);
		addButtonToTitleBar(refreshChoiceButton, TITLE_BAR_SIDE_RIGHT);
		return refreshChoiceButton;
	}
	
	
	
	@Override
	public Context getContext() {
		return this;
	}

	@Override
	public void finish() {
		// getClass gives the runtime type, so a subclass records its own name here.
		lastActivity = this.getClass().getName();
		super.finish();	
	}
	
	public static String getLastActivity(){
		return lastActivity;
	}

	@Override
	public Activity getDialogContext() {
		// Returns the parent activity when this one is embedded in another, otherwise this
		// activity.
		return this.getParent() != null ? this.getParent() : this;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	protected boolean startService(Activity activity) {
		return true;
	}
	
	/**
	 * Bind to service
	 * @param intent
	 */
	protected void doBindLoggedInfoService(Intent intent) {
        // mIsBound records whether bindService accepted the binding; BIND_AUTO_CREATE creates the
        // service if it is not running, and the shared mConnection publishes it to
        // AppData.localService.
        this.mIsBound = this.bindService(intent, 
        		mConnection,
        		Context.BIND_AUTO_CREATE);
    }

	/**
	 * Unbind from service
	 */
    protected void doUnbindLoggedInfoService() {
        // Skipped when binding did not succeed, because unbindService throws for a connection that
        // was never bound.
        if (mIsBound) {
        	this.unbindService(mConnection);
        }
    }
    
    
	/*============================================================*/
    /**
     * On long press of the back key, ask whether to log out.
     */
	public boolean onKeyLongPress(int keyCode, KeyEvent event) {
	
	    // Only the back key opens the logout confirmation; every key still falls through to the
	    // superclass below.
	    if (keyCode == KeyEvent.KEYCODE_BACK) {
	        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
	            @Override
	            public void onClick(DialogInterface dialog, int which) {
	                //Yes button clicked
	                switch (which){
	                case DialogInterface.BUTTON_POSITIVE:
	                    // Only the yes button logs out; the no button just closes the dialog.
	                    Helper.logout();
	                
	                    break;
	                
	                default:
	                	//No button clicked 
	                    break;
	                }
	            }
	        };
	
	        AlertDialog.Builder builder = new AlertDialog.Builder(this);
			    builder.setMessage(R.string.dialog_exit)
			    .setPositiveButton(R.string.dialog_button_yes, dialogClickListener)
			    .setNegativeButton(R.string.dialog_button_no, dialogClickListener).show();
	
	    }
	    // The superclass result is returned even after the dialog is shown, so this method does
	    // not itself report the event as handled.
	    return super.onKeyLongPress(keyCode, event);
	}
	/*============================================================*/
		    public void finishFromDialogActivity()
		    {
		    	// Each of the three dialog-activity methods calls
		    	// TabGroupActivity.setDialogActivity before it finishes or starts an activity.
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
