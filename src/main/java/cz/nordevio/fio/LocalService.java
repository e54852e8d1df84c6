/*
 * Holds login session state in a service that clients bind to in the same process: the token, two
 * timeouts and whether the user is logged in. setToken drives the session. A non-empty token,
 * given a known active timeout, marks the user logged in, shows a foreground notification and
 * schedules a Timer that calls setToken(null) after activeTimeout seconds. A null token clears
 * cached data, removes the notification, cancels the timer and records whether the loss was
 * expected (setLogoutFlag beforehand) or unexpected (wasTokenLost). The active timeout must be set
 * before the token, or no login state or timer results.
 */
package cz.nordevio.fio;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import cz.tordara.android.smartbroker.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

public class LocalService extends Service{


    /**
     * Class for clients to access. Because we know this service always runs in
     * the same process as its clients, we don't need to deal with IPC.
     */
    public class LocalBinder extends Binder {
    	public LocalService getService() {
            return LocalService.this;
        }
    }


    private NotificationManager nm;
    /**
     * Static so isUserLogged can be read without a binding; every instance shares it.
     */
    public static boolean userLogged = false;
    private String token = "";
    private Integer activeTimeout;
    private Integer inactiveTimeout;
    private final IBinder mBinder = new LocalBinder();
    private long lastTokenTimeInMillis;//cas (v ms) od zacatku epochy dokdy dostanu logovaci token
    /**
     * One Timer thread is reused, but each scheduling creates a new TimerTask, since a TimerTask
     * cannot be scheduled twice.
     */
    private Timer timer = new Timer();
	private TimerTask timerTask=null;

  
	public long stopTimeInMillis =0;// time (ms since epoch) when the token expires

	/**
	 * Set through setLogoutFlag before a deliberate logout; the next null token reads it and
	 * resets it.
	 */
	private boolean logoutFlag = false; 
	private boolean tokenLostFlag = false;

	public LocalService(){

	}
	public LocalService(String token) {
		this.token = token;
        nm = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
	}
	
	public static boolean isUserLogged(){
		return userLogged;
	}
	
	private int mInterval = 3000; // 3 seconds
	/**
	 * Created with the service instance, so it posts to the looper of the thread that constructed
	 * the service.
	 */
	private Handler mHandler = new Handler();
	
    Runnable repeater = new Runnable()
    {
        public void run() 
        {
        	refreshData();
            // Reposts itself after mInterval ms, so once started, refreshData keeps running every
            // 3 seconds on mHandler's thread.
            mHandler.postDelayed( repeater, mInterval );
        }
    };

    public void refreshData(){
    	
    	
		long delay = stopTimeInMillis-Calendar.getInstance().getTimeInMillis();

    }


	@Override
	public IBinder onBind(Intent arg0) {
		return mBinder;
	}
	 @Override
	    public void onCreate() {
	        super.onCreate();

	        // Id 1 only calls stopForeground, so the service starts without the logged-in
	        // notification.
	        loggedNotify(1);
	        	          
	    }
	public String getToken(){
		return this.token;
	}
	public Integer getActiveTimeout() {
		return activeTimeout;
	}
	public void setActiveTimeout(Integer activeTimeout) {
		// Runs refreshData at once and starts repeater's self-reposting cycle.
		repeater.run();
		this.activeTimeout = activeTimeout;
	}
	public Integer getInactiveTimeout() {
		return inactiveTimeout;
	}
	public void setInactiveTimeout(Integer inactiveTimeout) {
		this.inactiveTimeout = inactiveTimeout;
	}

	public void setToken(String tok){
		Log.v("LocalServiceDebug"," RecievedToken");
		this.token = tok;
		if(tok != null) {
			// An empty token, or a null active timeout, stores the token without changing login
			// state or scheduling expiry.
			if(!tok.equals("") && this.activeTimeout != null){
				lastTokenTimeInMillis = Calendar.getInstance().getTimeInMillis();
				Calendar cal = Calendar.getInstance();
				// Example: activeTimeout 600 gives 600 * 1000L = 600000 ms after now; the L keeps
				// the product in long arithmetic.
				cal.setTimeInMillis(lastTokenTimeInMillis+(activeTimeout.intValue()*1000L));
				SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
				System.out.print("\n cas:"+sdf.format(cal.getTime())+"\n");
				
				// Only the switch to logged in shows the notification. A new token while already
				// logged in just reschedules, moving expiry to the new time.
				if(!userLogged) {
					userLogged = true;
					tokenLostFlag = false;;
					loggedNotify(2);
				}
				scheduleTimer();
			}
			
		} else {

			Log.v("LocalService Debug","Setting null token");
			
			// If already logged out, the only work left is cancelling the timer.
			if(userLogged) {
				userLogged = false;
				AppPreferences.setAllCachedDataCleared();
				loggedNotify(1);

				// Example: the caller runs setLogoutFlag(true) and then setToken(null), which
				// leaves tokenLostFlag false and resets logoutFlag; a timer expiry with no flag
				// set leaves tokenLostFlag true.
				if(!logoutFlag) {
					Log.v("LocalService Debug", "Token was unexpectedly lost");
					tokenLostFlag = true;
				} else {
					logoutFlag = false;
					tokenLostFlag = false;
				}				
			} 
			
			unscheduleTimer();			
		}
		
		
	}
	
	

	
	 public long getLastTokenTimeInMillis() {
		return lastTokenTimeInMillis;
	}
	public void setLastTokenTimeInMillis(long lastTokenTimeInMillis) {
		this.lastTokenTimeInMillis = lastTokenTimeInMillis;
	}

	//zobrazi oznameni odhlasen nebo prihlasen
	 public void loggedNotify(int notifId){
		    // 1 leaves the foreground state and removes its notification; 2 builds the
		    // notification and enters the foreground with id 2; other values do nothing.
		    if(notifId == 1) {//cancel loggedNotification
		    	stopForeground(true);
		    } else if(notifId == 2){//create loggedNotification
		    	
		        int icon = R.drawable.fio_ikona;
		        CharSequence contentText = getString(R.string.login_notification_message_logged);
		        CharSequence tickerText = getString(R.string.login_logged_notification_message);
		        
		        Intent notificationIntent = new Intent(this, TabsActivity.class);
		        notificationIntent.setAction(Intent.ACTION_MAIN);
		        // CLEAR_TOP with SINGLE_TOP brings an existing TabsActivity forward instead of
		        // stacking a new one.
		        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		        notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, 2);
		        long when = System.currentTimeMillis();
		        Notification notification = new Notification(icon, tickerText, when);
		        Context context = getApplicationContext();
		        CharSequence contentTitle = getString(R.string.login_notification_title);
		        notification.setLatestEventInfo(context, contentTitle, contentText, contentIntent);
		        startForeground(notifId, notification);

		    }
		}  

	private void scheduleTimer() {
		// Cancels any pending expiry first, so at most one expiry task is scheduled at a time.
		unscheduleTimer();
		
		timerTask=new TimerTask() {
	          @Override
	          public void run() {
	        	  	// Runs on the Timer thread, not the main thread. The expiry goes through
	        	  	// setToken's null branch: cache clear, notification and the lost-token flag.
	        	  	setToken(null);
	        	  	
	        	  	
	          }
		};
		// Example: a token set at time T with activeTimeout 300 expires at T + 300000 ms; delay is
		// that minus the current time.
		stopTimeInMillis = lastTokenTimeInMillis + (activeTimeout.intValue() * 1000L);
		long delay = stopTimeInMillis - Calendar.getInstance().getTimeInMillis();
		
		timer.schedule(timerTask, delay);
	}
	
	private void unscheduleTimer() {
		Log.v("LocalService Debug", "Unscheduling timer");
		if(timerTask != null) {
			// cancel() returns false when the task has already run or was already cancelled.
			if(timerTask.cancel()) {
				Log.v("LocalService Debug", "Timer unscheduled");
			} else {
				Log.v("LocalService Debug", "Timer NOT unscheduled");
			}
		}
		
	
		
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// The token is cleared directly instead of through setToken, so userLogged and the
		// notification state are left unchanged.
		token = null; 
	}

	public void setLogoutFlag(boolean willLogout) {
		logoutFlag = willLogout;
	}
	
	/**
	 * Stays true until resetTokenLostFlag runs or until the user next goes from logged out to
	 * logged in.
	 */
	public boolean wasTokenLost() {
		return tokenLostFlag;
	}
	
	public void resetTokenLostFlag() {
		tokenLostFlag = false;
	}
}
