package cz.nordevio.fio;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cz.nordevio.fio.api.AppData;
import cz.nordevio.fio.api.Elements;
import cz.nordevio.fio.api.GetOrderForm;
import cz.nordevio.fio.api.GetOrderVersion;
import cz.nordevio.fio.api.OrderInit;
import cz.nordevio.fio.entity.EditTextOrder;
import cz.nordevio.fio.orders.OrderDateListeners;
import cz.nordevio.fio.orders.OrderDirectElements;
import cz.nordevio.fio.orders.OrderElementsHelper;
import cz.nordevio.fio.orders.OrderPreferences;
import cz.nordevio.fio.settings.SettingsPreferences;
import cz.nordevio.fio.task.ApiTask;
import cz.nordevio.framework.activity.BaseDialogActivity;
import cz.nordevio.framework.exception.ApplicationException;
import cz.tordara.android.smartbroker.R;

import java.util.Date;
import java.util.LinkedHashMap;

import org.json.JSONException;

/**
 * Direct order form, opened from GetOrderActivity. Its fields come from the init-direct-order call
 * and are filled by {@link OrderDirectElements}. On click on confirmButton, ValidationActivity is
 * started with isDirect set. See {@link ValidationActivity}
 */
public class GetDirectOrderActivity extends BaseDialogActivity {

	private Button confirmButton;
	private Long id;
	private String market;
	private Intent intent;
	/**
	 * It is false for a full load from the server. It is true when updateLayout reruns the task
	 * only to recompute visibility from the values already held.
	 */
	private boolean redraw;
	/**
	 * This is set in doTask when init-direct-order fails, and it then skips the visibility step.
	 */
	private boolean error;
	private String ticker;
	private int direction;
	private TextView title;
	private boolean bccpPrefered;
	
	private LinkedHashMap<String, Elements> visibleElementsMap;
	
	private EditTextOrder validityFromEdit;
	
	/**
	 * It is static so ValidationActivity can set it through setExecuteOK before this activity
	 * resumes.
	 */
	private static boolean executeOK = false;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		View viewToLoad = LayoutInflater.from(this).inflate(
		R.layout.order_get_direct_order_security, null);
		setContentView(viewToLoad);

		redraw = false;

		initComponent();

		intent = getIntent();
		// GetOrderActivity passes the direction under "direction", not "smer".
		direction = intent.getIntExtra("direction", 0);
		// -1 is the id when the extra is missing.
		id = intent.getLongExtra("id", -1);
		market = intent.getStringExtra("market");

		// The preferred market setting must not be null. Only "BCCP" sets the flag passed to
		// init-direct-order.
		if (SettingsPreferences.getPreferedMarketForCzechSecurities(GetDirectOrderActivity.this).equals("BCCP"))
				{
					bccpPrefered = true;
				} else  {
					bccpPrefered = false;
				}

		// Edit texts of a previous form are cleared before this form registers its own.
		OrderElementsHelper.clearEdittextsMap();
		startTask(id, market, bccpPrefered, direction);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Set by ValidationActivity after the direct order was executed.
		if (executeOK){
			executeOK = false;
			finish();
		}
		
		// This is cleared on every resume; only updateLayout sets it again.
		redraw = false;
	}

	/**
	 * Bind component from layout and sets listeners
	 */
	private void initComponent()
	{
		title = (TextView) findViewById(R.id.order_dialog_security_ticker);
		
		confirmButton = (Button) findViewById(R.id.order_direct_confirm_button);
		// The button stays hidden until redrawLayout has filled the form.
		confirmButton.setVisibility(View.GONE);

		confirmButton.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View arg0)
			{
				// Only ticker, direction and isDirect travel in the intent.
				Intent i = new Intent(GetDirectOrderActivity.this,
				ValidationActivity.class);
				i.putExtra("ticker", ticker);
				i.putExtra("direction", direction);
				i.putExtra("isDirect", true);
				startActivity(i);

			}
		});
		
		// The date fields open the date dialog, which writes the picked date back through
		// OrderElementsHelper under the field's element id. "Valid to" cannot go below "valid
		// from".
		validityFromEdit = (EditTextOrder) findViewById(R.id.order_direct_validity_from_edit);
		// onlyDate is false only for the trade date-and-time field. Only "valid to" takes its
		// lower bound from "valid from".
		setDateListener(validityFromEdit, true, false);
		setDateListener((EditTextOrder) findViewById(R.id.order_direct_validity_to_edit), true, true);
		setDateListener((EditTextOrder) findViewById(R.id.order_direct_datum_vyporadani_edit), true, false);
		setDateListener((EditTextOrder) findViewById(R.id.order_direct_datum_obchodu_edit), true, false);
		setDateListener((EditTextOrder) findViewById(R.id.order_direct_datum_cas_obchodu_edit), false, false);
	}

	private void setDateListener(final EditTextOrder editText, final boolean onlyDate, final boolean fromValidityFrom)
	{
		editText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Date minDate = null;
				// There is no lower bound while "valid from" is hidden or holds no parsable date.
				if (fromValidityFrom && validityFromEdit.getVisibility() == View.VISIBLE) {
					minDate = getDate(validityFromEdit, true);
				}
				OrderDateListeners.showDateTimeDialog(GetDirectOrderActivity.this, editText.getElementId(),
						getDate(editText, onlyDate), onlyDate, minDate);
			}
		});
	}

	/**
	 * Reads the date shown in the field, or null when the field holds none.
	 */
	private Date getDate(EditTextOrder editText, boolean onlyDate)
	{
		try {
			if (onlyDate) {
				// Empty or unparsable text ends in ApplicationException and gives null.
				return Helper.getFioDate(Helper.getFioDateTimeFormat(editText.getText().toString(), true), true);
			}
			return Helper.getFioDate(Helper.getFioDateTimeFormat(editText.getText().toString()), false);
		} catch (ApplicationException e) {
			return null;
		}
	}

	/**
	 * It's initialize ApiTask, which has calling init-direct-order request.
	 * After success response is get call {@link GetDirectOrderActivity#redrawLayout()}
	 */
	private void startTask(final Long id, final String market,
	 final Boolean bcppPreffered, final int direction)
	{
		new ApiTask<OrderInit>(this, this)
		{

			@Override
			public OrderInit doTask() throws ApplicationException,
					JSONException
			{
				error = false;
				OrderInit orderInit = OrderInit.getInstance(AppData.appVersion, null);
				GetOrderVersion getOrderVersion = new GetOrderVersion(AppData.appVersion);
				// With redraw set, only visibility is recomputed from the values
				// OrderElementsHelper already holds.
				if (!redraw)
				{
					// Lists left from an earlier request are cleared before the new response fills
					// them.
					orderInit.clearAllLists();
					
					orderInit.sendRequest(OrderInit.ACTION_DIRECT, AppData.getToken(), market,
							direction, id, bcppPreffered);

					if (!AppData.isSuccess()) {
						error = true;
					} else {
						
						getOrderVersion.sendRequest(AppData.getToken(), GetOrderVersion.OrderType.DIRECT);
						// When the stored form id differs from the server's, the stored response
						// is cleared. This must happen before initGetOrderFormRequest reads it.
						if (!OrderPreferences.loadFormId(GetOrderForm.OrderType.DIRECT, GetDirectOrderActivity.this).equals(getOrderVersion.getFormId())) {
							OrderPreferences.clearResponse(GetOrderForm.OrderType.DIRECT, GetDirectOrderActivity.this);
						}

						// The order matters: the form request first, then the elements, then the
						// init values that fill them.
						OrderElementsHelper.initGetOrderFormRequest(GetOrderForm.OrderType.DIRECT, GetDirectOrderActivity.this);
						OrderElementsHelper.addElementsToMap(orderInit.getElements());
						OrderElementsHelper.setElementsInGetOrderForm(orderInit.getInitValuesList());
					}
				}

				if (!error)
				{
					// Visibility is recomputed on every successful run, including a redraw.
					visibleElementsMap = OrderElementsHelper
							.setComponentVisibilityForLayout();
					removeHideElements();
				}

				return orderInit;
			}

			@Override
			public synchronized void doAfterOkResponse(OrderInit orderInit)
			{
				// ticker was set by removeHideElements in doTask.
				title.setText(ticker + " - " + getDirection(direction));
				redrawLayout();

				Log.i("doAfterOk", "redraw complete");
			}

			@Override
			public void doAfterErrorResponse(OrderInit orderInit)
			{
				System.out.println("init-direct-order error");
			}

			@Override
			public String getProgressDialogMessage()
			{
				return getResources().getString(
						R.string.abt_sending_dialog_message);
			}
		};
	}

	/**
	 * Reads the ticker of the security from the visible elements and removes
	 * the symbol element, so it is not displayed in the layout.
	 */
	private void removeHideElements()
	{
		// The response must contain CENINA_SYMBOL, or get() returns null and this line throws.
		ticker = visibleElementsMap.get("CENINA_SYMBOL").getValue();
		visibleElementsMap.remove("CENINA_SYMBOL");
	}

	/**
	 * Stores the values entered in edit texts and starts the task again,
	 * which redraws the layout. Called by the spinners of {@link OrderDirectElements}.
	 */
	public void updateLayout()
	{
		Log.i("updateLayout()", "layout will be redrawed");
		LinkedHashMap<String, EditTextOrder> supportedEditTextMap = OrderElementsHelper.getEditTextMap();
		// The typed values are stored before the edit texts are cleared; in the other order they
		// would be lost.
		OrderElementsHelper.setElementsMapFromEditTexts(supportedEditTextMap);
		OrderElementsHelper.clearEdittextsMap();
		OrderElementsHelper.clearAlreadyDisplayedElements();
		redraw = true;
		startTask(id, market, bccpPrefered, direction);

	}

	/**
	 * Fills the form from the visible elements.
	 */
	public void redrawLayout()
	{
		OrderElementsHelper.printVisibleElements(visibleElementsMap);
		// This is cleared so setDirectOrderElements draws every visible element again.
		OrderElementsHelper.clearAlreadyDisplayedElements();
		OrderDirectElements.setDirectOrderElements(this, visibleElementsMap, intent.getStringExtra("price"));
		confirmButton.setVisibility(View.VISIBLE);
	}
	
	public static void  setExecuteOK(boolean executeOK) {
		GetDirectOrderActivity.executeOK = executeOK;
	}

	private String getDirection(int direction) {
		// -1 is a sale and 1 a purchase. The default 0, or any other value, leaves the direction
		// out of the title.
		if (direction == -1) {
			return "Prodej";
		} else if (direction == 1) {
			return "Nákup";
		}
		return "";
	}
}
