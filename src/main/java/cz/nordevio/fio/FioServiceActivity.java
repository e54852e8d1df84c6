/*
 * Builds the service form and, on creation, starts an ApiTask that reads the user's e-mail from
 * the server and puts it into the e-mail field. sendForm trims the three fields and checks
 * subject, text and then the e-mail address, showing a message for the first that fails; only when
 * all pass does a second ApiTask send them. The server's success flag from that task decides which
 * result message is shown.
 */
package cz.nordevio.fio;

import android.content.Intent;
import android.os.Bundle;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import cz.nordevio.fio.api.AppData;
import cz.nordevio.fio.api.FioService;
import cz.nordevio.fio.api.GetUserEmail;
import cz.nordevio.fio.task.ApiTask;
import cz.nordevio.framework.activity.BaseActivity;
import cz.nordevio.framework.exception.ApplicationException;
import cz.tordara.android.smartbroker.R;

import org.json.JSONException;

/**
 * Servis tab: sends a request or complaint (subject, text and a reply e-mail) to the broker. The
 * e-mail is pre-filled with the user's e-mail from the server.
 */
public class FioServiceActivity extends BaseActivity {
	
	private EditText subjectEdit;
	private EditText textEdit;
	private EditText emailEdit;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.ser_fio_ser);
		setTitle(R.string.fio_service);
		setTitleBarIcon(R.drawable.title_bar_icon_servis);
		
		subjectEdit = (EditText) findViewById(R.id.et0);
		textEdit = (EditText) findViewById(R.id.et1);
		emailEdit = (EditText) findViewById(R.id.et2);
		
		findViewById(R.id.button1).setOnClickListener(
			new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					sendForm();
				}
		});
		
		loadEmail();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is swallowed: handled stays true and nothing else runs, so the key never reaches
		// the base class.
		boolean handled = true;
		
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			break;
		
		case KeyEvent.KEYCODE_MENU:
			// Menu opens MenuActivity as a dialog activity with request code 0.
			Intent menuActivityIntent = new Intent(this, MenuActivity.class);
			startDialogActivityForResult(menuActivityIntent, 0);
			break;
			
		default:
			handled = super.onKeyDown(keyCode, event);
		}
		
		return handled;
	}
	
	private void loadEmail() {
		new ApiTask<GetUserEmail>(this, this.getParent()) {
			@Override
			public GetUserEmail doTask() throws ApplicationException, JSONException {
				GetUserEmail userEmail = new GetUserEmail(AppData.appVersion);
				userEmail.sendRequest(AppData.getToken());
				return userEmail;
			}

			@Override
			public void doAfterOkResponse(GetUserEmail userEmail) {
				// An e-mail typed in the meantime is kept.
				if (userEmail.isSuccess() && userEmail.getEmail() != null && emailEdit.getText().length() == 0) {
					emailEdit.setText(userEmail.getEmail());
				}
			}

			@Override
			public void doAfterErrorResponse(GetUserEmail userEmail) {
			}
		};
	}
	
	private void sendForm() {
		final String subject = subjectEdit.getText().toString().trim();
		final String text = textEdit.getText().toString().trim();
		final String email = emailEdit.getText().toString().trim();
		
		if (subject.equals("")) {
			showMsgDialog(R.string.fio_service, R.string.dialog_message_noSubject, this.getParent());
		} else if (text.equals("")) {
			showMsgDialog(R.string.fio_service, R.string.dialog_message_noText, this.getParent());
		} else if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
			showMsgDialog(R.string.fio_service, R.string.dialog_message_wrong_email, this.getParent());
		} else {
			new ApiTask<Boolean>(this, this.getParent()) {
				@Override
				public Boolean doTask() throws ApplicationException, JSONException {
					FioService fioService = new FioService(AppData.appVersion);
					fioService.sendRequest(AppData.getToken(), subject, text, email);
					// The task's result is only the server's success flag, which doAfterOkResponse
					// turns into a success or failure message.
					return fioService.isSuccess();
				}

				@Override
				public void doAfterOkResponse(Boolean response) {
					if ( response ) {
						// Only subject and text are cleared; the e-mail stays filled for the next
						// request.
						subjectEdit.setText("");
						textEdit.setText("");
						FioServiceActivity.this.showMsgDialog(R.string.fio_service, 
								R.string.dialog_message_successful, FioServiceActivity.this.getParent());
					} else {
						FioServiceActivity.this.showMsgDialog(R.string.fio_service, 
								R.string.dialog_message_unsuccessful, FioServiceActivity.this.getParent());
					}
				}

				@Override
				public String getProgressDialogMessage() {
					// Text of the progress dialog shown while the form is being sent.
					return FioServiceActivity.this.getResources().getString(R.string.abt_sending_dialog_message);
				}

				// Nothing is cleared here, so the form keeps its contents and can be sent again.
				@Override
				public void doAfterErrorResponse(Boolean errorResponse) {
				}
			};
		}
	}
}
