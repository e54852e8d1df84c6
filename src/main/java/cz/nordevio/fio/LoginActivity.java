/*
 * Runs login as three chained API tasks: credential login, then user configuration, then the
 * portfolio id. Each task starts the next one only from its success callback, so a later step
 * never runs after an earlier one fails. Any failure shows AppData's error message and keeps the
 * dialog open. Credentials may be prefilled from a private SharedPreferences file, and after the
 * first step they are stored or erased according to the remember-me checkbox.
 */
package cz.nordevio.fio;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import cz.nordevio.fio.api.AppData;
import cz.nordevio.fio.api.Login;
import cz.nordevio.fio.api.UserConfig;
import cz.nordevio.fio.entity.PortfolioIdHolder;
import cz.nordevio.fio.settings.UserPreferences;
import cz.nordevio.fio.task.ApiTask;
import cz.nordevio.framework.activity.BaseDialogActivity;
import cz.nordevio.framework.exception.ApplicationException;
import cz.tordara.android.smartbroker.R;

import org.json.JSONException;

public class LoginActivity extends BaseDialogActivity {
	/**
	 * Name of the private SharedPreferences file; the two keys below hold the saved username and
	 * password.
	 */
	public static final String SP_CREDENTIALS = "credentials";
	public static final String SP_CREDENTIALS_KEY_USERNAME = "username";
	public static final String SP_CREDENTIALS_KEY_PASSWORD = "password";
	private TextView loginUserName;
	private TextView passwordUserName;
	private CheckBox rememberMeCheckbox;
	
	String mUser;
	String mPass;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);
        hideTitleBar(); 
        hideBaseLayout();
        
        setTitle(R.string.login_title);
        setTitleBarIcon(R.drawable.title_bar_icon_login);
        
        
        loginUserName = (TextView) findViewById(R.id.loginUserName);
        passwordUserName = (TextView) findViewById(R.id.loginPassword);
        rememberMeCheckbox = (CheckBox) findViewById(R.id.rememberMeCheckbox);
        
		SharedPreferences sp = getSharedPreferences(SP_CREDENTIALS, Context.MODE_PRIVATE);
		// Both keys must exist. A non-demo save writes an empty password, so then only the
		// username is filled and the box is checked.
		if (sp.contains(SP_CREDENTIALS_KEY_USERNAME) && sp.contains(SP_CREDENTIALS_KEY_PASSWORD)) {
			loginUserName.setText(sp.getString(SP_CREDENTIALS_KEY_USERNAME, ""));
			passwordUserName.setText(sp.getString(SP_CREDENTIALS_KEY_PASSWORD, ""));
			rememberMeCheckbox.setChecked(true);
		}
        
		
        Button buttonLoginOk = (Button) findViewById(R.id.loginButtonOk);
        buttonLoginOk.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				startLoginTask();					
			}
		});     

               
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

  private void startLoginTask(){

		new ApiTask<Login>(this, this){			

			@Override
			public Login doTask() throws JSONException, ApplicationException {
				
				// Kept in fields so the success callback saves the same values that were sent.
				LoginActivity.this.mUser = loginUserName.getText().toString();
				LoginActivity.this.mPass = passwordUserName.getText().toString();

				Login login = new Login(AppData.appVersion);				
				login.sendRequest(mUser, mPass, Helper.getIMEI(LoginActivity.this));
				
				return login;
			}

			@Override
			public void doAfterOkResponse(Login login) {
				
				// Unchecked, any earlier saved credentials are removed after this successful
				// login.
				if (rememberMeCheckbox.isChecked()) {
					// Only demo logins keep the password; other accounts are saved with the
					// username and an empty password.
					if (login.getDemo()){
					storeLoginNamePass(mUser,mPass);
					}
					else{
						storeLoginNamePass(mUser,"");
					}
					
				} else {
					eraseStoredLogin();
				}
				
				// Error type is reset to 0 before the configuration step starts.
				AppData.setErrorType(0);
				startLoginTask2();
			}
			@Override
			public void doAfterErrorResponse(Login result) {
				
				showMsgDialog(AppData.getErrorMessage());
			}
			
			@Override
			public String getProgressDialogMessage() {
				return getString(R.string.loading);
			}
			
		};
  }
  
  private void startLoginTask2(){
	  
	  new ApiTask<Boolean>(this, this){	  
		  
		  @Override
		  public Boolean doTask() throws JSONException, ApplicationException{
	  
	  		// Sends the user-settings request with the token read from AppData.getToken().
	  		getUserConfig();			
	  		
	  		return true;
		  }
	  
	  @Override
	  public void doAfterOkResponse(Boolean result) {
		  
		  startLoginTask3();
	  }

	  @Override
	  public void doAfterErrorResponse(Boolean loginSuccess) {
		  
		  showMsgDialog(AppData.getErrorMessage());
	  }
	  
	  @Override
	  public String getProgressDialogMessage() {
		  return getString(R.string.loading);
	  }
	  
	  };
  }
  
  private void startLoginTask3(){
	  
	  new ApiTask<Boolean>(this, this) {

		@Override
		public Boolean doTask() throws JSONException, ApplicationException {
			
			PortfolioIdHolder.loadPortfolioId();
	  			
			return true;
		}

		@Override
	    public void doAfterOkResponse(Boolean result) {
		    	// The dialog closes only after all three steps have succeeded; any failure keeps
		    	// it open and shows a message. The menu is refreshed here, on the UI thread, once the
		    	// user is logged in.
		    	MenuActivity.refreshMenu();
		    	finish();
	    }

		@Override
		public void doAfterErrorResponse(Boolean loginSuccess) {

			showMsgDialog(AppData.getErrorMessage());
		}
		
		@Override
		public String getProgressDialogMessage() {
			return getString(R.string.loading);
		}
		  
		};
  }
  
  /**
   * 
   * Get data from Get user settings request.
   * @throws JSONException
   * @throws ApplicationException
   */
  private void getUserConfig() throws ApplicationException, JSONException {
	  
	  UserConfig userConfig = new UserConfig(AppData.appVersion);
      userConfig.sendRequest(AppData.getToken());
      // Copies the server timeouts into AppData and the PIN and read-only settings into
      // UserPreferences for this context.
      AppData.setActiveTimeout(userConfig.getActiveTimeout());
      AppData.setInactiveTimeout(userConfig.getInactiveTimeout());
      
      UserPreferences.setPinRequired(this, userConfig.getPinRequired());
      UserPreferences.setReadOnly(this, userConfig.getReadOnly());
  }
 
  public void onStop() {
	  super.onStop();	  
	  
	  System.out.println("setShowing(false);");

	  // Restores the base layout that onCreate hid.
	  showBaseLayout();
  }
  
  /**
   * Store username and password
   */
	private void storeLoginNamePass(String name, String pass) {
		
		SharedPreferences.Editor editor = getSharedPreferences(SP_CREDENTIALS, Context.MODE_PRIVATE).edit();
		editor.putString(SP_CREDENTIALS_KEY_USERNAME, name);
		editor.putString(SP_CREDENTIALS_KEY_PASSWORD, pass);

		// commit() writes synchronously and returns a success flag, which is not checked here.
		editor.commit();
	}
	
	/**
	 * Erase stored username and password
	 */
	private void eraseStoredLogin() {
		System.out.println("erased");
		SharedPreferences.Editor editor = getSharedPreferences(SP_CREDENTIALS, Context.MODE_PRIVATE).edit();
		editor.remove(SP_CREDENTIALS_KEY_USERNAME);
		editor.remove(SP_CREDENTIALS_KEY_PASSWORD);
		
		editor.commit();
	}

}
