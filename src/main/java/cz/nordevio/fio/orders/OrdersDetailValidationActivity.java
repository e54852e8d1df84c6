/*
 * Collects the user's PIN and sends the cancel request for one order with it. The order id arrives
 * in the ORDER_ID extra, and a tap on the confirm button runs the request in a Task. The outcome
 * is shown in a dialog and also passed to OrdersDetailActivity.setOrderSuccess, which that screen
 * reads when it resumes.
 */
package cz.nordevio.fio.orders;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import cz.nordevio.fio.api.AppData;
import cz.nordevio.fio.api.CancelOrder;
import cz.nordevio.framework.activity.BaseActivity;
import cz.nordevio.framework.exception.ApplicationException;
import cz.nordevio.framework.task.Task;
import cz.tordara.android.smartbroker.R;

import org.json.JSONException;

/**
 * Aktivita pro zadani PINu pri stornu pokynu.
 */

public class OrdersDetailValidationActivity extends BaseActivity {

	/**
	 * Extra key shared with OrdersDetailActivity, which puts the order id under it.
	 */
	public final static String ORDER_ID = "ordId";

	private EditText pinText;

	private String pin;

	private long ordId;

	private CancelOrder coApi = new CancelOrder(AppData.appVersion);

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because Android rejects window features once content
		// has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		View viewToLoad = LayoutInflater.from(this).inflate(R.layout.cur_validation, null);
		setContentView(viewToLoad);

		// Defaults to -1 when the extra is missing, and that value is then sent as the order id
		// unchanged.
		ordId = getIntent().getLongExtra(ORDER_ID, -1);

		pinText = (EditText) findViewById(R.id.cur_validation_pin_edit);

		View v = findViewById(R.id.cur_validation_confirm_button);
		v.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Read when the button is tapped, so each confirm sends whatever is typed at that
				// moment, including an empty string.
				pin = pinText.getText().toString();

				new Task<Object>(OrdersDetailValidationActivity.this,
						OrdersDetailValidationActivity.this.getParent()) {

					@Override
					public Object doTask() throws ApplicationException, JSONException {
						coApi.sendRequest(ordId, AppData.getToken(), "", pin);
						return null;
					}

					@Override
					public void doAfterTask(Object result) {
						// On failure the descriptions are joined one per line and the flag is set
						// to false, so the detail screen does not reload.
						if (!coApi.getSuccess()) {
							String msg = "";
							for (CancelOrder.Descriptions d : coApi.getDescriptionsList()) {
								msg += d.getDescription() + "\n";
							}

							OrdersDetailActivity.setOrderSuccess(false);
							showMsgDialog("Neúspěch", msg + "\nPříkaz nebyl proveden", true);
						} else {
							OrdersDetailActivity.setOrderSuccess(true);
							showMsgDialog("Úspěch", "Příkaz byl úspěšně proveden", true);
						}
					}

					@Override
					public String getProgressDialogMessage() {
						return getString(R.string.loading);
					}
				};
			}
		});
	}
}
