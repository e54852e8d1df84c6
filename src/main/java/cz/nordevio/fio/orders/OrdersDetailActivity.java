/*
 * Shows one order's details fetched from the API and lets the user cancel the order while its
 * state is "1". onCreate reads the extras passed by the order list, sets up the title-bar cancel
 * button and loads the details through startTask. Cancelling either sends the request at once or,
 * when a PIN is required, hands the order id to OrdersDetailValidationActivity. That activity
 * reports its result through setOrderSuccess into a static flag, which onResume reads to reload
 * the details and remove the cancel button.
 */
package cz.nordevio.fio.orders;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cz.nordevio.fio.Helper;
import cz.nordevio.fio.TabsActivity;
import cz.nordevio.fio.api.AppData;
import cz.nordevio.fio.api.CancelOrder;
import cz.nordevio.fio.api.DetailOrder;
import cz.nordevio.fio.api.ListOrders;
import cz.nordevio.fio.settings.UserPreferences;
import cz.nordevio.fio.task.ApiTask;
import cz.nordevio.framework.activity.BaseActivity;
import cz.nordevio.framework.activity.TabGroupActivity;
import cz.nordevio.framework.component.TitleBarButton;
import cz.nordevio.framework.exception.ApplicationException;
import cz.nordevio.framework.task.Task;
import cz.tordara.android.smartbroker.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * Aktivita pro detail pokynu.
 */
public class OrdersDetailActivity extends BaseActivity {

	/**
	 * Static so that OrdersDetailValidationActivity can set it through setOrderSuccess while this
	 * screen is in the background; onResume reads it and resets it to false.
	 */
	private static boolean wasCancelSuccessful = false;

	/** Tlacitko stornovani prikazu. */
	private TitleBarButton btn;

	/** Balicek predavany z predchozi aktivity. */
	private Bundle bundle;

	/**
	 * One cancel-request object per screen; doAfterTask reads its success flag and descriptions
	 * after sendRequest has run.
	 */
	CancelOrder co = new CancelOrder(AppData.appVersion);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_detail);
		setTitle(R.string.orders);
		setTitleBarIcon(R.drawable.title_bar_icon_pokyny);

		Intent i = getIntent();
		bundle = i.getExtras();

		// The listener given here does nothing; the real handler is set by the next statement.
		btn = new TitleBarButton(R.drawable.cancel,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
					}
				});
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DialogInterface.OnClickListener docl = new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
							case DialogInterface.BUTTON_POSITIVE:

								// Without a PIN the cancel request goes out with an empty string
								// and a null PIN; otherwise the PIN is collected on a separate
								// screen.
								if (!UserPreferences.isPinRequired(getApplicationContext())) {
									// storno pokynu bez zadani PINu
									new Task<Object>(OrdersDetailActivity.this, getParent()) {
										@Override
										public Object doTask() throws JSONException,
												ApplicationException {
											co.sendRequest(bundle.getLong("orderId"),
													AppData.getToken(), "", null);
											return null;
										}

										@Override
										public void doAfterTask(Object result) {
											if (!co.getSuccess()) {
												String desc = "";
												// On failure each server description is followed by
												// a blank line and a fixed closing sentence is
												// appended, e.g. descriptions A and B give
												// "A\n\nB\n\n" followed by that sentence.
												ArrayList<CancelOrder.Descriptions> descList = co.getDescriptionsList();
												for (CancelOrder.Descriptions d : descList) {
													desc += d.getDescription() + "\n\n";
												}
												desc += "Validace nebyla úspěšná, příkaz nelze provést.";
												wasCancelSuccessful = false;
												showMsgDialog("Validace příkazu",
														desc, OrdersDetailActivity.this.getParent());
											} else {
												wasCancelSuccessful = false;
												showMsgDialog("Úspěch",
														"Příkaz byl úspěšně proveden",
														TabGroupActivity.getContext(), true);
											}
										}

										@Override
										public String getProgressDialogMessage() {
											return getResources().getString(
													R.string.abt_sending_dialog_message);
										}

									};
								} else {
									// Only the order id is passed on; the validation screen sets
									// the static flag, and this screen picks it up in onResume
									// when it comes back to the front.
									Intent i = new Intent(v.getContext(),
											OrdersDetailValidationActivity.class);
									i.putExtra(OrdersDetailValidationActivity.ORDER_ID,
											bundle.getLong("orderId"));
									wasCancelSuccessful = false;
									startActivity(i);
								}
								break;
							case DialogInterface.BUTTON_NEGATIVE:
								break;
						}
					}
				};

				showYesNoDialog(getString(R.string.cancle_order_title),
						getString(R.string.cancle_order_message), docl);
			}
		});

		((TextView) findViewById(R.id.subtitle)).setText("Detail");
		// OrdersDetailListener stores state as a string, so the cancel button appears only for
		// orders whose state text is exactly "1".
		if (bundle.getString("state").equals("1")) {
			addButtonToTitleBar(btn, TITLE_BAR_SIDE_RIGHT);
		} else {
			removeButtonFromTitleBar(btn);
		}
		startTask();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Checked on every resume, not only on creation, so returning to this screen after logout
		// also calls Helper.resctictedAreaAccess.
		if (!AppData.isUserLogged()) {
			Helper.resctictedAreaAccess(this, TabsActivity.getContext());
		}

		if (wasCancelSuccessful) {
			wasCancelSuccessful = false;
			// Clears ListOrders.cached before reloading the detail and removing the cancel button,
			// since the cancelled order's data has changed.
			ListOrders.cached = false;
			startTask();
			removeButtonFromTitleBar(btn);
		}
	}

	/**
	 * Spusti task na ziskani dat za dane id pokynu.
	 */
	private void startTask() {
		new ApiTask<DetailOrder>(OrdersDetailActivity.this, getParent()) {

			@Override
			public DetailOrder doTask() throws ApplicationException, JSONException {
				DetailOrder detailOrder = new DetailOrder(AppData.appVersion);
				detailOrder.sendRequest(bundle.getLong("orderId"), AppData.getToken());
				return detailOrder;
			}

			@Override
			public String getProgressDialogMessage() {
				return getResources().getString(R.string.abt_sending_dialog_message);
			}

			@Override
			public void doAfterOkResponse(DetailOrder t) {
				// Rows are removed first because startTask runs again from onResume; without this
				// a reload would append a second copy of every row.
				ViewGroup list = (ViewGroup) findViewById(R.id.list);
				list.removeAllViews();
				LayoutInflater inflater = (LayoutInflater) OrdersDetailActivity.this
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				List<DetailOrder.Detail> details = t.getOrderDetailList();
				for (int i = 0; i < details.size(); i++) {
					View v = inflater.inflate(R.layout.order_detail_item, null);
					((TextView) v.findViewById(R.id.tv1)).setText(details.get(i).getLabel());

					// Type codes choose the formatting: 3 is a number, 4 a date with time, 6 a
					// date without time, and any other code shows the raw value text.
					switch (details.get(i).getType()) {
						// ciselna hodnota
						case 3:
							if (details.get(i).getValue() != null) {
								// The quantity row, labelled "Množství", is formatted without
								// rounding and other numbers through Helper.double2text; a null
								// value shows "-", and a non-numeric value makes
								// Double.parseDouble throw NumberFormatException.
								if (details.get(i).getLabel().equals("Množství")) {
									((TextView) v.findViewById(R.id.tv2)).setText(Helper
											.double2textWithoutRounding((Double.parseDouble(details
													.get(i).getValue()))));
								} else {
									((TextView) v.findViewById(R.id.tv2)).setText(Helper
											.double2text(Double.parseDouble(details.get(i).getValue())));
								}
							} else {
								((TextView) v.findViewById(R.id.tv2)).setText("-");
							}
							break;
						// datum s casem
						case 4:
							((TextView) v.findViewById(R.id.tv2)).setText(Helper
									.getFioWholeDateStringCZ((details.get(i).getValue())));
							break;
						// datum bez casu
						case 6:
							((TextView) v.findViewById(R.id.tv2)).setText(Helper
									.getFioDateNoTimeStringCZ((details.get(i).getValue())));
							break;
						default:
							((TextView) v.findViewById(R.id.tv2)).setText(details.get(i).getValue());
					}
					list.addView(v);
				}
			}

			@Override
			public void doAfterErrorResponse(DetailOrder t) {

			}
		};
	}

	/**
	 * Called by OrdersDetailValidationActivity after its cancel request; true makes the next
	 * onResume here reload the details.
	 */
	public static void setOrderSuccess(boolean val) {
		wasCancelSuccessful = val;
	}
}
