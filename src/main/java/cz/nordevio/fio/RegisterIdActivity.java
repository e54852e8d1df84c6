/*
 * Registers the device: the user enters a login and an optional memo, and an ApiTask sends them
 * with the device IMEI and the app token, then shows a success or error dialog.
 */
package cz.nordevio.fio;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import cz.nordevio.fio.api.AddDeviceId;
import cz.nordevio.fio.api.AppData;
import cz.nordevio.fio.task.ApiTask;
import cz.nordevio.framework.activity.BaseActivity;
import cz.nordevio.framework.exception.ApplicationException;
import cz.tordara.android.smartbroker.R;

import org.json.JSONException;

public class RegisterIdActivity extends BaseActivity {
	
	private EditText login;
	private EditText memoEdit;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.reg_main);
		
		setTitleBarIcon(R.drawable.icon_id_registrationg);
		setTitle("Reg. zařízení");
		
		login = (EditText) findViewById(R.id.reg_login);
		memoEdit = (EditText) findViewById(R.id.reg_memo);
		
		findViewById(R.id.reg_register).setOnClickListener(
			new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					sendForm();
				}
		});
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// BACK is consumed and does nothing. MENU opens MenuActivity as a dialog for a result.
		// Other keys go to the superclass.
		boolean handled = true;
		
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			break;
		
		case KeyEvent.KEYCODE_MENU:
			Intent menuActivityIntent = new Intent(this, MenuActivity.class);
			startDialogActivityForResult(menuActivityIntent, 0);
			break;
			
		default:
			handled = super.onKeyDown(keyCode, event);
		}
		
		return handled;
	}
	
	private void sendForm() {
		// A login that is empty after trimming shows a dialog, and no request is made.
		if ( login.getText().toString().trim().equals("") ) {
			Log.v("RegisterId Debug", "Neproslo by to");			
			this.showMsgDialog(R.string.abt_nologin_dialog_title, R.string.abt_nologin_dialog_message, 
					this.getParent());
		} else {
			Log.v("RegisterId Debug", "Proslo by to");
			
			// Through the ApiTask hooks, doTask's Boolean reaches doAfterOkResponse, and
			// getProgressDialogMessage supplies the text of the progress dialog.
			new ApiTask<Boolean>(this, this.getParent()) {
				@Override
				public Boolean doTask() throws ApplicationException, JSONException {
					String IMEI = Helper.getIMEI(RegisterIdActivity.this);
					String username = login.getText().toString().trim();
					String memo = memoEdit.getText().toString().trim();
					// An empty memo is sent as null rather than as an empty string.
					if ( memo.equals("") ) memo = null;
					 
					AddDeviceId x = new AddDeviceId();
					x.sendRequest(username, IMEI, memo, AppData.getToken());
					
					// A false result from the server shows the same error dialog as
					// doAfterErrorResponse.
					return x.isSuccess();
				}

				@Override
				public void doAfterOkResponse(Boolean response) {
					if ( response ) {
						RegisterIdActivity.this.showMsgDialog(R.string.abt_success_dialog_title, 
								R.string.abt_success_dialog_message, RegisterIdActivity.this.getParent());
					} else {
						RegisterIdActivity.this.showMsgDialog(R.string.abt_error_dialog_title, 
								R.string.abt_error_dialog_message, RegisterIdActivity.this.getParent());
					}
					
				}

				@Override
				public String getProgressDialogMessage() {
					return RegisterIdActivity.this.getResources().getString(R.string.abt_sending_dialog_message);
				}

				@Override
				public void doAfterErrorResponse(Boolean errorResponse) {
					RegisterIdActivity.this.showMsgDialog(R.string.abt_error_dialog_title, 
							R.string.abt_error_dialog_message, RegisterIdActivity.this.getParent());
				}
			};
		}
	}
}
