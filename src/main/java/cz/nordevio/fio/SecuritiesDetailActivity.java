/*
 * Shows the detail of one security picked by the id and market intent extras: it requests the
 * detail data, fills the text views, then requests a chart image and shows it. The detail callback
 * and onResume share the taskFinished and resumed flags, so the accelerometer listener is
 * registered only once data has arrived and while the activity is in front; onPause unregisters
 * it. Tapping the chart or turning the device past a threshold opens ChartActivity with values
 * saved from the detail. Buy and sell open GetOrderActivity; a click made without a token is
 * remembered and replayed or refused on the next resume. A title-bar star adds or removes the
 * security in OwnPortfolio.
 */
package cz.nordevio.fio;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cz.nordevio.fio.api.AppData;
import cz.nordevio.fio.api.DetailSecurity;
import cz.nordevio.fio.api.GetChart;
import cz.nordevio.fio.api.Request;
import cz.nordevio.fio.entity.OwnPortfolio;
import cz.nordevio.fio.settings.SettingsPreferences;
import cz.nordevio.fio.settings.UserPreferences;
import cz.nordevio.fio.task.ApiTask;
import cz.nordevio.framework.activity.BaseActivity;
import cz.nordevio.framework.activity.TabGroupActivity;
import cz.nordevio.framework.component.TitleBarButton;
import cz.nordevio.framework.exception.ApplicationException;
import cz.tordara.android.smartbroker.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;

/**
 * Activity with list of detail informations of securities
 */
public class SecuritiesDetailActivity extends BaseActivity implements SensorEventListener {

	/* GUI components */
	private TextView nameView;
	private TextView priceView;
	private TextView changeAbsoluteView;
	private TextView changePercentView;
	private TextView volumeInThView;
	private TextView dailyRangeView;
	private TextView annualRangeView;
	private TextView askView, bidView;
	private TextView peView;
	private TextView capitalizationView;
	private ImageView graph;

	private TitleBarButton marketsButton;
	private TitleBarButton ownSecurityButton;

	private Button buyButton;
	private Button sellButton;

	/**
	 * Price text passed to GetOrderActivity; it is set only when the detail returns a price,
	 * otherwise it stays null and both order buttons are disabled.
	 */
	private String price;

	/**
	 * Set by the detail callback; together with resumed it decides whether the accelerometer
	 * listener may be registered.
	 */
	private boolean taskFinished = false;

	/**
	 * True between onResume and onPause, so the detail callback registers the sensor only while
	 * the activity is in front.
	 */
	private boolean resumed = false;

	/**
	 * Cleared when the detail has no price; the click handlers then ignore clicks for the rest of
	 * this screen's life.
	 */
	private boolean buyButtonEnable = true;
	private boolean sellButtonEnable = true;
	
	/**
	 * Set when a buy or sell click found no token; onResume consumes and clears them.
	 */
	private  boolean buyButtonClicked=false,sellButtonClicked=false;
	
	/**
	 * Security id from the intent, -1 when the extra is missing; reused by the chart request.
	 */
	long id;
	
	/* Sensor resources */
	private SensorManager sensorManager;
	/**
	 * Static, so shared by all instances; onCreate clears it, so the device must first pass
	 * through the resting range before a turn opens the chart.
	 */
	private static boolean sensorReset = false;
	
	/**
	 * Saved by the detail callback for startChartActivity; if convertToString gives 1.5 and 2.3,
	 * the change reads "1.5  (2.3%)".
	 */
	String securityPrice, securityChange, securityName;
	String market;

	/*
	 * (non-Javadoc)
	 * 
	 * @see cz.nordevio.framework.activity.BaseActivity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.securities_detail);
		sensorReset=false;
		Intent i = getIntent();
		setTitle(i.getStringExtra("market"));
		setTitleBarIcon(R.drawable.title_bar_icon_trhy);

		// Must run before the button init calls below, which attach listeners to the buyButton and
		// sellButton looked up here.
		initComponent();

		initOwnSecurityButton(i.getLongExtra("id", -1), i.getStringExtra("title"));
		initBuyButton(i.getLongExtra("id", -1), i.getStringExtra("market"));
		initSellButton(i.getLongExtra("id", -1), i.getStringExtra("market"));
		
		id=i.getLongExtra("id", -1);
		market=i.getStringExtra("market");

		// Obtained before startTask so the detail callback can register the listener with it.
		sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE); // get
																					// access
																					// to
																					// sensor
																					// service

		startTask(i.getLongExtra("id", -1));
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see cz.nordevio.framework.activity.BaseActivity#onStart()
	 */
	@Override
	public void onStart() {
		super.onStart();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see cz.nordevio.framework.activity.BaseActivity#onResume()
	 */
	@Override
	public void onResume() {
		super.onResume();
		resumed = true;
		
		
		
	
		// Replays a buy click that was stopped for lack of a token; a read-only account gets a
		// message instead. The replayed click checks the token again and may set the flag once
		// more.
		if (buyButtonClicked) {
			if(UserPreferences.isReadOnly(this)==true){
				showMsgDialog("Upozornění", "Pro tento účet je nastaven přístup pouze pro čtení, nelze tedy podávat pokyny.", getParent());

			} else{
				buyButton.performClick();
			}
			buyButtonClicked=false;
	    }
	
		if (sellButtonClicked) {
			if(UserPreferences.isReadOnly(this)==true){
				showMsgDialog("Upozornění", "Pro tento účet je nastaven přístup pouze pro čtení, nelze tedy podávat pokyny.", getParent());

			} else{
				sellButton.performClick();
			}
			sellButtonClicked=false;
	    }
	

		// Covers a detail that finished while the activity was paused; if it finishes later, the
		// callback registers instead.
		if (taskFinished) {
			sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
					SensorManager.SENSOR_DELAY_NORMAL);
		}
	}

	/**
	 * Get detail informations of selected securities
	 */
	private void startTask(final Long id) {
		// doTask sends the detail request with the id, token and market; doAfterOkResponse fills
		// the screen. doAfterErrorResponse does nothing, so taskFinished stays false and neither
		// the sensor nor the chart request is started.
		new ApiTask<DetailSecurity>(this, getParent()) {

			@Override
			public DetailSecurity doTask() throws ApplicationException, JSONException {
				DetailSecurity detailSecurity = new DetailSecurity(AppData.appVersion);
				detailSecurity.sendRequest(id, AppData.getToken(), market);
				return detailSecurity;
			}

			@Override
			public String getProgressDialogMessage() {
				return getResources().getString(R.string.abt_sending_dialog_message);
			}

			@Override
			public void doAfterOkResponse(DetailSecurity detailSecurity) {
				// Marked before registering so that an onResume coming later also registers the
				// listener.
				taskFinished = true;

				/* Set sensor type - accelerometer */
				if (resumed) {
					sensorManager.registerListener(SecuritiesDetailActivity.this,
							sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
				}

				ArrayList<DetailSecurity.AdditionalParameters> additionalParamsList = detailSecurity.getAdditionalParamsList();
				String ticker = null;

				/* Set ticker from dynamic list */
				for (int i = 0; i < additionalParamsList.size(); i++) {
					if (additionalParamsList.get(i).getLabel().equals("Ticker")) {
						ticker = additionalParamsList.get(i).getValue();
					}
				}

				securityChange= Request.convertToString(detailSecurity.getAbsoluteChange())+"  "+"("+Request.convertToString(detailSecurity.getPercentageChange())+"%)";
			 	securityName= detailSecurity.getSecurityName()+" ("+ticker+")";	
			 	securityPrice=Request.convertToString(detailSecurity.getSecurityPrice());
			 
				/* Set colors and output values */
				nameView.setText(detailSecurity.getSecurityName() + " (" + ticker + ")");
				priceView.setText(Request.convertToString(detailSecurity.getSecurityPrice()));
				
				// A missing price disables both order buttons; nothing later in this class turns
				// them back on.
				if(Request.convertToString(detailSecurity.getSecurityPrice())==null){
					buyButtonEnable=false;
					sellButtonEnable=false;
				} else{
					price=Request.convertToString(detailSecurity.getSecurityPrice());
				}

				changeAbsoluteView.setText(Request.convertToString(detailSecurity.getAbsoluteChange()));
				setChangePriceColor(detailSecurity.getAbsoluteChange(), changeAbsoluteView);

				// Concatenating a null from convertToString yields "% null", which the contains
				// check turns into "-".
				String text="% "+ Request.convertToString(detailSecurity.getPercentageChange());
				if(text.contains("null")){
					text="-";
				}
				changePercentView.setText(text);
				setChangePriceColor(detailSecurity.getPercentageChange(), changePercentView);

				text=  Request.convertToString(detailSecurity.getVolumeInTh());
				
				// A null result or text containing "null" shows "-"; otherwise a value such as 250
				// becomes "250 tis.".
				if(text==null){
					text="-";
				}
				else if(text.contains("null")){
					text="-";
				} else {
					text=Request.convertToString(detailSecurity.getVolumeInTh())+" tis.";	
				}
					
				volumeInThView.setText(text);

				String rangeMin, rangeMax;

				rangeMin = Request.convertToString(detailSecurity.getDailyRangeMin());
				rangeMax = Request.convertToString(detailSecurity.getDailyRangeMax());

				if (rangeMin == null)
					rangeMin = "-";
				if (rangeMax == null)
					rangeMax = "-";

				dailyRangeView.setText(rangeMin + " / " + rangeMax);

				// A missing capitalisation, and below a missing P/E, shows "-".
				text = Request.convertToString(detailSecurity.getCapitalizationInMil());
				if(text==null){
					text="-";
				} 
				capitalizationView.setText(text);
				
				if(Request.convertToString(detailSecurity.getPe())==null){
					
				}
				text = Request.convertToString(detailSecurity.getPe());
				if(text==null){
					text="-";
				} 
				peView.setText(text);
				
				dailyRangeView.setText(Request.convertToString(detailSecurity.getDailyRangeMin()) + " / "
						+ Request.convertToString(detailSecurity.getDailyRangeMax()));
				// If either end is null the concatenation contains "null", so a range such as "10
				// / null" shows as a single "-".
				text=Request.convertToString(detailSecurity.getAnnualRangeMin()) + " / "
						+ Request.convertToString(detailSecurity.getAnnualRangeMax());

				if(text.contains("null")){
					text="-";
				}
				annualRangeView.setText(text);
		
				String ask,askSize,bid,bidSize;
				ask=Request.convertToString(detailSecurity.getAsk());
				askSize=Request.convertToStringWithoutRounding(detailSecurity.getAskSize());
				
				// Both null and the text "null" count as missing; ask 12.5 with size 100 shows
				// "12.5 / 100 Ks", a missing ask "- / 100 Ks".
				if(ask==null)
					ask="-";
				else{
					if(ask.equals("null"))
						ask="-";
				}
				
				if(askSize==null)
					askSize="-";
				
				text=ask+" / "+askSize+" Ks";
				askView.setText(text);

				// Same rules as the ask line, applied to the bid side.
				bid=Request.convertToString(detailSecurity.getBid());
				bidSize=Request.convertToStringWithoutRounding(detailSecurity.getBidSize());
				if(bid==null)
					bid="-";
				else{
					if(bid.equals("null"))
						bid="-";
				}
				
				if(bidSize==null)
					bidSize="-";
				
				text=bid+" / "+bidSize+" Ks";
				bidView.setText(text);
				

				/* Event for opening new activity on click on image */
				graph.setOnClickListener(new View.OnClickListener() {
					public void onClick(View arg0) {
						startChartActivity();
					}
				});
				// The chart request starts only after a successful detail, so the two requests run
				// one after the other.
				startGraphTask();

			}

			@Override
			public void doAfterErrorResponse(DetailSecurity result) {

			}
		};
	}

	/**
	 * Called from the chart tap and from onSensorChanged, both enabled by the detail callback,
	 * which also saves securityName, securityPrice and securityChange. Opens ChartActivity as a
	 * dialog with those values and the same id and market.
	 */
	private void startChartActivity() {
		Intent i = getIntent();
		Intent activity = new Intent(SecuritiesDetailActivity.this, ChartActivity.class);
		activity.putExtra("id", i.getLongExtra("id", -1));
		activity.putExtra("market", market);
		activity.putExtra("name", securityName);
		activity.putExtra("price", securityPrice);
		activity.putExtra("change", securityChange);
		startDialogActivity(activity);

	}


	public void startGraphTask() {
		new ApiTask<GetChart>(this, getParent()) {

			@Override

			public GetChart doTask() throws ApplicationException, JSONException {
				GetChart getChart = new GetChart(AppData.appVersion);
				// The period comes from the user's settings; the request asks for a 300 by 200
				// image for this id and market.
				String graphPeriod = SettingsPreferences.getDefaultLengthForGraphCP(SecuritiesDetailActivity.this);
			
				getChart.sendRequest(AppData.getToken(), graphPeriod, 300, 200, false, false, id,
						market, false, false, false);
				return getChart;
			}

			@Override

			public void doAfterOkResponse(GetChart getChart) {
			
				// The chart arrives as Base64 text, decoded to bytes and then to a Bitmap for the
				// image view.
				String value=getChart.getChart();
				byte[] imgBytes;

				 imgBytes=Base64.decode(value, Base64.DEFAULT);
			
				Bitmap bmp;
				bmp = BitmapFactory.decodeByteArray(imgBytes, 0,
						imgBytes.length);
			
				graph.setImageBitmap(bmp);
			
				System.out.println("bitmap set");

			}

			@Override

			public void doAfterErrorResponse(GetChart arg) {
				
			}

			@Override

			public String getProgressDialogMessage() {

				return getResources().getString(
						R.string.abt_sending_dialog_message);

			}

		};
		
	}


	/*
	 * (non-Javadoc)
	 * 
	 * @see cz.nordevio.framework.activity.BaseActivity#onPause()
	 */
	@Override
	public void onPause() {
		super.onPause();
		resumed = false;

		// Stops accelerometer updates while not in front; onResume or the detail callback
		// registers again.
		sensorManager.unregisterListener(this);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see cz.nordevio.framework.activity.BaseActivity#onStop()
	 */
	@Override
	public void onStop() {
		super.onStop();
	}

	/**
	 * Initialize GUI components
	 */
	private void initComponent() {
		nameView = (TextView) findViewById(R.id.market_security_name);
		priceView = (TextView) findViewById(R.id.market_security_actual_price);
		changeAbsoluteView = (TextView) findViewById(R.id.market_security_actual_change);
		changePercentView = (TextView) findViewById(R.id.market_security_actual_change_per);
		volumeInThView = (TextView) findViewById(R.id.market_security_volume_in_th);
		dailyRangeView = (TextView) findViewById(R.id.market_security_daily_range);
		annualRangeView = (TextView) findViewById(R.id.market_security_annual_range);
		askView = (TextView) findViewById(R.id.market_security_actual_ask);
		bidView = (TextView) findViewById(R.id.market_security_actual_bid);
		peView = (TextView) findViewById(R.id.market_security_p_e);
		capitalizationView = (TextView) findViewById(R.id.market_security_capitalization);
		graph = (ImageView) findViewById(R.id.graph);
		buyButton = (Button) findViewById(R.id.markets_buy_button);
		sellButton = (Button) findViewById(R.id.markets_sell_button);

	}

	/**
	 * Set color of text view depends on price change value (red for negative values, black
	 * for zero, green for positive values).
	 * 
	 * @param priceChange
	 *            - Double value of price change
	 * @param view
	 *            - TextView that will be set
	 */
	private void setChangePriceColor(Double priceChange, TextView view) {
		// Null leaves the current colour; for example -0.5 turns red, 0.0 black and 0.3 green.
		if (priceChange != null) {
			if (priceChange < 0.0)
				view.setTextColor(getResources().getColor(R.color.Red));
			else if (priceChange > 0.0)
				view.setTextColor(getResources().getColor(R.color.Green));
			else
				view.setTextColor(getResources().getColor(R.color.Black));
		}
	}

	/**
	 * Find out if selected securities is in own portfolio or not
	 * 
	 * @param id
	 *            - id of selected securities
	 * @return boolean value about membership of selected securities in own portfolio
	 */
	private boolean isInOwnPortfolio(Long id) {
		// Scans the map's values, not its keys, for the id; a match anywhere means membership.
		HashMap<String, Long> ownPortfolio = OwnPortfolio.getOwnPortfolio(this);

		for (Long value : ownPortfolio.values())
			if (id.equals(value))
				return true;
		return false;
	}

	/**
	 * Initialize button for adding or removing securities from own portfolio
	 * 
	 * @param id
	 *            - id of selected securities
	 * @param securityName
	 *            - name of selected securities
	 */
	private void initOwnSecurityButton(final Long id, final String securityName) {
		// The click handler re-checks stored membership each time, so the toggle follows the saved
		// portfolio rather than the icon shown.
		ownSecurityButton = new TitleBarButton(R.drawable.star_grey, new View.OnClickListener() {
			public void onClick(View v) {
				if (isInOwnPortfolio(id)) {
					OwnPortfolio.removeFromOwnPortfolio(SecuritiesDetailActivity.this, id, securityName);
					setOwnPortfolioButton(false);
				} else {
					OwnPortfolio.addToOwnPortfolio(SecuritiesDetailActivity.this, id, securityName);
					setOwnPortfolioButton(true);
				}
			}
		});

		// Sets the starting icon before the button is added to the title bar.
		if (isInOwnPortfolio(id)) {
			setOwnPortfolioButton(true);
		} else {
			setOwnPortfolioButton(false);
		}
		addButtonToTitleBar(ownSecurityButton, TITLE_BAR_SIDE_RIGHT);

	}

	/**
	 * Set button according to the actual membership in the own portfolio
	 * 
	 * @param marketSecuritiesIsInOwnPortfolio
	 *            - boolean value about membership of market securities in own portfolio
	 */
	private void setOwnPortfolioButton(boolean marketSecuritiesIsInOwnPortfolio) {
		// Each branch redraws the title bar so the new icon becomes visible.
		if (marketSecuritiesIsInOwnPortfolio) {
			ownSecurityButton.setIcon(R.drawable.star_active);
			redrawTitleBarButtons();
		} else {
			ownSecurityButton.setIcon(R.drawable.star_grey);
			redrawTitleBarButtons();
		}
	}

	/**
	 * Initialize button for opening GetOrder activity to buy security.
	 * 
	 * @param id
	 *            - id of selected securities
	 * @param market
	 *            - market of security as String value for using in API Request
	 */
	private void initBuyButton(final Long id, final String market) {
		buyButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Does nothing once the detail reported no price.
				if(buyButtonEnable){	
					// Without a token, hands off to Helper.resctictedAreaAccess and marks the
					// click so onResume can repeat or refuse it.
					if (AppData.getToken() == null) {

						Helper.resctictedAreaAccess(SecuritiesDetailActivity.this, TabGroupActivity.getContext());
						buyButtonClicked=true;
				    }
					else{
						Intent i = new Intent(SecuritiesDetailActivity.this, GetOrderActivity.class);
						i.putExtra("id", id);
						i.putExtra("market", market);
						i.putExtra("price", price);
						// 1 = buy
						i.putExtra("smer", 1);
						startDialogActivity(i);
					}
				}
			}
		});
	}

	/**
	 * Initialize button for opening GetOrder activity to sell security.
	 * 
	 * @param id
	 *            - id of selected securities
	 * @param market
	 *            - market of security as String value for using in API Request
	 */
	private void initSellButton(final Long id, final String market) {
		sellButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Same flow as buy, with smer -1 and sellButtonClicked.
				if(sellButtonEnable){	
					if (AppData.getToken() == null) {

						Helper.resctictedAreaAccess(SecuritiesDetailActivity.this, TabGroupActivity.getContext());
						sellButtonClicked=true;
				    }
					else{
						Intent i = new Intent(SecuritiesDetailActivity.this, GetOrderActivity.class);
						i.putExtra("id", id);
						i.putExtra("market", market);
						i.putExtra("price", price);
						// -1 = sell
						i.putExtra("smer", -1);
						startDialogActivity(i);
					}
				}
			}
		});
	}

	/**
	 * Accuracy changes are ignored.
	 */
	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}

	/**
	 * Opens the chart on a transition of the X axis, not on every sample, by arming sensorReset on
	 * one side of the threshold and firing on the other.
	 */
	public void onSensorChanged(SensorEvent event) {
		if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
			// On tablets the chart opens when |X| drops below 4 after being 4 or more; on phones
			// when |X| rises above 6 after being 6 or less. A phone held upright reads X near 0,
			// which arms sensorReset; turned sideways X nears 9.8, so the chart opens once and
			// stays disarmed until X falls back to 6 or less.
			if (Helper.isTablet(getWindowManager().getDefaultDisplay())) {
				if (Math.abs(event.values[SensorManager.DATA_X]) < 4) {
					if (sensorReset) {
						sensorReset = false;
						startChartActivity();
					}
				} else {
					sensorReset = true;
				}
			} else {
				if (Math.abs(event.values[SensorManager.DATA_X]) > 6) {
					if (sensorReset) {
						sensorReset = false;
						startChartActivity();
					}
				} else {
					sensorReset = true;
				}
			}
		}
	}

	/**
	 * The menu key opens MenuActivity as a dialog for result with request code 0 and is consumed;
	 * any other key goes to BaseActivity.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// menu button
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			Intent i = new Intent(this, MenuActivity.class);
			startDialogActivityForResult(i, 0);
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}

	}
}
