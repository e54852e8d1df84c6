package cz.nordevio.fio;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;

import cz.nordevio.framework.activity.BaseDialogActivity;
import cz.tordara.android.smartbroker.R;

/**
 * Chart settings dialog of ChartActivity: chart style (line or OHLC) and whether the volume is
 * shown. The choice is stored in ChartActivity's statics on submit; ChartActivity reloads the chart
 * when it regains focus.
 */
public class ChartDialogActivity extends BaseDialogActivity {

	private RadioButton lineChart;
	private RadioButton withVolume;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutInflater.from(this).inflate(R.layout.char_dialog, null));

		Intent intent = getIntent();
		// graphType is ChartActivity's useDefaultGraph: true is the line chart, false OHLC.
		boolean defaultGraph = intent.getBooleanExtra("graphType", true);
		boolean volume = intent.getBooleanExtra("showVolume", false);

		// Each setting has two buttons: leftBtn_1 is the line chart and leftBtn_2 OHLC; rightBtn_2
		// shows the volume and rightBtn_1 hides it. Both buttons of a pair are set, so exactly one
		// of them starts checked.
		lineChart = (RadioButton) findViewById(R.id.char_leftBtn_1);
		withVolume = (RadioButton) findViewById(R.id.char_rightBtn_2);
		lineChart.setChecked(defaultGraph);
		((RadioButton) findViewById(R.id.char_leftBtn_2)).setChecked(!defaultGraph);
		withVolume.setChecked(volume);
		((RadioButton) findViewById(R.id.char_rightBtn_1)).setChecked(!volume);

		findViewById(R.id.char_dialog_submit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only lineChart and withVolume are read. Their partner buttons count as the
				// opposite choice.
				ChartActivity.useDefaultGraph(lineChart.isChecked());
				ChartActivity.showVolume(withVolume.isChecked());
				finish();
			}
		});
	}
}
