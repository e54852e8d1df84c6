/*
 * Shows a list of messages from the server and opens one in a child detail screen when it is
 * tapped. The first batch loads on resume. Older pages load when the marker row is tapped or the
 * list is flung at its bottom, and newer messages are put at the head by the title refresh button.
 * An int state (ready, loading, detail) decides which request may start, and the tasks and dialog
 * answers set it back. Static fields hold the downloaded count and the saved scroll position, so a
 * new instance reloads the same number of items and can scroll back.
 */
package cz.nordevio.fio;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cz.nordevio.fio.api.AppData;
import cz.nordevio.fio.api.DetailMessage;
import cz.nordevio.fio.api.ListMessages;
import cz.nordevio.fio.entity.MessagesAdapter;
import cz.nordevio.fio.task.ApiTask;
import cz.nordevio.framework.activity.BaseActivity;
import cz.nordevio.framework.exception.ApplicationException;
import cz.tordara.android.smartbroker.R;

import java.util.ArrayList;

import org.json.JSONException;

public class MessageListActivity extends BaseActivity {

	/**
	 * FIRST_BATCH_SIZE is used when nothing has been downloaded yet, OLD_BATCH_SIZE is the page
	 * size for older messages, and NEW_BATCH_SIZE is the step by which updateMessages grows its
	 * requests.
	 */
	private static final int FIRST_BATCH_SIZE = 20;
	private static final int OLD_BATCH_SIZE = 10;
	private static final int NEW_BATCH_SIZE = 5;
	
	private static final String LIST_STATE = "LIST_STATE";
	/**
	 * Static, so it outlives the activity instance. It is reset from the list size after each
	 * successful load, and LoadMessagesTask requests this many items instead of the first batch
	 * when it is non-zero.
	 */
	private   static       int   alreadyDownloadedListSize = 0;
	public    static   boolean   hasNext                   = false;
	/**
	 * Scroll state of the list view, taken just before a detail opens and restored in onResume
	 * when the state is DETAIL_STATE.
	 */
	private   static Parcelable  listState                 = null;
	
	/**
	 * Progress view inside the adapter's marker row, visible only while older messages load.
	 */
	private   		 View 			  nextNewsMarkerProgress;
	private 		 ListMessages 	  listMessages;
	private          MessagesAdapter   adapter;
	private          ListView 		  msgList;
	
	/**
	 * READY_STATE lets a new request start, LOADING_STATE blocks list loads, and DETAIL_STATE
	 * blocks repeat detail opens until the next onResume resets it.
	 */
	private final    int               READY_STATE   = 0;
	private final    int               LOADING_STATE = 1;
	private final    int               DETAIL_STATE  = 2;
	
	/**
	 * Starts as ready so the first onResume starts the initial load.
	 */
	private          int               state         = READY_STATE;

	public MessageListActivity() {
	}

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        buildUI(savedInstanceState);       
 
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // buildUI reads this key back when the activity is recreated.
        savedInstanceState.putParcelable(LIST_STATE , listState);
    }
    
	public void onResume() {
        super.onResume();
        
        if (listState == null)
           Log.v("Debug","is Null on Resume");
  
        // Ready means load (or reload) the list; detail means coming back from a detail screen, so
        // only the scroll position is restored; loading means a task is still running and nothing
        // starts.
        switch (state) { 
        
        case READY_STATE:
            state = LOADING_STATE;
            new LoadMessagesTask(this);
            break;
            
        case DETAIL_STATE: 
        	if ( !(msgList == null) && !(listState == null) ) {
        		Log.v("Debug","Restoring");
            	msgList.onRestoreInstanceState(listState);
        	}
            state = READY_STATE;
            break;
            
        case LOADING_STATE:
        default:
            break;
        }     
    }
    
    private void buildUI(Bundle savedInstanceState) {
        setContentView(R.layout.msg_main_layout);
        setTitle(R.string.msg_title);
        setTitleBarIcon(R.drawable.title_bar_icon_fiozpravy);

        // On recreation the scroll state comes back from the bundle. With no bundle, the static
        // value from an earlier instance is kept.
        if (savedInstanceState != null) {
        	listState = savedInstanceState.getParcelable(LIST_STATE);
        }
        msgList       = (ListView) findViewById(R.id.msg_list_lv);
        adapter = new MessagesAdapter(this);
        // The progress view is looked up in the adapter's marker row, not in the activity layout.
        nextNewsMarkerProgress =  adapter.getNextMarker().findViewById(R.id.nws_marker_progress);
        msgList.setAdapter(adapter);
        // Blocks focus on the rows' child views so that taps reach the item click listener.
        msgList.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        
        msgList.setOnItemClickListener(new AdapterView.OnItemClickListener() {     
            public void onItemClick(AdapterView<?> parent, View v, int index, long id) {
            	// An id of -1 is treated as the load-more marker row; any other id is passed on as
            	// a message id.
            	if (id != -1)  {
	                String dateLine = (String) ((TextView) v.findViewById(R.id.nws_date_tv)).getText();
	                showMessasgeDetail(id,dateLine);
	            } else if (state == READY_STATE) {
	                state = LOADING_STATE;
	                showOlderNewsProgress(); 
	                new LoadOlderMessagesTask( (BaseActivity) MessageListActivity.this);
            }
            }
        });
        
        // Every touch goes through the detector. onScroll returns false, and only a fling at the
        // bottom returns true from onTouch.
        GestureDetector gestureDetector = new GestureDetector(new MyGestureDetector());  
        msgList.setOnTouchListener(new View.OnTouchListener() {    
        	public  boolean onTouch(View v, MotionEvent event) {
                return gestureDetector.onTouchEvent(event);
            }
        });
        
        initTitleRefreshButton(new View.OnClickListener(){
			public void onClick(View v) {
				// Refresh is ignored unless the state is ready.
				if (state == READY_STATE) {
					state = LOADING_STATE;
	                new UpdateMsgTask(MessageListActivity.this);
				}
			}
        });
    }
    
    private void showMessasgeDetail(long messageId, String dateLine) {
        // Repeat clicks while a detail is loading are dropped. The state goes back to ready when
        // the subject comes back empty, when the user picks "no" in the error dialog, or when no
        // dialog is shown.
        if (state != DETAIL_STATE) {
            state = DETAIL_STATE;
            new LoadMessageDetailTask(this, messageId, dateLine);
        }
    }

	public void showOlderNewsProgress() {
        nextNewsMarkerProgress.setVisibility(View.VISIBLE);
        // Selects the last visible row so the marker with its progress stays in view.
        msgList.setSelection(msgList.getLastVisiblePosition());
	}
	
	public void hideOlderNewsProgress() {
		nextNewsMarkerProgress.setVisibility(View.GONE);
	}

    private class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return false;
        }
        
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // Uses the last child on screen. On an empty list getChildAt returns null, and the
            // fling is ignored.
            View view = msgList.getChildAt(msgList.getChildCount() - 1);
            if (view == null) return false;

            // The last child's bottom minus the list's visible bottom edge. Example: height 800,
            // scrollY 0, last bottom 800 gives 0, which counts as the bottom; a last bottom of 850
            // gives 50, and the fling is not consumed.
            int diff = (view.getBottom() - (msgList.getHeight() + msgList.getScrollY()));

            if (diff == 0) {
                Log.v("Debug","Reached bottom.");
                if (state == READY_STATE) {
                    state = LOADING_STATE;
                    showOlderNewsProgress();
					new LoadOlderMessagesTask( (BaseActivity) MessageListActivity.this);
                }
                // The fling is consumed at the bottom even when a load is already running and no
                // new one starts.
                return true;
            }
            return false;

        }
    }
    
    /**
     * Fetches one message's detail. The constructor stores the id and date line, then dispatches;
     * success opens MessageDetailActivity and an error offers a retry.
     */
    private class LoadMessageDetailTask extends ApiTask<DetailMessage> {
   
    	private long   id;
    	private String dateLine;
    	
        public LoadMessageDetailTask(BaseActivity context, long newsId,String dateLine) {
            super();
            id           = newsId;
            this.dateLine = dateLine;
        	// The inherited activity and dialog context are set before dispatch is called; dialogs
        	// use the parent activity.
        	activity      = context;
        	dialogContext = context.getParent();
    	
        	dispatch(context);
        }

        @Override
        public DetailMessage doTask() throws ApplicationException, JSONException {
            DetailMessage detailMsg = new DetailMessage(AppData.appVersion);
            detailMsg.sendRequest(AppData.getToken(),id);
            // An empty or null subject puts the state back to ready, but the detail is still
            // returned and handled.
            if (detailMsg.getSubject() == null || detailMsg.getSubject().equals("")) {
                state = READY_STATE;
            }
            // The date text read from the tapped row travels with the detail into the intent.
            detailMsg.setDateLine(dateLine);
            
            return detailMsg;
        }

        public String getProgressDialogMessage() {
            return getResources().getString(R.string.abt_sending_dialog_message);
        }

        @Override
        public void doAfterOkResponse(DetailMessage detailMsg) {
            Intent mDetailIntent = new Intent(MessageListActivity.this, MessageDetailActivity.class);
            // Saved here so that onResume, still in DETAIL_STATE, can scroll the list back to the
            // same place.
            listState = msgList.onSaveInstanceState();
            mDetailIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            mDetailIntent.putExtra("MESSAGE_DETAIL", detailMsg);
            
            startChildActivity(mDetailIntent);
        }

        @Override
        public void doAfterErrorResponse(DetailMessage detailMsg) {
            // Error type 2 gets no retry dialog; the state is reset to ready instead.
            if (AppData.getErrorType().intValue() != 2) {
               showYesNoDialog(getString(R.string.nws_dia_task_title), getString(R.string.nws_dia_task_text), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) { 
                        switch (which){  
                            case DialogInterface.BUTTON_POSITIVE:
                                // A retry makes a new task with the same id and date line; the
                                // state stays DETAIL_STATE meanwhile.
                                new LoadMessageDetailTask(MessageListActivity.this, id, dateLine);
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                                state = READY_STATE;
                                break;
                            default:
                        }
                    }
                }, getParent());
            } else {
                // Error type 2 gets no dialog, as in the other tasks.
                state = READY_STATE;
            }
        }     
    }
    
    /**
     * Loads the next page of older messages. doTask first puts any newer messages at the head,
     * then requests OLD_BATCH_SIZE items at an offset equal to the updated count.
     */
    private class LoadOlderMessagesTask extends ApiTask<Boolean> {

        private BaseActivity context;
        
        public LoadOlderMessagesTask(BaseActivity context) {
        	super();
        	
            this.context = context;
            
            activity      = context;
            dialogContext = context.getParent();
    	
        	dispatch(context);
        }      
        
		@Override
        public Boolean doTask() throws ApplicationException, JSONException {   
        	
        	// Goes first so the offset counts prepended items. Example: 20 loaded and 3 newer
        	// found gives 23, and the older page is requested from offset 23.
        	updateMessages();

			listMessages.sendRequest(AppData.getToken(), OLD_BATCH_SIZE, alreadyDownloadedListSize); 
            
            // An empty list puts the state back to ready right away.
            if (listMessages.getMessageList().isEmpty()) {
                state = READY_STATE;
                
            }
            
            return true;
        }

        @Override
        public void doAfterOkResponse(Boolean isOk) {
            // A detail load started in the meantime keeps DETAIL_STATE.
            if (state != DETAIL_STATE) state = READY_STATE;
            
            // The count and hasNext come from the response, and the adapter is given the full
            // entity list.
            alreadyDownloadedListSize = listMessages.getMessageList().size();
            hasNext                   = listMessages.getHasNext();
            
            adapter.setData(listMessages.getMessagesEntityList());
            adapter.notifyDataSetChanged();
            hideOlderNewsProgress();
        }

        @Override
        public void doAfterErrorResponse(Boolean isOk) {
            if (AppData.getErrorType().intValue() != 2) {
                showYesNoDialog(getString(R.string.nws_dia_task_title), getString(R.string.nws_dia_task_text), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) { 
                        switch(which){
                            case DialogInterface.BUTTON_POSITIVE:
                                new LoadOlderMessagesTask(context);
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                                if (state != DETAIL_STATE) state = READY_STATE;
                                break;
                        }
                    }
                }, getParent());
                // The progress is hidden as soon as the dialog is shown, whatever the answer.
                hideOlderNewsProgress();
            } else if (state != DETAIL_STATE) {
                state = READY_STATE;
            }
        }
        
    }
    
    /**
     * Loads the list from offset 0 into a new ListMessages object. It requests the remembered
     * count when there is one, else the first batch. Example: 35 already downloaded, so 35 are
     * requested from offset 0.
     */
    private class LoadMessagesTask extends ApiTask<Boolean> {
    	
    	private BaseActivity context;
      
        public LoadMessagesTask(BaseActivity context) {
        	super(context,context.getParent());
            this.context = context;
            
            
        }      
        
		@Override
        public Boolean doTask() throws JSONException, ApplicationException {         
            // Each run replaces listMessages, which the other tasks and updateMessages then use.
            listMessages = new ListMessages(AppData.appVersion); 
            if (alreadyDownloadedListSize != 0) {     
           	 	listMessages.sendRequest(AppData.getToken(), alreadyDownloadedListSize, 0);
            } else {     	    
           	 	listMessages.sendRequest(AppData.getToken(), FIRST_BATCH_SIZE, 0);
            }
            
            if (listMessages.getMessageList().isEmpty()) {
            	state = READY_STATE;
            }

            return true;
        }

        public String getProgressDialogMessage() {
            return getResources().getString(R.string.abt_sending_dialog_message);
        }

        @Override
        public void doAfterOkResponse(Boolean isOk) {
            
            // Only ready replaces loading; DETAIL_STATE is kept.
            if (state != DETAIL_STATE) {
            	state = READY_STATE;
            }
            
            alreadyDownloadedListSize = listMessages.getMessageList().size();
            hasNext                   = listMessages.getHasNext();
            
            adapter.setData(listMessages.getMessagesEntityList());
            adapter.notifyDataSetChanged();
        }

        @Override
        public void doAfterErrorResponse(Boolean isOk) {
            if (AppData.getErrorType().intValue() != 2) {
                showYesNoDialog(getString(R.string.nws_dia_task_title), getString(R.string.nws_dia_task_text), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) { 
                        switch(which){
                            case DialogInterface.BUTTON_POSITIVE:
                            	new LoadMessagesTask(context);
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                            	if (state != DETAIL_STATE) state = READY_STATE;
                                break;
                        }
                    }
                }, getParent());
            }
        }     
        
        
    }
    
    /**
     * Refresh. With items already loaded it only prepends newer messages; otherwise it requests
     * the first batch on the existing listMessages object, which LoadMessagesTask creates.
     */
    private class UpdateMsgTask extends ApiTask<Boolean> {

        private BaseActivity context;
        
        public UpdateMsgTask(BaseActivity context) {
        	super(context,context.getParent());
            this.context = context;          
        }      
        
		@Override
        public Boolean doTask() throws ApplicationException, JSONException {   
        	
            // updateMessages needs a non-empty list, and a non-zero count was set from a list's
            // size.
            if (alreadyDownloadedListSize != 0) { 
        		updateMessages();
			} else {
	            listMessages.sendRequest(AppData.getToken(), FIRST_BATCH_SIZE, 0);
			}
            
            if (listMessages.getMessageList().isEmpty()) {
                state = READY_STATE;
            }
            
            return true;
        }

        @Override
        public String getProgressDialogMessage() {
            return getResources().getString(R.string.abt_sending_dialog_message);
        }
        
        @Override
        public void doAfterOkResponse(Boolean isOk) {
            if (state != DETAIL_STATE) state = READY_STATE;
            
            alreadyDownloadedListSize = listMessages.getMessageList().size();
            hasNext                   = listMessages.getHasNext();
            
            adapter.setData(listMessages.getMessagesEntityList());
            adapter.notifyDataSetChanged();
            // Hides the progress view whether or not this refresh showed it.
            hideOlderNewsProgress();
        }

        @Override
        public void doAfterErrorResponse(Boolean isOk) {
            if (AppData.getErrorType().intValue() != 2) {
                showYesNoDialog(getString(R.string.nws_dia_task_title), getString(R.string.nws_dia_task_text), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) { 
                        switch(which){
                            case DialogInterface.BUTTON_POSITIVE:
                            	new UpdateMsgTask(context);
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                                if (state != DETAIL_STATE) state = READY_STATE;
                                break;
                        }
                    }
                }, getParent());
                hideOlderNewsProgress();
            } else if (state != DETAIL_STATE) {
                state = READY_STATE;
            }
        }
        
    }

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
        // Only hands the change to the superclass.
        super.onConfigurationChanged(newConfig);
	}
	
	/**
	 * Puts the messages that are newer than the current first one at the head of the list. It
	 * requests 5, 10, 15 and so on of the newest messages until a known id appears, then
	 * prepends everything that came before it. It needs a non-empty list. If no known id comes
	 * back, the loop ends once the server returns fewer messages than requested.
	 */
	public void updateMessages() throws ApplicationException, JSONException {
		long first = listMessages.getMessageList().get(0).getMessageId();
		long current = first;
		ArrayList<ListMessages.Messages> toAdd = new ArrayList<ListMessages.Messages>();
		boolean done = false;
		int mult = 0;
		// request ever larger batches of the newest messages until the current first one shows up
		do {
			// Each pass fetches again from the newest message, so results from the smaller pass
			// are dropped to avoid duplicates.
			toAdd.clear();
			ListMessages tempList = new ListMessages(AppData.appVersion); 
			mult++;
			// Sizes grow 5, 10, 15 as mult goes 1, 2, 3.
			tempList.sendRequest(AppData.getToken(), NEW_BATCH_SIZE*mult, 0);
			ArrayList<ListMessages.Messages> mssgs = tempList.getMessageList();
            for (ListMessages.Messages message: mssgs) {
            	current = message.getMessageId();
            	

            	// The first known id ends the scan; everything before it counts as new.
            	if (isKnownMessage(current)) {
	    			done = true;
	    			Log.v("Debug","Done updating");
	    			break;
	    		} else {
	    			Log.v("Debug","Adding updated");
	        		toAdd.add(message);
	    		}
            }
            // A short reply ends the loop. Example: 10 requested and 7 returned means there are no
            // more, even without a known id.
            if (mssgs.size() < NEW_BATCH_SIZE*mult) done = true;
		} while (!done);
		// list filled
		
		// adding
		if (!toAdd.isEmpty()) {
		Log.v("Debug","Adding " + toAdd.size());
    	// Inserted at index 0 in the order the server returned them.
    	listMessages.getMessageList().addAll(0, toAdd);
		}
		// Updated so later older-page offsets include the prepended items.
		alreadyDownloadedListSize = listMessages.getMessageList().size();
	}

	/**
	 * Linear scan by id over the whole loaded list, once for each fetched message.
	 */
	private boolean isKnownMessage(long messageId) {
		for (ListMessages.Messages message : listMessages.getMessageList()) {
			if (message.getMessageId() == messageId) return true;
		}
		return false;
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean res = true;

		switch (keyCode) {
		// Back is consumed and does nothing; Menu opens MenuActivity as a dialog activity; every
		// other key goes to the superclass.
		case KeyEvent.KEYCODE_BACK:
			/* no action */break;
		case KeyEvent.KEYCODE_MENU:
			Intent intent = new Intent(this, MenuActivity.class);
			startDialogActivityForResult(intent, 0);
			break;
		default:
			res = super.onKeyDown(keyCode, event);
			break;
		}

		return res;
	}


}
