package cz.nordevio.fio;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cz.nordevio.fio.api.Request;
import cz.nordevio.fio.entity.RatesEntity;
import cz.nordevio.framework.activity.BaseDialogActivity;
import cz.tordara.android.smartbroker.R;

/**
 * Collects a currency conversion for one rate of the exchange rates list and passes it to
 * CurrencyConvertValidationActivity; nothing is sent from this screen.
 * <p>
 * The buying rate (isFirst) sells the first currency of the pair for the second one, the selling
 * rate buys the first currency for the second one. The amount typed is always in the first
 * currency; the other side is computed from the rate.
 */
public class CurrencyConvertActivity extends BaseDialogActivity {
	/**
	 * Static so the validation screen can request, through finishOnResume(), that this activity
	 * close the next time it resumes.
	 */
	private static boolean finishOnResume = false;
	
	/** Direction sent to the validation: the first currency of the pair is sold or bought. */
	private static final String DIRECTION_SELL = "P";
	private static final String DIRECTION_BUY = "N";
	
	private RatesEntity rate;
	private boolean isFirst;
	/**
	 * This is the buying rate when isFirst is set, otherwise the selling rate. The same value
	 * converts in both views, and it is also the rate that is displayed.
	 */
	private double rateValue;
	
	private EditText ammount;
	private EditText counterAmmount;
	private Button submit;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View viewToLoad = LayoutInflater.from(this).inflate(R.layout.cur_convert, null);
		setContentView(viewToLoad);
		
		Intent intent = getIntent();
		rate = (RatesEntity) intent.getParcelableExtra("rateEntity");
		isFirst = intent.getBooleanExtra("isFirst", true);
		// The "rateEntity" extra is required; a missing one fails here.
		rateValue = isFirst ? rate.getBuyingRate() : rate.getSellingRate();
		
		TextView currencyPair = (TextView)findViewById(R.id.cur_currencyPair);
		TextView sold = (TextView)findViewById(R.id.cur_sold);
		TextView bought = (TextView)findViewById(R.id.cur_bought);
		TextView rateText = (TextView)findViewById(R.id.cur_rate);
		EditText soldVolume = (EditText)findViewById(R.id.cur_soldVolume);
		EditText boughtVolume = (EditText)findViewById(R.id.cur_boughtVolume);
		submit = (Button)findViewById(R.id.cur_submit);
		
		currencyPair.setText(rate.getCurrency1Ticker() + " / " + rate.getCurrency2Ticker());
		rateText.setText(Request.convertToString(rateValue));
		// With isFirst the first currency is sold, so the sold field takes the typed amount.
		// Otherwise the bought field does.
		if (isFirst) {
			sold.setText(rate.getCurrency1Ticker());
			bought.setText(rate.getCurrency2Ticker());
			ammount = soldVolume;
			counterAmmount = boughtVolume;
		} else {
			sold.setText(rate.getCurrency2Ticker());
			bought.setText(rate.getCurrency1Ticker());
			ammount = boughtVolume;
			counterAmmount = soldVolume;
		}
		// Only the first currency's amount is typed; the other field shows the converted amount.
		counterAmmount.setEnabled(false);
		ammount.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Example: 3 at rate 24.5678 gives round(7370.34) / 100 = 73.70. Empty or partial
				// input such as "" or "." fails to parse and clears the field.
				try {
					// shown rounded to two decimals, as money is shown elsewhere
					counterAmmount.setText(Request.convertToString(Math.round(Double.parseDouble(s.toString()) * rateValue * 100) / 100.0));
				} catch (NumberFormatException e) {
					counterAmmount.setText("");
				}
			}
		});
		
		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				performOrder();
			}
		});
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The flag is static and shared. It is reset before finish() so it closes only one resume.
		if (finishOnResume){
			finishOnResume = false;
			finish();
		}
	}
	
	/**
	 * Opens the validation. The amount must parse as a double or a message shows and nothing
	 * starts.
	 */
	private void performOrder() {
		double amm;
		try {
			amm = Double.parseDouble(ammount.getText().toString());
		} catch (NumberFormatException e) {
			showMsgDialog("Chyba",
					"Pole množství neobsahuje validní číslo, příkaz nelze validovat.",
					this);
			return;
		}
		
		Intent i = new Intent(this, CurrencyConvertValidationActivity.class);
		i.putExtra(CurrencyConvertValidationActivity.ID1_KEY, rate.getCurrency1Id().longValue());
		i.putExtra(CurrencyConvertValidationActivity.ID2_KEY, rate.getCurrency2Id().longValue());
		// The amount is sent unrounded and in the first currency. The computed counter amount is
		// not sent.
		i.putExtra(CurrencyConvertValidationActivity.AMMOUNT_KEY, amm);
		i.putExtra(CurrencyConvertValidationActivity.DIRECTION_KEY, isFirst ? DIRECTION_SELL : DIRECTION_BUY);
		
		startActivity(i);
	}

	/**
	 * Sets the flag checked in onResume.
	 */
	public static void finishOnResume(){
		finishOnResume = true;
	}
}
