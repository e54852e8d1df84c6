package cz.nordevio.fio;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cz.nordevio.fio.api.AppData;
import cz.nordevio.fio.api.Elements;
import cz.nordevio.fio.api.GetOrderForm;
import cz.nordevio.fio.api.GetOrderVersion;
import cz.nordevio.fio.api.OrderInit;
import cz.nordevio.fio.entity.EditTextOrder;
import cz.nordevio.fio.orders.OrderElements;
import cz.nordevio.fio.orders.OrderElementsHelper;
import cz.nordevio.fio.orders.OrderPreferences;
import cz.nordevio.fio.settings.SettingsPreferences;
import cz.nordevio.fio.task.ApiTask;
import cz.nordevio.framework.activity.BaseDialogActivity;
import cz.nordevio.framework.exception.ApplicationException;
import cz.tordara.android.smartbroker.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.json.JSONException;

/**
 * Activity, which contains input elements from InitOrder call.
 * User able adapt this values for specify and send order.
 * On click on confirmButton, ValidationActivity is started
 * for preview the order create by this Activity. See {@link ValidationActivity}
 */
@SuppressWarnings("deprecation")
public class GetOrderActivity extends BaseDialogActivity {

	/**
	 * For handling click event
	 */
	private Button confirmButton, moreButton, directOrderButton;

	/**
	 * Main LinearLayout, where are all another components add
	 */
	private LinearLayout layout;
	private Long id;
	private String market;
	private Intent intent;
	private boolean redraw;
	private ArrayList<String> bankAccountsList;
	private int dialogNumber;
	private boolean error;
	private String ticker;
	private int direction;
	private TextView title;
	private boolean redrawComplete;
	private boolean bccpPrefered;
	
	private ArrayList<ArrayList<Pair<String, Object>>> orderParamsList;
	private LinkedHashMap<String, Elements> visibleElementsMap;
	
	/**
	 * Constants, which specify Id of Dialog
	 */
	private final int VALIDITY_TO_DATE_DIALOG_ID = 0;
	private final int VALIDITY_FROM_DATE_DIALOG_ID = 1;

	private int mYear;
	private int mMonth;
	private int mDay;
	
	private boolean moreOptions;
	{
		moreOptions = false;
	}
	
	private static boolean executeOK = false;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		View viewToLoad = LayoutInflater.from(this).inflate(
		R.layout.order_get_order_security, null);
		setContentView(viewToLoad);

		redraw = false;
		redrawComplete = false;

		initComponent();

		intent = getIntent();
		// A missing extra gives direction 0, which getDirection labels with an empty string. -1 is
		// a sale and 1 a purchase.
		direction = intent.getIntExtra("smer", 0);
		// A missing id extra becomes -1 and is still sent to init-order.
		id = intent.getLongExtra("id", -1);
		market = intent.getStringExtra("market");
		dialogNumber = 1;

		// The BCCP preference is read once here and passed to init-order, also on later redraws.
		if (SettingsPreferences.getPreferedMarketForCzechSecurities(GetOrderActivity.this).equals("BCCP"))
				{
					bccpPrefered = true;
				} else  {
					bccpPrefered = false;
				}


		// The edit text map lives in a static helper and can still hold entries from an earlier
		// order screen. It is emptied before the new form is built.
		OrderElementsHelper.clearEdittextsMap();
		startTask(id, market, bccpPrefered,AppData.getActualPortfolioId(), direction);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// executeOK is static, so another screen can raise it through setExecuteOK while this one
		// is paused. On return the flag is reset before finishing, so a later instance of this
		// activity is not closed as well.
		if (executeOK){
			executeOK = false;
			finish();
		}
		
		redraw = false;

		redrawComplete = false;

	}

	/**
	 * Bind component from layout and sets listeners
	 */
	private void initComponent()
	{
		layout = (LinearLayout) findViewById(R.id.order_buying_sec_elements);
		title = (TextView) findViewById(R.id.order_dialog_security_ticker);
		
		moreButton = (Button) findViewById(R.id.order_buying_more_button);
		moreButton.setText("Více...");
		moreButton.setVisibility(View.GONE);
		moreButton.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View arg0)
			{
				if (moreOptions)
				{
					moreOptions = false;
				} else
				{
					moreOptions = true;
				}
				// Values typed into the current edit texts are copied into the element map first.
				// Otherwise toggling more options would redraw the fields with their earlier
				// values.
				LinkedHashMap<String, EditTextOrder> orderParamsList = OrderElementsHelper.getEditTextMap();
				OrderElementsHelper.setElementsMapFromEditTexts(orderParamsList);
				
				redrawLayout();

			}
		});
		confirmButton = (Button) findViewById(R.id.order_sec_buying_button);
		confirmButton.setVisibility(View.GONE);

		confirmButton.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View arg0)
			{
				Intent i = new Intent(GetOrderActivity.this,
				ValidationActivity.class);
				i.putExtra("ticker", ticker);
				i.putExtra("direction", direction);
				i.putExtra("isDirect", false);
				startActivity(i);

			}
		});
		directOrderButton = (Button) findViewById(R.id.order_buying_direct_order_button);
		directOrderButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The helper state is shared across order screens. It is cleared so the direct
				// order screen starts from its own form.
				OrderElementsHelper.clearGetOrderForm();
				OrderElementsHelper.clearEdittextsMap();
				Intent i = new Intent(GetOrderActivity.this,
						GetDirectOrderActivity.class);
				i.putExtra("id", id);
				i.putExtra("market", market);
				i.putExtra("direction", direction);
				i.putExtra("price", intent.getStringExtra("price"));
				startActivity(i);
				// Finishing here means Back from the direct order screen does not return to this
				// form.
				finish();
			}
		});
	}

	/**
	 * It's initialize ApiTask, which has calling InitOrderRequest
	 * After success response is get call
	 * {@link GetOrderActivity#redrawLayout()}
	 * <p>
	 * InitOrder response is parsed into the visibleElementsMap, which is used
	 * in method {@link GetOrderActivity#redrawLayout()} for generate layout
	 *
	 * @param id
	 *            Id of the security
	 * @param market
	 *            Market of the security
	 * @param bcppPreffered
	 *            Whether BCCP is the preferred market for Czech securities
	 * @param actualPortfolioId
	 *            Id of the actual portfolio
	 * @param direction
	 *            Specify define direction - whether it's BUY or SELL
	 */
	private void startTask(final Long id, final String market,
	 final Boolean bcppPreffered, final Long actualPortfolioId, final int direction)
	{
		ApiTask<OrderInit> orderInitRequestTask = new ApiTask<OrderInit>(this,
				this)
		{

			@Override
			public OrderInit doTask() throws ApplicationException,
					JSONException
			{
				// The flag is reset on every run, so an error from an earlier run does not block
				// the visibility update.
				error = false;
				OrderInit orderInit = OrderInit.getInstance(AppData.appVersion, GetOrderActivity.this);
				GetOrderVersion getOrderVersion = new GetOrderVersion(AppData.appVersion);
				// With redraw set, the init-order call and form setup are skipped. Only visibility
				// is recomputed from the values OrderElementsHelper already holds, so edits
				// survive the rebuild.
				if (!redraw)
				{
					redraw = false;
					orderInit.clearAllLists();
					
					orderInit.sendRequest("init-order", AppData.getToken(), market,
							direction, id, bcppPreffered);

					if (!AppData.isSuccess()) {
						error = true;
					} else {
						
						getOrderVersion.sendRequest(AppData.getToken(), GetOrderVersion.OrderType.NORMAL);
						// The stored form response belongs to one form id. When the server reports
						// a different id, the cached response is cleared before the form is
						// initialised again.
						if (!OrderPreferences.loadFormId(GetOrderForm.OrderType.NORMAL, GetOrderActivity.this).equals(getOrderVersion.getFormId())) {
							OrderPreferences.clearResponse(GetOrderForm.OrderType.NORMAL, GetOrderActivity.this);
						}

						error = false;
						OrderElementsHelper.initGetOrderFormRequest(GetOrderForm.OrderType.NORMAL, GetOrderActivity.this);
						OrderElementsHelper.addElementsToMap(orderInit.getElements());
						OrderElementsHelper.setElementsInGetOrderForm(orderInit.getInitValuesList());
					}
				}

				// visibleElementsMap is rebuilt only without an error. After a failed init-order
				// the previous map, if any, stays in place.
				if (!error)
				{
					visibleElementsMap = OrderElementsHelper
							.setComponentVisibilityForLayout();
					removeHideElements();
				}

				return orderInit;
			}

			@Override
			public synchronized void doAfterOkResponse(OrderInit orderInit)
			{
				// ticker was set in doTask by removeHideElements, which runs before this callback.
				title.setText(ticker + " - " + getDirection(direction));
				if (orderInit.isDirectOrder()) {
					directOrderButton.setVisibility(View.VISIBLE);
				} else {
					directOrderButton.setVisibility(View.INVISIBLE);
				}
				redrawLayout();

				Log.i("doAfterOk", "redraw complete");
			}

			@Override
			public void doAfterErrorResponse(OrderInit orderInit)
			{
				System.out.println("init-order error");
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
		// The ticker is read before the symbol element is removed. It feeds the dialog title and
		// the ValidationActivity extra. A missing CENINA_SYMBOL entry makes get return null and
		// this line throw.
		ticker = visibleElementsMap.get("CENINA_SYMBOL").getValue();
		visibleElementsMap.remove("CENINA_SYMBOL");
	}

	/**
	 * Stores the values entered in edit texts and starts the task again,
	 * which redraws the layout.
	 */
	public void updateLayout()
	{
		SettingsPreferences.getPreferedMarketForCzechSecurities(GetOrderActivity.this).equals("BCCP");
		
		Log.i("updateLayout()", "layout will be redrawed");
		LinkedHashMap<String, EditTextOrder> supportedEditTextMap = OrderElementsHelper.getEditTextMap();
		OrderElementsHelper.setElementsMapFromEditTexts(supportedEditTextMap);
		OrderElementsHelper.clearEdittextsMap();
		OrderElementsHelper.clearAlreadyDisplayedElements();
		// This flag makes the next doTask reuse the stored elements instead of sending init-order
		// again.
		redraw = true;
		Long id = intent.getLongExtra("id", -1);
		String market = intent.getStringExtra("market");
		startTask(id, market, bccpPrefered, AppData.getActualPortfolioId(), direction);

	}

	/**
	 * Creates the layout from the visible elements. The bracket/easy click and
	 * other components are shown only when more options are enabled.
	 */
	public void redrawLayout()
	{
		OrderElementsHelper.printVisibleElements(visibleElementsMap);
		// The displayed-elements record is reset so each component builder below can place its
		// elements again.
		OrderElementsHelper.clearAlreadyDisplayedElements();
		View alwaysVisible = OrderElements.setAlwaysVisibleLayoutComponent(
				this,
				visibleElementsMap, intent.getStringExtra("price"));
		// Both optional components are built on every redraw, even when hidden. Toggling more
		// options then only decides which views are added.
		View bracketEasyClick = OrderElements.setBracketEasyClickComponent(
				this,
				visibleElementsMap);
		View otherComponent = OrderElements.setOtherComponentLayout(this,
				visibleElementsMap);

		// Old views are removed first; otherwise each redraw would append a second copy of the
		// form.
		layout.removeAllViews();

		layout.addView(alwaysVisible);
		confirmButton.setVisibility(View.VISIBLE);
		moreButton.setVisibility(View.VISIBLE);

		// The more button label follows the state: "Méně..." when the extra components are shown
		// and "Více..." when they are hidden.
		if (moreOptions)
		{
			layout.addView(bracketEasyClick);
			layout.addView(otherComponent);
			moreButton.setText("Méně...");
		} else
		{
			moreButton.setText("Více...");
		}

	}
	public static void  setExecuteOK(boolean executeOK) {
		GetOrderActivity.executeOK = executeOK;
	}

	private String getDirection(int direction) {
		// Only -1 and 1 have labels; any other value yields an empty suffix in the title.
		if (direction == -1) {
			return "Prodej";
		} else if (direction == 1) {
			return "Nákup";
		}
		// unknown direction has no label
		return "";
	}
}
