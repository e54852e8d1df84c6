/*
 * Shows a chart image for one security in landscape, with its name, market, price and change
 * passed in the intent. The image size comes from measuring the image view at the first window
 * focus after each resume. That step also picks the switcher position that matches the stored time
 * span and starts the fetch. The fetched Base64 chart is decoded into a bitmap. The static time
 * span and graph options carry over to later instances. Once a result or error arrives, tilting
 * the device, as read from the accelerometer, closes the activity.
 */
package cz.nordevio.fio;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cz.nordevio.fio.api.AppData;
import cz.nordevio.fio.api.GetChart;
import cz.nordevio.fio.settings.SettingsPreferences;
import cz.nordevio.fio.task.ApiTask;
import cz.nordevio.framework.activity.BaseDialogActivity;
import cz.nordevio.framework.exception.ApplicationException;
import cz.tordara.android.smartbroker.R;

import org.json.JSONException;

public class ChartActivity extends BaseDialogActivity implements SensorEventListener {

	TextView text1;
	private boolean taskFinished = false;
	/**
	 * Static and reset in onCreate; it becomes true once a reading falls in the keep-open range,
	 * and a tilt closes the activity only after that.
	 */
	private static boolean sensorReset = false;
	private SensorManager sensorManager;
	TextView tv1, tv2, tv3, tv4, tv5, tv6, tv7;
	View but1, but2, but3, but4, but5, but6, but7;
	TextView price, marketText, change, title;
	RelativeLayout rl1;
	Button settings;
	/**
	 * Static so the last chosen span carries over to later instances; read from settings only
	 * while still null.
	 */
	private static String timeSpan = null;
	String[] arr;
	/**
	 * Set in onResume and cleared on first use, so only the first focus change after a resume
	 * measures the view and starts a fetch.
	 */
	boolean enableOnWindowFocusChanged = false;
	/**
	 * -1 until measured in onWindowFocusChanged; sent as the requested image size.
	 */
	int graphWidth = -1, graphHeight = -1;
	EditText et0, et1, et2;
	ImageView imageView1;
	Bundle bundle;
	/**
	 * Static options set through useDefaultGraph and showVolume; read when the request is built
	 * and passed to the settings dialog.
	 */
	private static boolean useDefaultGraph = true;
	private static boolean showVolume = false;
	String market;
	long securityId;

	public static void useDefaultGraph(boolean val) {
		Log.v("Chart Debug", "UseDefaultGraph = " + val);
		useDefaultGraph = val;
	}

	public static void showVolume(boolean val) {
		Log.v("Chart Debug", "ShowVolume = " + val);
		showVolume = val;
	}

	public void onResume() {
		super.onResume();
		// API level 8 and below get fixed landscape; newer levels allow either landscape direction
		// from the sensor.
		if (Build.VERSION.SDK_INT <= 8) {
			Log.v("Chart Debug", "SDK is Froyo");
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else {
			Log.v("Chart Debug", "SDK is greater than Froyo");
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		}
		// Cleared so accelerometer events are ignored until the next fetch ends.
		taskFinished = false;
		sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
				SensorManager.SENSOR_DELAY_NORMAL);
		enableOnWindowFocusChanged = true;
		initSwitcher();

	}

	public void onPause() {
		super.onPause();
		sensorManager.unregisterListener(this);
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mar_chart);
		setTitle(R.string.fio_service);
		setTitleBarIcon(R.drawable.title_bar_icon_servis);
		findViews();

		sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		sensorReset = false;

		/* Setting default time span */
		if (timeSpan == null) {
			Log.v("Chart Debug", "Setting time span to preffered market");
			timeSpan = SettingsPreferences.getDefaultLengthForGraphCP(this);
		}

		/* Get data from intent */
		Intent i = getIntent();
		// Falls back to -1 when the "id" extra is absent.
		securityId = i.getLongExtra("id", -1);
		market = i.getStringExtra("market");

		title.setText(i.getStringExtra("name"));
		marketText.setText(i.getStringExtra("market"));
		price.setText(i.getStringExtra("price"));
		change.setText(i.getStringExtra("change"));

		// Requires a non-empty "change" extra; a leading minus colors it red (0xffCC0000),
		// anything else green (0xff52A03F).
		if (i.getStringExtra("change").substring(0, 1).equals("-"))
			change.setTextColor(0xffCC0000);
		else
			change.setTextColor(0xff52A03F);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// View sizes are only known after layout, so the chart is measured and requested here
		// rather than in onCreate.
		if (enableOnWindowFocusChanged) {
			enableOnWindowFocusChanged = false;
			System.out.println("onWindowFocusChanged");
			graphWidth = imageView1.getWidth();
			graphHeight = imageView1.getHeight();
			System.out.println(graphWidth);
			System.out.println(graphHeight);

			arr = getResources().getStringArray(R.array.settings_develop_graph_values);

			// Keeps the last index whose value equals timeSpan; switched takes a 1-based position,
			// so a match at arr[2] becomes switched(3).
			int index = -1, i;
			for (i = 0; i < arr.length; i++) {
				if (arr[i].equals(timeSpan)) {
					index = i;
				}
			}

			this.switched(index + 1);
		}
	}

	void setItemInSwitcherInvisible() {
		tv1.setVisibility(View.INVISIBLE);
		tv2.setVisibility(View.INVISIBLE);
		tv3.setVisibility(View.INVISIBLE);
		tv4.setVisibility(View.INVISIBLE);
		tv5.setVisibility(View.INVISIBLE);
		tv6.setVisibility(View.INVISIBLE);
		tv7.setVisibility(View.INVISIBLE);
	}

	void initSwitcher() {
		tv1 = (TextView) findViewById(R.id.tv1);
		tv2 = (TextView) findViewById(R.id.tv2);
		tv3 = (TextView) findViewById(R.id.tv3);
		tv4 = (TextView) findViewById(R.id.tv4);
		tv5 = (TextView) findViewById(R.id.tv5);
		tv6 = (TextView) findViewById(R.id.tv6);
		tv7 = (TextView) findViewById(R.id.tv7);

		but1 = findViewById(R.id.but1);
		but2 = findViewById(R.id.but2);
		but3 = findViewById(R.id.but3);
		but4 = findViewById(R.id.but4);
		but5 = findViewById(R.id.but5);
		but6 = findViewById(R.id.but6);
		but7 = findViewById(R.id.but7);

		// Buttons one to three also set timeSpan, but switched overwrites it from arr at the same
		// position anyway.
		but1.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				timeSpan = "D1";
				switched(1);
				return false;
			}
		});

		but2.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				timeSpan = "D5";
				switched(2);
				return false;
			}
		});

		but3.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				timeSpan = "D10";
				switched(3);
				return false;
			}
		});

		but4.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switched(4);
				return false;
			}
		});

		but5.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switched(5);
				return false;
			}
		});

		but6.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switched(6);
				return false;
			}
		});

		but7.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switched(7);
				return false;
			}
		});
	}

	/**
	 * Hides all seven markers, takes timeSpan from arr at the 1-based position i, starts a fetch
	 * and shows marker i. It needs arr loaded by onWindowFocusChanged and i between 1 and
	 * arr.length.
	 */
	public void switched(int i) {
		setItemInSwitcherInvisible();
		timeSpan = arr[i - 1];
		startTask();
		if (i == 1) {
			tv1.setVisibility(View.VISIBLE);
		}
		if (i == 2) {
			tv2.setVisibility(View.VISIBLE);
		}
		if (i == 3) {
			tv3.setVisibility(View.VISIBLE);
		}
		if (i == 4) {
			tv4.setVisibility(View.VISIBLE);
		}
		if (i == 5) {
			tv5.setVisibility(View.VISIBLE);
		}
		if (i == 6) {
			tv6.setVisibility(View.VISIBLE);
		}
		if (i == 7) {
			tv7.setVisibility(View.VISIBLE);
		}
	}

	void findViews() {

		this.hideTitleBar();

		text1 = (TextView) findViewById(R.id.text1);
		imageView1 = (ImageView) findViewById(R.id.char_chart);
		title = (TextView) this.findViewById(R.id.char_title);
		price = (TextView) findViewById(R.id.char_value);
		change = (TextView) findViewById(R.id.char_change);
		marketText = (TextView) findViewById(R.id.char_market);
		settings = (Button) findViewById(R.id.char_tabButton);

		// Passes the current static options to the dialog as extras.
		settings.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent(ChartActivity.this, ChartDialogActivity.class);
				i.putExtra("graphType", useDefaultGraph);
				i.putExtra("showVolume", showVolume);
				ChartActivity.this.startDialogActivity(i);
			}
		});

		rl1 = (RelativeLayout) findViewById(R.id.rl1);
	}

	public void startTask() {

		new ApiTask<GetChart>(this, getParent()) {

			public GetChart doTask() throws ApplicationException, JSONException {

				GetChart chart = new GetChart(AppData.appVersion);
				Log.v("Chart Debug", "In task: useDefaultGraph=" + useDefaultGraph);

				// The inverted useDefaultGraph flag is sent together with the measured size, span,
				// volume option, security and market.
				chart.sendRequest(AppData.getToken(), timeSpan, graphWidth, graphHeight, !useDefaultGraph, showVolume,
						securityId, market, true, true, false);

				return chart;
			}

			public void doAfterOkResponse(GetChart chart) {

				String value = chart.getChart();

				// The response holds the image as a Base64 string. BitmapFactory returns null for
				// bytes it cannot decode, which leaves the view without an image.
				byte[] imgBytes = Base64.decode(value, Base64.DEFAULT);
				Bitmap bmp = BitmapFactory.decodeByteArray(imgBytes, 0, imgBytes.length);
				imageView1.setImageBitmap(bmp);
				System.out.println("bitmap set");
				// Enables tilt-to-close now that a chart is shown.
				taskFinished = true;
			}

			public void doAfterErrorResponse(GetChart chart) {
				// An error also ends the wait, so the user can still tilt to close.
				taskFinished = true;
			}

			public String getProgressDialogMessage() {
				return getResources().getString(R.string.abt_sending_dialog_message);
			}
		};
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		// On a tablet, an x reading of 6 or below arms the reset and above 6 then closes. On a
		// phone, 4 or more arms it and below 4 then closes. For example, a phone held in landscape
		// reads x about 9.8, which arms it, and turning it upright drops x near 0, which finishes
		// the activity.
		if (taskFinished) {
			if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
				if (Helper.isTablet(getWindowManager().getDefaultDisplay())) {
					if (Math.abs(event.values[0]) > 6) {
						if (sensorReset) {
							this.finish();
						}
					} else {
						sensorReset = true;
					}
				} else {
					if (Math.abs(event.values[0]) < 4) {
						if (sensorReset) {
							this.finish();
						}
					} else {
						sensorReset = true;
					}
				}
			}
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}
}
