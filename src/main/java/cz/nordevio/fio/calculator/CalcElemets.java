/*
 * Binds calculator form elements, given as a map from element key to Elements descriptor, onto
 * views already inflated in a margin or trade calculator screen. For each known key present in the
 * map, a fill method records the element with its helper (MarginCalcElementsHelper or
 * TradeCalcElementsHelper), sets its label and starting value, and shows the view; in the trade
 * form, views for absent keys are hidden. Spinner and radio-group listeners write the user's
 * choice into the helper's form state through setElementValueInGetCalcForm and then call the
 * fragment's updateLayout so the screen is rebuilt; check-box listeners only store the value. Each
 * fill first clears the helper's edit-text map, so only the edit fields registered during the
 * current build are kept.
 */
package cz.nordevio.fio.calculator;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cz.nordevio.fio.Helper;
import cz.nordevio.fio.api.Elements;
import cz.nordevio.fio.entity.BaseSpinner;
import cz.nordevio.fio.entity.EditTextOrder;
import cz.nordevio.fio.entity.OrdersSpinnerAdapter;
import cz.tordara.android.smartbroker.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

public class CalcElemets {
	private static boolean typeBondInit =  true;
	private static boolean typeFuturesInit =  true;
	private static boolean typeShareInit =  true;
	
	private static boolean tarifInit =  true;
	
	
	private static boolean spreadInit =  true;
	
	
	
	
	/**
	 * Fills the margin screen from elementsMap. Only the keys "market", "tariff", "loan",
	 * "amountDays" and "expectedYield" are read; other entries are ignored here. Apart from the
	 * tariff layout, views for absent keys keep whatever visibility they already had, because
	 * nothing here hides them.
	 */
	public static void fillCalcMarginElements(LinkedHashMap<String, Elements> elementsMap, ViewGroup root, final CalculatorMarginFragment f) {
		// Needed only for the market spinner's adapter, which inflates its own item rows.
		LayoutInflater inflater = (LayoutInflater)f.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		TextView marketLabel = (TextView) root.findViewById(R.id.calc_margin_market_label);
		final BaseSpinner marketSpinner = (BaseSpinner) root.findViewById(R.id.calc_margin_combobox_markets);
		
		TextView tarifLabel = (TextView) root.findViewById(R.id.calc_tarif_label);
		final RadioGroup tarifRadioGroup = (RadioGroup) root.findViewById(R.id.calc_tarif_radio_group);
		final RadioButton activeTarifRadio = (RadioButton) root.findViewById(R.id.calc_margin_tarif_active_radio);
		final RadioButton pasiveTarifRadio = (RadioButton) root.findViewById(R.id.calc_margin_tarif_pasive_radio);
		
		TextView loanLabel = (TextView) root.findViewById(R.id.calc_margin_loan_label);
		EditTextOrder loanEdit = (EditTextOrder) root.findViewById(R.id.calc_margin_loan_edit);
		TextView amountDayLabel = (TextView) root.findViewById(R.id.calc_margin_amount_days_label);
		EditTextOrder amountDayEdit = (EditTextOrder) root.findViewById(R.id.calc_margin_amount_days_edit);
		TextView expectedYieldLabel = (TextView) root.findViewById(R.id.calc_margin_expected_yields_label);
		EditTextOrder  expectedYieldEdit = (EditTextOrder) root.findViewById(R.id.calc_margin_expected_yields_edit);
		
		final LinearLayout tarifLayout = (LinearLayout) root.findViewById(R.id.calc_tarif_layout);
	
		
		// Hidden first and made visible again only when a "tariff" element is present, so a
		// rebuild without a tariff removes the radio block.
		tarifLayout.setVisibility(View.GONE);
		
		// Each fill re-registers its edit fields below, so the map is emptied first to drop fields
		// from an earlier build of this screen.
		MarginCalcElementsHelper.clearEditTextMap();
		
		

		// market
		if(elementsMap.containsKey("market")) {			
			Elements element = elementsMap.get("market");
			MarginCalcElementsHelper.addToAlreadyDisplayedElements(element);
			marketLabel.setText(element.getLabel());
			
			// The spinner's options are the elements whose group is the market element's id,
			// ordered by priority for display.
			final ArrayList<Elements> elementsList = MarginCalcElementsHelper.getElementsInGroup(element.getId()); 
			OrdersSpinnerAdapter adapter = new OrdersSpinnerAdapter(Helper.sortByPriority(elementsList), inflater);
			marketSpinner.setAdapter(adapter);
			// Preselects the option whose value equals the market element's current value; see
			// setSpinnerDefaultItem for the no-match case.
			marketSpinner.setSelection(setSpinnerDefaultItem(elementsList, element.getValue()));
			
			marketSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				// Android calls onItemSelected once after the adapter and selection are set,
				// without user action. This flag lets that first call store the value but skip
				// updateLayout; otherwise each rebuild would trigger another rebuild.
				private boolean init = true;
				
				@Override
				public void onItemSelected(AdapterView<?> parent, View selectedItemView, int position, long id) {
					Elements element = (Elements) parent.getItemAtPosition(position);
					// Stores the chosen option's value under its group id, so the form sent for
					// the next layout carries the user's market.
					MarginCalcElementsHelper.setElementValueInGetCalcForm(element.getGroupId(), element.getValue());
					
					Log.i("OnItemSelectedListener()", element.getGroupId());
					if(!init) {
						Log.i("Margin market spinner", "updating layout...");
						f.updateLayout();
					}
					init = false;
				}

				@Override
				public void onNothingSelected(AdapterView<?> arg0) {
				}	
			});
		}
		
		//tarif
		if(elementsMap.containsKey("tariff")) {
			tarifLayout.setVisibility(View.VISIBLE);
			
			Elements element = elementsMap.get("tariff");
			MarginCalcElementsHelper.addToAlreadyDisplayedElements(element);
			tarifLabel.setText(element.getLabel());
			
			// Options of the tariff group, looked up below by the keys "tariffActive" and
			// "tariffPassive"; both must be present, because getLabel is called on each lookup
			// result.
			final HashMap<String, Elements> tarifMap = MarginCalcElementsHelper.getElementsMapFromList(MarginCalcElementsHelper.getElementsInGroup(element.getId()));
	
			activeTarifRadio.setText(tarifMap.get("tariffActive").getLabel());
			pasiveTarifRadio.setText(tarifMap.get("tariffPassive").getLabel());
			
	
			// The tariff radios are preset from the element value only once per inflated view,
			// marked by a tag on the radio group. On later rebuilds the checked state is left as
			// it is in the view, and the stored value can change only through the listener below.
			if(tarifRadioGroup.getTag() == null) {
				if(element.getValue().equals("tariffActive")) {
					activeTarifRadio.setChecked(true);
					pasiveTarifRadio.setChecked(false);
				} else {
					activeTarifRadio.setChecked(false);
					pasiveTarifRadio.setChecked(true);
				}
				
				tarifRadioGroup.setTag(Boolean.TRUE);
				tarifInit = false;
			}
			
			// Registered after the preset above, so the preset's setChecked calls do not store a
			// value or rebuild the layout.
			tarifRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			    public void onCheckedChanged(RadioGroup group, int checkedId) {
			    	switch (checkedId) {
	    			case R.id.calc_margin_tarif_active_radio:
	    				Log.i("onCheckedChanged", "tariffActive");
	    				// Either radio writes its own element's value under the shared group id
	    				// and rebuilds, so the server-side form always reflects the last checked
	    				// radio.
	    				MarginCalcElementsHelper.setElementValueInGetCalcForm(tarifMap.get("tariffActive").getGroupId(), tarifMap.get("tariffActive").getValue());
	    				f.updateLayout();
	    				break;
	    			case R.id.calc_margin_tarif_pasive_radio:
	    				Log.i("onCheckedChanged", "tariffPassive");
	    				MarginCalcElementsHelper.setElementValueInGetCalcForm(tarifMap.get("tariffPassive").getGroupId(), tarifMap.get("tariffPassive").getValue());
	    				f.updateLayout();
	    				break;
    				default:
    					break;
    				}
			    }
			});
		}
		
		
		// A plain text field: label, optional starting value, element id, and registration with
		// the helper. The "amountDays" and "expectedYield" blocks below repeat this pattern for
		// their own views.
		if(elementsMap.containsKey("loan")) {
			Elements element = elementsMap.get("loan");
			MarginCalcElementsHelper.addToAlreadyDisplayedElements(element);
			loanLabel.setText(element.getLabel());
			
			// The literal string "null" marks an element with no value; then the field keeps its
			// current text instead of showing the word.
			if (!element.getValue().equals("null"))
				loanEdit.setText(element.getValue());
			
			// The element id on the field links its text back to the form element when the helper
			// later reads the registered fields.
			loanEdit.setElementId(element.getId());
			loanLabel.setVisibility(View.VISIBLE);
			loanEdit.setVisibility(View.VISIBLE);
			MarginCalcElementsHelper.addEditText(loanEdit);
		} 
		
		
		if(elementsMap.containsKey("amountDays")) {
			Elements element = elementsMap.get("amountDays");
			MarginCalcElementsHelper.addToAlreadyDisplayedElements(element);
			amountDayLabel.setText(element.getLabel());
			
			if (!element.getValue().equals("null"))
				amountDayEdit.setText(element.getValue());
			
			amountDayEdit.setElementId(element.getId());
			amountDayLabel.setVisibility(View.VISIBLE);
			amountDayEdit.setVisibility(View.VISIBLE);
			MarginCalcElementsHelper.addEditText(amountDayEdit);
		}
		
		
		if(elementsMap.containsKey("expectedYield")) {
			Elements element = elementsMap.get("expectedYield");	
			MarginCalcElementsHelper.addToAlreadyDisplayedElements(element);
			expectedYieldLabel.setText(element.getLabel());
			
			if (!element.getValue().equals("null"))
				expectedYieldEdit.setText(element.getValue());
			
			expectedYieldEdit.setElementId(element.getId());
			expectedYieldLabel.setVisibility(View.VISIBLE);
			expectedYieldEdit.setVisibility(View.VISIBLE);
			MarginCalcElementsHelper.addEditText(expectedYieldEdit);
		}	
	}

	
	/**
	 * Fills the trade screen from elementsMap. Unlike the margin fill, each optional block has an
	 * else branch that hides its views, so a rebuild with fewer elements removes controls that
	 * were shown before.
	 */
	public static void fillCalcTradeElements(LinkedHashMap<String, Elements> elementsMap, ViewGroup root, final CalculatorTradeFragment f) {
		LayoutInflater inflater = (LayoutInflater)f.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		TextView marketLabel = (TextView) root.findViewById(R.id.calc_trade_market_label);
		final BaseSpinner marketSpinner = (BaseSpinner) root.findViewById(R.id.calc_trade_combobox_markets);
		
		TextView spreadLabel = (TextView) root.findViewById(R.id.calc_spread_label);
		final RadioGroup spreadRadioGroup = (RadioGroup) root.findViewById(R.id.calc_spread_radio_group);
		final RadioButton spreadEasyClickRadio = (RadioButton) root.findViewById(R.id.calc_trade_spread_easy_click_radio);
		final RadioButton spreadStandardRadio = (RadioButton) root.findViewById(R.id.calc_trade_spread_standard_radio);
		
		
		TextView typeLabel = (TextView) root.findViewById(R.id.calc_type_label);
		final RadioGroup typeRadioGroup = (RadioGroup) root.findViewById(R.id.calc_type_radio_group);
		final RadioButton typeBondRadio = (RadioButton) root.findViewById(R.id.calc_trade_type_bond_radio);
		final RadioButton typeFuturesRadio = (RadioButton) root.findViewById(R.id.calc_trade_type_futures_radio);
		final RadioButton typeShareRadio = (RadioButton) root.findViewById(R.id.calc_trade_type_share_radio);
		
		TextView priceLabel = (TextView) root.findViewById(R.id.calc_trade_price_label);
		EditTextOrder priceEdit = (EditTextOrder) root.findViewById(R.id.calc_trade_price_edit);
		TextView amountSecLabel = (TextView) root.findViewById(R.id.calc_trade_amount_sec_label);
		EditTextOrder amountSecEdit = (EditTextOrder) root.findViewById(R.id.calc_trade_amount_sec_edit);
		TextView amountLotsLabel = (TextView) root.findViewById(R.id.calc_trade_amount_lots_label);
		EditTextOrder amountLotsEdit = (EditTextOrder) root.findViewById(R.id.calc_trade_amount_lots_edit);
		TextView amountFuturesLabel = (TextView) root.findViewById(R.id.calc_trade_amount_futures_label);
		EditTextOrder amountFuturesEdit = (EditTextOrder) root.findViewById(R.id.calc_trade_amount_futures_edit);
		CheckBox amountFutures250CheckBox = (CheckBox) root.findViewById(R.id.calc_trade_amount_futures_250_checkbox);
		CheckBox marketMakerCheckBox = (CheckBox) root.findViewById(R.id.calc_market_maker_checkbox);
		
		
		
		// Emptied before the edit fields below are registered, so fields from a previous build of
		// this screen are not kept.
		TradeCalcElementsHelper.clearEditTextMap();
	
		
		// market
		if(elementsMap.containsKey("market")) {			
			Elements element = elementsMap.get("market");
			TradeCalcElementsHelper.addToAlreadyDisplayedElements(element);
			marketLabel.setText(element.getLabel());
			
			final ArrayList<Elements> elementsList = TradeCalcElementsHelper.getElementsInGroup(element.getId()); 
			OrdersSpinnerAdapter adapter = new OrdersSpinnerAdapter(Helper.sortByPriority(elementsList), inflater);
			marketSpinner.setAdapter(adapter);
			// The default selection is found by matching the market element's value against the
			// option values.
			marketSpinner.setSelection(setSpinnerDefaultItem(elementsList, element.getValue()));
			
			marketSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				private boolean init = true;
				
				@Override
				public void onItemSelected(AdapterView<?> parent, View selectedItemView, int position, long id) {
					Elements element = (Elements) parent.getItemAtPosition(position);
					TradeCalcElementsHelper.setElementValueInGetCalcForm(element.getGroupId(), element.getValue());
					
					Log.i("OnItemSelectedListener()", element.getGroupId());
					if(!init) {
						Log.i("Trade market spinner", "updating layout...");					
						
						// After a user-made market change, any market whose value is not
						// "marketUSA" forces the type to share: the share radio is checked and the
						// form's "type" is set to "typeShare" before the layout is rebuilt, so the
						// rebuild sees that type.
						if(!element.getValue().equals("marketUSA")) {						
							typeShareRadio.setChecked(true);
							TradeCalcElementsHelper.setElementValueInGetCalcForm("type", "typeShare");
						} 
						
						f.updateLayout();
					}
					init = false;
				}

				@Override
				public void onNothingSelected(AdapterView<?> arg0) {
				}	
			});
		}
		
		//market maker
		if(elementsMap.containsKey("marketMaker")) {
			// The check box is shown only when the form offers a market-maker element; otherwise
			// the else branch hides it.
			marketMakerCheckBox.setVisibility(View.VISIBLE);
			
			Elements element = elementsMap.get("marketMaker");
			TradeCalcElementsHelper.addToAlreadyDisplayedElements(element);
			marketMakerCheckBox.setText(element.getLabel());
			// Boolean.parseBoolean gives true only for "true" in any letter case, so "null", an
			// empty string or any other value leaves the box unchecked.
			marketMakerCheckBox.setChecked(Boolean.parseBoolean(element.getValue()));
			
			marketMakerCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// Stores the checked state as a boolean under the element id. Unlike the radio
					// listeners, this does not call updateLayout, so toggling does not rebuild the
					// screen.
					TradeCalcElementsHelper.setElementValueInGetCalcForm(element.getId(), isChecked);	
				}
			});
		} else {
			marketMakerCheckBox.setVisibility(View.GONE);
		}
		
		
		//spread
		if(elementsMap.containsKey("spread")) {
			// The label, group and both radios are all made visible, mirroring the else branch
			// that hides all four.
			spreadLabel.setVisibility(View.VISIBLE);
			spreadRadioGroup.setVisibility(View.VISIBLE);
			spreadEasyClickRadio.setVisibility(View.VISIBLE);
			spreadStandardRadio.setVisibility(View.VISIBLE);

			Elements element = elementsMap.get("spread");
			TradeCalcElementsHelper.addToAlreadyDisplayedElements(element);
			spreadLabel.setText(element.getLabel());
			
			// Options of the spread group, read by the keys "spreadEasyClick" and
			// "spreadStandard"; both must be present for the label calls to succeed.
			final HashMap<String, Elements> tarifMap = TradeCalcElementsHelper.getElementsMapFromList(TradeCalcElementsHelper.getElementsInGroup(element.getId()));
	
			spreadEasyClickRadio.setText(tarifMap.get("spreadEasyClick").getLabel());
			spreadStandardRadio.setText(tarifMap.get("spreadStandard").getLabel());
			
			// Unlike the tariff radios, the spread radios get no preset check here, so their
			// checked state is whatever the view already holds.
			spreadRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			    public void onCheckedChanged(RadioGroup group, int checkedId) {
			    	switch (checkedId) {
	    			case R.id.calc_trade_spread_easy_click_radio:
	    				Log.i("onCheckedChanged", "spreadEasyClick");
	    				TradeCalcElementsHelper.setElementValueInGetCalcForm(tarifMap.get("spreadEasyClick").getGroupId(), tarifMap.get("spreadEasyClick").getValue());
	    				f.updateLayout();
	    				break;
	    			case R.id.calc_trade_spread_standard_radio:
	    				Log.i("onCheckedChanged", "spreadStandard");
	    				TradeCalcElementsHelper.setElementValueInGetCalcForm(tarifMap.get("spreadStandard").getGroupId(), tarifMap.get("spreadStandard").getValue());
	    				f.updateLayout();
	    				break;
    				default:
    					break;
    				}
			    }
			});
			
			
			
		} else {
			spreadLabel.setVisibility(View.GONE);
			spreadRadioGroup.setVisibility(View.GONE);
			spreadEasyClickRadio.setVisibility(View.GONE);
			spreadStandardRadio.setVisibility(View.GONE);
		}
		
		
		if(elementsMap.containsKey("type")) {
			typeLabel.setVisibility(View.VISIBLE);
			typeRadioGroup.setVisibility(View.VISIBLE);
			
			Elements element = elementsMap.get("type");
			TradeCalcElementsHelper.addToAlreadyDisplayedElements(element);
			typeLabel.setText(element.getLabel());
			
			// Elements offered for the type group in this response; its keys decide which type
			// radios are shown below and supply the values the listener stores.
			final HashMap<String, Elements> typeMap = TradeCalcElementsHelper.getElementsInGroup(element.getId(), elementsMap);
			
			// Labels come from the helper's own type elements rather than from typeMap, so every
			// radio gets a label even when its type is hidden. The later group.get calls by
			// "typeBond" and the others find them only when each element's id is that same string.
			final HashMap<String, Elements> group = new HashMap<String, Elements>();
			group.put(TradeCalcElementsHelper.getElement("typeBond").getId(), TradeCalcElementsHelper.getElement("typeBond"));
			group.put(TradeCalcElementsHelper.getElement("typeFutures").getId(), TradeCalcElementsHelper.getElement("typeFutures"));
			group.put(TradeCalcElementsHelper.getElement("typeShare").getId(), TradeCalcElementsHelper.getElement("typeShare"));		
	
			typeBondRadio.setText(group.get("typeBond").getLabel()); 
			typeFuturesRadio.setText(group.get("typeFutures").getLabel());
			typeShareRadio.setText(group.get("typeShare").getLabel());
			
			// Each type radio is shown only if its key is in typeMap; for example, a response
			// offering only "typeShare" leaves just the share radio visible.
			if(typeMap.containsKey("typeBond")) {
				typeBondRadio.setVisibility(View.VISIBLE);
			} else {
				typeBondRadio.setVisibility(View.GONE);
			}
			if(typeMap.containsKey("typeFutures")) {
				typeFuturesRadio.setVisibility(View.VISIBLE);
			} else {
				typeFuturesRadio.setVisibility(View.GONE);
			}
			if(typeMap.containsKey("typeShare")) {
				typeShareRadio.setVisibility(View.VISIBLE);
			} else {
				typeShareRadio.setVisibility(View.GONE);
			}
			
			// Each case reads its element from typeMap, so a case can run only for a type that
			// typeMap contains.
			typeRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			    public void onCheckedChanged(RadioGroup group, int checkedId) {
			    	switch (checkedId) {
	    			case R.id.calc_trade_type_share_radio:
	    				Log.i("onCheckedChanged", "typeShare");
	    				TradeCalcElementsHelper.setElementValueInGetCalcForm(typeMap.get("typeShare").getGroupId(), typeMap.get("typeShare").getValue());
	    				f.updateLayout();
	    				break;
	    			case R.id.calc_trade_type_bond_radio:
	    				Log.i("onCheckedChanged", "typeBond");
	    				TradeCalcElementsHelper.setElementValueInGetCalcForm(typeMap.get("typeBond").getGroupId(), typeMap.get("typeBond").getValue());
	    				f.updateLayout();
	    				break;
	    			case R.id.calc_trade_type_futures_radio:
	    				Log.i("onCheckedChanged", "typeFutures");
	    				TradeCalcElementsHelper.setElementValueInGetCalcForm(typeMap.get("typeFutures").getGroupId(), typeMap.get("typeFutures").getValue());
	    				f.updateLayout();
	    				break;
    				default:
    					break;
    				}
			    }
			});
		} else {
			typeLabel.setVisibility(View.GONE);
			typeRadioGroup.setVisibility(View.GONE);
		}
		
		// Same text-field pattern as in the margin fill; "amountSecurities", "amountLots" and
		// "amountFutures" below repeat it, each with an else branch.
		if(elementsMap.containsKey("price")) {
			Elements element = elementsMap.get("price");
			TradeCalcElementsHelper.addToAlreadyDisplayedElements(element);
			priceLabel.setText(element.getLabel());
			
			// The string "null" stands for no value, so the field's existing text is left
			// unchanged.
			if (!element.getValue().equals("null"))
				priceEdit.setText(element.getValue());
			
			priceEdit.setElementId(element.getId());
			priceLabel.setVisibility(View.VISIBLE);
			priceEdit.setVisibility(View.VISIBLE);
			// Registration lets the helper read the price field's text back together with the
			// other registered fields.
			TradeCalcElementsHelper.addEditText(priceEdit);
		} else {
			// Hiding both label and field keeps a price entered earlier from showing when the new
			// form no longer has a price element.
			priceLabel.setVisibility(View.GONE);
			priceEdit.setVisibility(View.GONE);
		}
		
		
		if(elementsMap.containsKey("amountSecurities")) {
			Elements element = elementsMap.get("amountSecurities");	
			TradeCalcElementsHelper.addToAlreadyDisplayedElements(element);
			amountSecLabel.setText(element.getLabel());
			
			if (!element.getValue().equals("null"))
				amountSecEdit.setText(element.getValue());
			
			amountSecEdit.setElementId(element.getId());
			amountSecLabel.setVisibility(View.VISIBLE);
			amountSecEdit.setVisibility(View.VISIBLE);
			TradeCalcElementsHelper.addEditText(amountSecEdit);
		} else {
			amountSecLabel.setVisibility(View.GONE);
			amountSecEdit.setVisibility(View.GONE);
		}
		
		
		if(elementsMap.containsKey("amountLots")) {
			Elements element = elementsMap.get("amountLots");	
			TradeCalcElementsHelper.addToAlreadyDisplayedElements(element);
			amountLotsLabel.setText(element.getLabel());
			
			if (!element.getValue().equals("null"))
				amountLotsEdit.setText(element.getValue());
			
			amountLotsEdit.setElementId(element.getId());
			amountLotsLabel.setVisibility(View.VISIBLE);
			amountLotsEdit.setVisibility(View.VISIBLE);
			TradeCalcElementsHelper.addEditText(amountLotsEdit);
		} else {
			amountLotsLabel.setVisibility(View.GONE);
			amountLotsEdit.setVisibility(View.GONE);
		}		
		
		
		if(elementsMap.containsKey("amountFutures")) {
			Elements element = elementsMap.get("amountFutures");	
			TradeCalcElementsHelper.addToAlreadyDisplayedElements(element);
			amountFuturesLabel.setText(element.getLabel());
			
			if (!element.getValue().equals("null"))
				amountFuturesEdit.setText(element.getValue());
			
			amountFuturesEdit.setElementId(element.getId());
			amountFuturesLabel.setVisibility(View.VISIBLE);
			amountFuturesEdit.setVisibility(View.VISIBLE);
			TradeCalcElementsHelper.addEditText(amountFuturesEdit);
		} else {
			amountFuturesLabel.setVisibility(View.GONE);
			amountFuturesEdit.setVisibility(View.GONE);
		}
		
		// Handled like the market-maker box: shown when present, checked from parseBoolean of its
		// value, hidden otherwise.
		if(elementsMap.containsKey("amountFutures250Line")) {
			amountFutures250CheckBox.setVisibility(View.VISIBLE);
			
			Elements element = elementsMap.get("amountFutures250Line");
			TradeCalcElementsHelper.addToAlreadyDisplayedElements(element);
			amountFutures250CheckBox.setText(element.getLabel());
			amountFutures250CheckBox.setChecked(Boolean.parseBoolean(element.getValue()));
			
			amountFutures250CheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// Stores only the boolean under the element id; no layout rebuild follows a
					// toggle.
					TradeCalcElementsHelper.setElementValueInGetCalcForm(element.getId(), isChecked);
					
				}
			});
		} else {
			amountFutures250CheckBox.setVisibility(View.GONE);
		}
	}
	
	
	
	/**
	 * Builds an empty element flagged as always required and visible by default; the caller fills
	 * in the rest.
	 */
	private static Elements createNewElement() {
		Elements element =  new Elements();
		element.setAlwaysRequired(true);
		element.setDefaultVisible(true);
		return element;
	}
	
	/**
	 * Linear search over the options in list order, returning the index of the first option whose
	 * value equals value, or -1 when none matches. For values ["A", "marketUSA"] and value
	 * "marketUSA" the loop stops at i = 1 and returns 1.
	 */
	private static int setSpinnerDefaultItem(ArrayList<Elements> elementsList, String value) {
		int i;
		for(i=  0; i < elementsList.size(); i++) {
			// Comparison is case-sensitive string equality, so a value differing only in letter
			// case gives no match.
			if(elementsList.get(i).getValue().equals(value)) return i;
		}		
		return -1;
		
	}
}
