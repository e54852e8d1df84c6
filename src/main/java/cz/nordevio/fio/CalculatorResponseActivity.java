/*
 * Shows the result of a margin or trade calculation. The "type" and "market" intent extras select
 * which calculator helper supplies the entered values, which saved form gives the id and header
 * label, and which currency code is shown. startTask sends the values as name/value/type triples,
 * then turns the known response fields into label/value rows in a fixed order. Each row is also
 * appended to mailText, which the send button shares as the body of an email whose subject is the
 * header label.
 */
package cz.nordevio.fio;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cz.nordevio.fio.api.AppData;
import cz.nordevio.fio.api.Calculate;
import cz.nordevio.fio.api.Elements;
import cz.nordevio.fio.calculator.CalcPreferences;
import cz.nordevio.fio.calculator.MarginCalcElementsHelper;
import cz.nordevio.fio.calculator.TradeCalcElementsHelper;
import cz.nordevio.fio.task.ApiTask;
import cz.nordevio.framework.activity.BaseActivity;
import cz.nordevio.framework.activity.TabGroupActivity;
import cz.nordevio.framework.exception.ApplicationException;
import cz.tordara.android.smartbroker.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class CalculatorResponseActivity extends BaseActivity {

	private String type = null;
	private String market = null;
	private String formId = null;
	private LinearLayout responseLayout = null;
	private TextView stripText = null;
	/**
	 * Second element of the saved form array for the current calculator type; used both as the
	 * strip header and as the email subject.
	 */
	private String stripLabel = null;
	private Button sendToMailButton = null;
	/**
	 * Appended to only by addToView and addNote; the send button reads it at click time, so
	 * pressing it before the response arrives sends an empty body.
	 */
	private StringBuilder mailText = new StringBuilder();

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.calc_response);

		setTitle(R.string.calc_title_layout);
		setTitleBarIcon(R.drawable.icon_kalkulatorg);

		type = getIntent().getStringExtra("type");
		market = getIntent().getStringExtra("market");

		responseLayout = (LinearLayout) findViewById(R.id.calc_response_layout);
		stripText = (TextView) findViewById(R.id.calc_response_strip_title_text);
		sendToMailButton = (Button) findViewById(R.id.calc_response_send_to_mail);
		// The listener reads stripLabel and mailText when clicked, not when attached, so it always
		// sends the rows added so far.
		sendToMailButton.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				Intent i = new Intent(Intent.ACTION_SEND);
				i.setType("plain/text");
				i.putExtra(Intent.EXTRA_EMAIL, new String[] { "" });
				i.putExtra(Intent.EXTRA_SUBJECT, stripLabel);
				i.putExtra(Intent.EXTRA_TEXT, mailText.toString());
				// If no installed app can handle the send intent, a short toast is shown instead
				// of letting the exception escape.
				try {
				    startActivity(Intent.createChooser(i, "Odeslat email..."));
				} catch (ActivityNotFoundException ex) {
				    Toast.makeText(CalculatorResponseActivity.this, "Není nainstalován žádný emailový klient!", Toast.LENGTH_SHORT).show();
				}
			}
		});

		// Requires the "type" extra; any value other than "margin" is treated as the trade
		// calculator, including which form id extra is read.
		if (type.equals("margin")) {
			formId = getIntent().getStringExtra("marginFormId");
			stripText.setText(CalcPreferences.loadForm(CalcPreferences.CalcType.MARGIN, this)[1]);
			stripLabel = CalcPreferences.loadForm(CalcPreferences.CalcType.MARGIN, this)[1];
		} else {
			formId = getIntent().getStringExtra("tradeFormId");
			stripText.setText(CalcPreferences.loadForm(CalcPreferences.CalcType.TRADE, this)[1]);
			stripLabel = CalcPreferences.loadForm(CalcPreferences.CalcType.TRADE, this)[1];
		}

		// Must run after formId is set, because doTask reads formId when it builds the request.
		startTask();

		InputMethodManager imm =  (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE); 
        imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);         
	}

	private void startTask() {

		// doTask builds and sends the request, and its Calculate result is handed to
		// doAfterOkResponse or doAfterErrorResponse.
		new ApiTask<Calculate>(this, TabGroupActivity.getContext()) {

			public Calculate doTask() throws ApplicationException, JSONException {

				HashMap<String, Elements> requiredElementsMap;

				// The helper first copies the edit text contents into its elements map;
				// getRequiredElements is read only after that, so it reflects what the user typed.
				if (type.equals("margin")) {
					MarginCalcElementsHelper.setElementsMapFromEditTexts(MarginCalcElementsHelper.getEditTextMap());
					requiredElementsMap = MarginCalcElementsHelper.getRequiredElements();
				} else {
					TradeCalcElementsHelper.setElementsMapFromEditTexts(TradeCalcElementsHelper.getEditTextMap());
					requiredElementsMap = TradeCalcElementsHelper.getRequiredElements();
				}

				ArrayList<ArrayList<Pair<String, Object>>> fields = new ArrayList<ArrayList<Pair<String, Object>>>();
				Calculate calculate = new Calculate(AppData.appVersion);

				// Each required element becomes three pairs, for example key "price" gives
				// ("name","price"), ("value", its value), ("type", its value type). HashMap
				// iteration order is unspecified, so the order of fields in the request can vary.
				for (Map.Entry<String, Elements> entry : requiredElementsMap.entrySet()) {
					ArrayList<Pair<String, Object>> field = new ArrayList<Pair<String, Object>>();
					field.add(new Pair<String, Object>("name", entry.getKey()));
					field.add(new Pair<String, Object>("value", entry.getValue().getValue()));
					field.add(new Pair<String, Object>("type", entry.getValue().getValueType()));
					fields.add(field);
				}

				calculate.sendRequest(AppData.getToken(), formId, fields);

				return calculate;
			}

			public void doAfterOkResponse(Calculate calc) {

				LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
				// Clears rows from any earlier response so a repeated result does not stack on the
				// old one.
				responseLayout.removeAllViews();

				ArrayList<Calculate.Fields> fieldsList = calc.getFieldsList();
				// Keyed by field name; if two fields share a name, the later one in the list wins.
				HashMap<String, Calculate.Fields> fieldsMap = copyArrayListToMap(fieldsList);

				// Known keys are rendered in this fixed order whatever order the server uses, and
				// keys not listed are ignored. Numeric values must parse as doubles, otherwise
				// parseDouble throws.
				if (fieldsMap.containsKey("expectedNetEarning")) {
					addToView(inflater, fieldsMap.get("expectedNetEarning").getLabel(), Helper.double2text(Double
							.valueOf(Double.parseDouble(fieldsMap.get("expectedNetEarning").getValue())))
							+ " %");
				}

				if (fieldsMap.containsKey("totalInvestAmount")) {
					// The replace applies only to the string returned by addCurrencyCode, not to
					// the formatted number. With market "marketUSA" on the trade calculator the
					// row ends in " USD".
					addToView(inflater, fieldsMap.get("totalInvestAmount").getLabel(), Helper
							.double2text(Double.valueOf(Double.parseDouble(fieldsMap.get("totalInvestAmount")
									.getValue())))
							+ " " + addCurrencyCode(market, type).replace('.', ','));
				}

				if (fieldsMap.containsKey("minimalLiabilities")) {
					addToView(inflater, fieldsMap.get("minimalLiabilities").getLabel(), Helper.double2text(Double
							.valueOf(Double.parseDouble(fieldsMap.get("minimalLiabilities").getValue())))
							+ " " + addCurrencyCode(market, type).replace('.', ','));
				}

				if (fieldsMap.containsKey("totalMarginCost")) {
					addToView(inflater, fieldsMap.get("totalMarginCost").getLabel(), Helper.double2text(Double
							.valueOf(Double.parseDouble(fieldsMap.get("totalMarginCost").getValue())))
							+ " " + addCurrencyCode(market, type).replace('.', ','));
				}

				// With both fields present the row reads "<fee> <currency> / <percent> %", for
				// example fee "12.5" and feePercentage "0.3" on marketCR in margin mode give
				// double2text(12.5) + " CZK / " + double2text(0.3) + " %".
				if (fieldsMap.containsKey("fee")) {
					if (fieldsMap.containsKey("feePercentage")) {
						addToView(inflater, fieldsMap.get("fee").getLabel(), Helper.double2text(Double
								.valueOf(Double.parseDouble(fieldsMap.get("fee").getValue())))
								+ " " + addCurrencyCode(market, type)
								+ " / "
								+ Helper.double2text(Double
										.valueOf(Double.parseDouble(fieldsMap.get("feePercentage").getValue())))
								+ " %".replace('.', ','));

					} else {
						addToView(inflater, fieldsMap.get("fee").getLabel(), Helper.double2text(Double
								.valueOf(Double.parseDouble(fieldsMap.get("fee").getValue())))
								+ " " + addCurrencyCode(market, type).replace('.', ','));
					}
				}

				if (fieldsMap.containsKey("volume")) {
					addToView(inflater, fieldsMap.get("volume").getLabel(), Helper.double2text(Double
							.valueOf(Double.parseDouble(fieldsMap.get("volume").getValue())))
							+ " " + addCurrencyCode(market, type).replace('.', ','));
				}

				if (fieldsMap.containsKey("moneyToBuy")) {
					addToView(inflater, fieldsMap.get("moneyToBuy").getLabel(), Helper.double2text(Double
							.valueOf(Double.parseDouble(fieldsMap.get("moneyToBuy").getValue())))
							+ " " + addCurrencyCode(market, type).replace('.', ','));
				}

				if (fieldsMap.containsKey("moneyToSell")) {
					addToView(inflater, fieldsMap.get("moneyToSell").getLabel(), Helper.double2text(Double
							.valueOf(Double.parseDouble(fieldsMap.get("moneyToSell").getValue())))
							+ " " + addCurrencyCode(market, type).replace('.', ','));
				}

				// + Note
				if (fieldsMap.containsKey("note")) {
					// The note is shown as raw text, with no numeric parsing, in its own note
					// layout.
					addNote(inflater, fieldsMap.get("note").getLabel(), fieldsMap.get("note").getValue());
				}

			}

			// An error response adds no rows and leaves mailText unchanged.
			public void doAfterErrorResponse(Calculate calc) {

			}

			public String getProgressDialogMessage() {
				return CalculatorResponseActivity.this.getString(R.string.loading);
			}
		};
	}

	/**
	 * Row order on screen and in mailText both follow the order of calls, and each row adds a
	 * "label: value" line to the mail body.
	 */
	private void addToView(LayoutInflater inflater, String label, String value) {
		View v = inflater.inflate(R.layout.calc_response_item, null);
		TextView responseLabel = (TextView) v.findViewById(R.id.calc_response_label);
		TextView responseValue = (TextView) v.findViewById(R.id.calc_response_value);
		responseLabel.setText(label);
		responseValue.setText(value);
		mailText.append(label + ": ");
		mailText.append(value + "\n");
		responseLayout.addView(v);
	}

	/**
	 * Same as addToView but with the note layout, and the label goes on its own line in the mail
	 * body.
	 */
	private void addNote(LayoutInflater inflater, String label, String value) {
		View v = inflater.inflate(R.layout.calc_response_item_note, null);
		TextView responseLabel = (TextView) v.findViewById(R.id.calc_response_label);
		TextView responseValue = (TextView) v.findViewById(R.id.calc_response_value);
		responseLabel.setText(label);
		responseValue.setText(value);
		mailText.append(label + ":\n");
		mailText.append(value + "\n");
		responseLayout.addView(v);
	}

	/**
	 * The first argument is the market and the second is the calculator type. The margin
	 * calculator maps marketCR to CZK, and trade maps marketRMS, marketKOBOS and marketSPAD to
	 * CZK. USA, DAX and PLN map the same way in both. Any other market yields "", leaving the
	 * value with only a trailing space.
	 */
	private String addCurrencyCode(String value, String marketType) {

		if (marketType.equals("margin")) {
			if (value.equals("marketCR"))
				return "CZK";
			else if (value.equals("marketUSA"))
				return "USD";
			else if (value.equals("marketDAX"))
				return "EUR";
			else if (value.equals("marketPLN"))
				return "PLN";
			else
				return "";
		} else {

			if ((value.equals("marketRMS")) || (value.equals("marketKOBOS")) || value.equals("marketSPAD"))
				return "CZK";
			else if (value.equals("marketUSA"))
				return "USD";
			else if (value.equals("marketDAX"))
				return "EUR";
			else if (value.equals("marketPLN"))
				return "PLN";
			else
				return "";
		}
	}

	/**
	 * Builds a name-to-field lookup so doAfterOkResponse can test for each expected field by name.
	 */
	private HashMap<String, Calculate.Fields> copyArrayListToMap(ArrayList<Calculate.Fields> fieldsList) {

		HashMap<String, Calculate.Fields> map = new HashMap<String, Calculate.Fields>();

		for (Calculate.Fields field : fieldsList) {
			map.put(field.getName(), field);
		}

		return map;
	}

}
