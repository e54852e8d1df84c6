/*
 * Builds the Android views of an order form from maps of form elements keyed by element id. It
 * inflates layouts, fills in labels and values, and registers each shown element and edit field
 * with OrderElementsHelper so that other code can track and read them. The always-visible block,
 * the bracket/easy-click block and the "other elements" block are built by separate public
 * methods, each returning a view with no parent for the caller to attach. When the user changes a
 * checkbox or spinner, the new value is written back through setElementValueInGetOrderForm, and
 * the activity is usually asked to rebuild the layout with updateLayout(). Static fields hold
 * shared state: radioGroup passes the most recently created option group from setOptionboxLayout
 * to setOptionboxItem, and validityFrom carries the start date into the end-date dialog.
 */
package cz.nordevio.fio.orders;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import cz.nordevio.fio.GetOrderActivity;
import cz.nordevio.fio.Helper;
import cz.nordevio.fio.api.Elements;
import cz.nordevio.fio.entity.EditTextOrder;
import cz.nordevio.fio.entity.OrdersSpinnerAdapter;
import cz.nordevio.framework.exception.ApplicationException;
import cz.tordara.android.smartbroker.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;

/**
 * Class containing method for setting and filling some components of GetOrderActivity
 */
public class OrderElements{

    /**
     * Set by setOptionboxLayout and read by setOptionboxItem, so items always go to the group
     * created by the latest setOptionboxLayout call, which must come first.
     */
    private static RadioGroup radioGroup;
	/**
	 * Shared by every instance, because the instance methods enableOnItemSelected and
	 * disableOnItemSelected write this static flag.
	 */
	private static boolean onItemSelected = false;
	/**
	 * Last start date parsed from the "valid from" field when either date field is clicked; the
	 * end-date dialog uses it as its lower bound.
	 */
	private static Date validityFrom;
	
	/**
	 * Set and fill component for setting Bracket Easy Click on GetOrderActivity
	 * @param activity
	 * @param visibleElementsMap
	 * @return view filled with given data
	 */
	public static View setBracketEasyClickComponent(final GetOrderActivity activity, LinkedHashMap<String, Elements> visibleElementsMap){

		LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with a null parent, so layout params from the root are not applied until the
		// caller adds the returned view somewhere.
		View v = inflater.inflate(R.layout.order_buying_bracket_easyclick, null);
		
		final CheckBox bracketEasyClickCheck = (CheckBox) v.findViewById(R.id.order_bracket_easyclick_checkbox);
		final LinearLayout componentLayout = (LinearLayout) v.findViewById(R.id.order_bracket_easyclick_component_layout);
		final TextView ownTagLabel = (TextView) v.findViewById(R.id.order_buying_own_tag_label);
		final EditTextOrder ownTagEdit = (EditTextOrder) v.findViewById(R.id.order_buying_own_tag_edittext);
		final CheckBox ownTagCheck = (CheckBox) v.findViewById(R.id.order_buying_own_tag_checkbox);

		// The own-tag field is filled and registered only when the form has an OZNACENI element;
		// otherwise the layout's default label and text remain.
		if (visibleElementsMap.containsKey("OZNACENI")){
			Elements element = visibleElementsMap.get("OZNACENI");
			OrderElementsHelper.addToAlreadyDisplayedElements(element);
			ownTagLabel.setText(element.getLabel());
			ownTagEdit.setText(element.getValue());
			ownTagEdit.setElementId(element.getId());
			OrderElementsHelper.addEditText(ownTagEdit);
			// TODO pouzit resourci
			ownTagCheck.setText("Změnit");
			// The checkbox acts as an edit switch: checked enables the field in the blue colour,
			// and unchecked disables it in grey.
			ownTagCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				
				@Override
				@SuppressLint({ "ResourceAsColor", "ResourceAsColor" })
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

					if (isChecked){
						ownTagEdit.setEnabled(true);
						ownTagEdit.setTextColor(activity.getResources().getColor(R.color.Blue_FIO));
					}else{
						ownTagEdit.setEnabled(false);
						ownTagEdit.setTextColor(activity.getResources().getColor(R.color.fio_Gray));
					}
				}
			});
			// setChecked(true) fires the listener (enabled), then performClick toggles the box
			// back to unchecked and fires it again, so the field starts disabled and grey until
			// the user ticks the box.
			ownTagCheck.setChecked(true);
			ownTagCheck.performClick();

		}
		
		// BRACKET takes precedence: if both BRACKET and RMS_EASY_CLICK are present, only BRACKET
		// drives the checkbox, and RMS_EASY_CLICK is not marked as displayed here.
		if (visibleElementsMap.containsKey("BRACKET")){
			
			bracketEasyClickCheck.setVisibility(View.VISIBLE);
			OrderElementsHelper.addToAlreadyDisplayedElements("BRACKET");
			// Only the exact string "true" checks the box; any other text, such as "TRUE" or "1",
			// leaves it unchecked.
			if (visibleElementsMap.get("BRACKET").getValue().equals("true")){
				bracketEasyClickCheck.setChecked(true);
			}else{
				bracketEasyClickCheck.setChecked(false);
			}
			
			// The listener is attached after the initial setChecked, so filling in the stored
			// value does not write back or trigger a layout rebuild.
			bracketEasyClickCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if(isChecked){
						// A Boolean is stored here, while setCheckboxLayout stores the strings
						// "true" and "false" for its elements.
						OrderElementsHelper.setElementValueInGetOrderForm("BRACKET", true);
					}else{
						OrderElementsHelper.setElementValueInGetOrderForm("BRACKET", false);
					}
					// Asks the activity to rebuild the form so that it reflects the new bracket
					// setting.
					activity.updateLayout();
				}
			});
			
			bracketEasyClickCheck.setText(visibleElementsMap.get("BRACKET").getLabel());
			// Every branch builds the bracket input fields from chooseElementForBracket, so they
			// appear even when the checkbox itself is hidden.
			LinkedHashMap<String, Elements> bracketElements = OrderElementsHelper.chooseElementForBracket(visibleElementsMap);
			setElementsForBracketEasyClick(bracketElements, inflater, componentLayout);
		
		}else if (visibleElementsMap.containsKey("RMS_EASY_CLICK")){

			OrderElementsHelper.addToAlreadyDisplayedElements("RMS_EASY_CLICK");
			if (visibleElementsMap.get("RMS_EASY_CLICK").getValue().equals("true")){
				bracketEasyClickCheck.setChecked(true);
			}else{
				bracketEasyClickCheck.setChecked(false);
			}
			bracketEasyClickCheck.setText(visibleElementsMap.get("RMS_EASY_CLICK").getLabel());
			bracketEasyClickCheck.setVisibility(View.VISIBLE);
			bracketEasyClickCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (isChecked){
						OrderElementsHelper.setElementValueInGetOrderForm("RMS_EASY_CLICK", true);
					}else{
						OrderElementsHelper.setElementValueInGetOrderForm("RMS_EASY_CLICK", false);
					}
					activity.updateLayout();
					
				}
			});

			LinkedHashMap<String, Elements> bracketElements = OrderElementsHelper.chooseElementForBracket(visibleElementsMap);
			setElementsForBracketEasyClick(bracketElements, inflater, componentLayout);
		}else{
			// Neither key is present, so the checkbox is hidden, but the bracket inputs below are
			// still created.
			bracketEasyClickCheck.setVisibility(View.GONE); // skrije se moznost nastaveni easy bracket
			LinkedHashMap<String, Elements> bracketElements = OrderElementsHelper.chooseElementForBracket(visibleElementsMap);
			setElementsForBracketEasyClick(bracketElements, inflater, componentLayout);
		}
		return v;
	}
	
	/**
	 * Method for filling a layout "other elements" with all buying order elements which are not already filled
	 * @param activity actual GetOrderActivity
	 * @param elementsMap LinkedHashMap which contains all elements for filling
	 * @return returns other components layout
	 */
	public static View setOtherComponentLayout(GetOrderActivity activity, LinkedHashMap<String, Elements> elementsMap){

		LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
		View v = inflater.inflate(R.layout.order_buying_other_elements, null); // container
		LinearLayout otherComponentLayout = (LinearLayout) v.findViewById(R.id.order_buying_other_component_layout);

		// Only the elements chosen by chooseOtherElements are laid out here, in the priority order
		// produced next.
		LinkedHashMap<String, Elements> otherElementsMap = OrderElementsHelper.chooseOtherElements(elementsMap);
		
		// setByPriority
		LinkedHashMap<String, Elements> sortedMap = Helper.sortByPriority(otherElementsMap);
		// Debug logging of the sorted order; it has no effect on the views.
		for (Elements element : sortedMap.values()){
			Log.i("setByPriority", element.getId()+": priority: "+element.getPriority());
		}
		
		for(Elements element : sortedMap.values()){

			// The widget kind is looked up from the element id; types not handled in the switch
			// are silently skipped.
			OrderElementsHelper.ElementType type = OrderElementsHelper.getElementType(element.getId());
			switch(type){
			case OPTIONBOX:
				// Only the group label is created here; radio items must be added later through
				// setOptionboxItem, which relies on the static radioGroup set by this call.
				otherComponentLayout.addView(setOptionboxLayout(activity, element.getLabel()));
				break;
			case INPUT:
				otherComponentLayout.addView(setInputLayout(activity, element.getLabel(), element.getValue(), element.getId()));
				break;
			case COMBOBOX:
				
				// The combobox options are the elements in the group identified by this element's
				// id; a selection writes the option's value under that group id.
				ArrayList<Elements> elementsList = OrderElementsHelper.getElementsInGroup(element.getId());
				elementsList = Helper.sortByPriority(elementsList);
				for (Elements e : elementsList){
					Log.i("sorted combobox items", e.getId()+" priority: "+e.getPriority());
				}
				// The adapter and the list passed to setComboboxLayout are the same sorted list,
				// so spinner positions match list indices in setSpinnerDefaultItem.
				OrdersSpinnerAdapter adapter = new OrdersSpinnerAdapter(elementsList, inflater);
				otherComponentLayout.addView(setComboboxLayout(activity, element.getLabel(), element.getValue(), adapter, elementsList));
				break;
			case CHECKBOX:
				otherComponentLayout.addView(setCheckboxLayout(activity, element));
				break;
			default:
				break;
			}

		}
		return v;
	}
	
	/**
	 * Method for setting components for setting Bracket Easy Click
	 * @param bracketElements
	 * @param inflater
	 * @param componentLayout
	 */
	private static void setElementsForBracketEasyClick(LinkedHashMap<String, Elements> bracketElements, LayoutInflater inflater, LinearLayout componentLayout){
		// Each bracket element becomes one label and input row, is marked as displayed and has its
		// edit field registered so the value can be collected later.
		for (Elements element : bracketElements.values()){
			OrderElementsHelper.addToAlreadyDisplayedElements(element);
			// create view container
			View component = inflater.inflate(R.layout.order_input_layout, null);
			TextView label = (TextView) component.findViewById(R.id.order_input_label);
			EditTextOrder edit = (EditTextOrder) component.findViewById(R.id.order_input_edit);
			label.setText(element.getLabel());
			edit.setElementId(element.getId());
			// The literal string "null" means no value, so the field is left empty instead of
			// showing the word.
			if (!element.getValue().equals("null")){
				edit.setText(element.getValue());
			}
			edit.setElementId(element.getId());
			OrderElementsHelper.addEditText(edit);
			componentLayout.addView(component);
		}
		
	}
	
	/**
	 * Default method for setting all permanent visible elements - order quantity, SE price, required valued
	 * @param activity actual GetOrderActivity
	 * @param elementsMap LinkedHashmap which contains all data required for creating view
	 * @param priceForOne price for one SE
	 * @return retuns created view with all required elements
	 */
	public static View setAlwaysVisibleLayoutComponent(final GetOrderActivity activity, LinkedHashMap<String, Elements> elementsMap, String priceForOne){

		LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
		View v = inflater.inflate(R.layout.order_buying_always_visible_components, null);

		final TextView amountLabel = (TextView) v.findViewById(R.id.order_buying_amount_label);
		final EditTextOrder amountEdit = (EditTextOrder) v.findViewById(R.id.order_buying_amount_edittext);
		final TextView priceLabel = (TextView) v.findViewById(R.id.order_buying_price_label);
		final EditTextOrder priceEdit = (EditTextOrder) v.findViewById(R.id.order_buying_price_edittext);
		final TextView priceView = (TextView) v.findViewById(R.id.order_buying_price);
		final TextView validityFromLabel = (TextView) v.findViewById(R.id.order_buying_validity_from_label);
		final EditTextOrder validityFromEdit = (EditTextOrder) v.findViewById(R.id.order_buying_validity_from_edittext);
		final TextView validityToLabel = (TextView) v.findViewById(R.id.order_buying_validity_to_label);
		final EditTextOrder validityToEdit = (EditTextOrder) v.findViewById(R.id.order_buying_validity_to_edittext);
		final TextView marketLabel = (TextView) v.findViewById(R.id.order_market_label);
		final Spinner marketSpinner = (Spinner) v.findViewById(R.id.order_combobox_markets);
		
		// The per-unit price text is shown as given, with no formatting.
		priceView.setText(priceForOne);
		
		// MNOZSTVI and OBJEM share the same amount label and field; when both exist, OBJEM is
		// handled later and overwrites the label, the text and the element id, and the same field
		// is registered twice.
		if (elementsMap.containsKey("MNOZSTVI")){
			Elements element = elementsMap.get("MNOZSTVI");
			OrderElementsHelper.addToAlreadyDisplayedElements(element);
			amountLabel.setText(element.getLabel());
			
			if (!element.getValue().equals("null")){
				amountEdit.setText(element.getValue());
			}
			
			amountEdit.setElementId(element.getId());
			amountLabel.setVisibility(View.VISIBLE);
			amountEdit.setVisibility(View.VISIBLE);
			OrderElementsHelper.addEditText(amountEdit);
		}
		
		// getPriceElement picks one price element by key precedence; when none exists, the price
		// row is hidden.
		if (getPriceElement(elementsMap) != null){
			Elements element = getPriceElement(elementsMap);
			OrderElementsHelper.addToAlreadyDisplayedElements(element);
			priceLabel.setText(element.getLabel());
			if (!element.getValue().equals("null")){
				priceEdit.setText(element.getValue());
			}
			priceEdit.setElementId(element.getId());

			priceLabel.setVisibility(View.VISIBLE);
			priceEdit.setVisibility(View.VISIBLE);
			OrderElementsHelper.addEditText(priceEdit);
		}else{
			priceLabel.setVisibility(View.GONE);
			priceEdit.setVisibility(View.GONE);
		}
		
		if (elementsMap.containsKey("OBJEM")){
			Elements element = elementsMap.get("OBJEM");
			OrderElementsHelper.addToAlreadyDisplayedElements(element);
			amountLabel.setText(element.getLabel());
			
			if (!element.getValue().equals("null")){
				amountEdit.setText(element.getValue());
			}
			amountEdit.setElementId(element.getId());
			amountLabel.setVisibility(View.VISIBLE);
			amountEdit.setVisibility(View.VISIBLE);
			OrderElementsHelper.addEditText(amountEdit);
		}
		
		// The field shows a formatted date, while setRealValue keeps the raw element value. If
		// formatting throws ApplicationException, the stack trace is printed and the layout's
		// default text stays, but the label, real value and listener are still set.
		if (elementsMap.containsKey("PLATNY_OD")){
			Elements element = elementsMap.get("PLATNY_OD");
			OrderElementsHelper.addToAlreadyDisplayedElements(element);
			try {
				validityFromEdit.setText(Helper.getFioDateNotationCZString(Helper.getFioDate(element.getValue(), true), true));
			} catch (ApplicationException e1) {
				e1.printStackTrace();
			}
			validityFromLabel.setText(element.getLabel());
			validityFromEdit.setRealValue(element.getValue());
			validityFromEdit.setElementId(element.getId());
			validityFromLabel.setVisibility(View.VISIBLE);
			validityFromEdit.setVisibility(View.VISIBLE);
			validityFromEdit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				try {
					// The shown text is parsed back into a date, both to remember it in
					// validityFrom and to use as the dialog's starting value. The start-date
					// dialog gets no lower bound (null). If parsing throws, the dialog is not
					// opened.
					validityFrom = Helper.getFioDate(Helper.getFioDateTimeFormat(validityFromEdit.getText().toString(), true), true);
					OrderDateListeners.showDateTimeDialog(activity, activity, validityFromEdit, Helper.getFioDate(Helper.getFioDateTimeFormat(validityFromEdit.getText().toString(), true), true), true, null);
				} catch (ApplicationException e) {
					e.printStackTrace();
				}
				}
			});
			OrderElementsHelper.addEditText(validityFromEdit);
		}
		
		if (elementsMap.containsKey("PLATNY_DO")){
			Elements element = elementsMap.get("PLATNY_DO");
			OrderElementsHelper.addToAlreadyDisplayedElements(element);
			try {
				validityToEdit.setText(Helper.getFioDateNotationCZString(Helper.getFioDate(element.getValue(), true), true));
			} catch (ApplicationException e1) {
				e1.printStackTrace();
			}
			validityToLabel.setText(element.getLabel());
			validityToEdit.setRealValue(element.getValue());
			validityToEdit.setElementId(element.getId());
			validityToLabel.setVisibility(View.VISIBLE);
			validityToEdit.setVisibility(View.VISIBLE);
			validityToEdit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try {
					// the "valid from" date is the lower bound for the "valid to" date
					validityFrom = Helper.getFioDate(Helper.getFioDateTimeFormat(validityFromEdit.getText().toString(), true), true);
					// The dialog opens at the current end date, limited below by the start date.
					// If the start field holds no parseable text (for example when PLATNY_OD was
					// absent and the field was never filled), the exception is caught and no
					// dialog appears.
					OrderDateListeners.showDateTimeDialog(activity, activity, validityToEdit, Helper.getFioDate(Helper.getFioDateTimeFormat(validityToEdit.getText().toString(), true), true), true, validityFrom);
				} catch (ApplicationException e) {
					e.printStackTrace();
				}
				}
			});
			OrderElementsHelper.addEditText(validityToEdit);
		}
		
		// The market spinner lists the TRH group's elements sorted by priority, with the current
		// value preselected.
		if (elementsMap.containsKey("TRH")){
			Elements element = elementsMap.get("TRH");
			OrderElementsHelper.addToAlreadyDisplayedElements(element);
			marketLabel.setText(element.getLabel());
			
			// get all elements belonging with market - TRH
			ArrayList<Elements> elementsList = OrderElementsHelper.getElementsInGroup(element.getId());
			elementsList = Helper.sortByPriority(elementsList);
			// create adapter
			OrdersSpinnerAdapter adapter = new OrdersSpinnerAdapter(elementsList, inflater);
			marketSpinner.setAdapter(adapter);
			// If no option matches the stored value, the helper returns -1 rather than a valid
			// position.
			marketSpinner.setSelection(setSpinnerDefaultItem(elementsList, element.getValue()));
			marketSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			
				// Per-listener flag that lets the first onItemSelected callback, which Android
				// fires for the initial selection, store the value without calling updateLayout;
				// this avoids a rebuild every time the layout is built.
				private boolean init = true;
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					Elements element = (Elements) parent.getItemAtPosition(position);
					String elementId = element.getId();
					// The value is stored under the group id, which is the TRH element's id, on
					// every callback, including the initial one.
					OrderElementsHelper.setElementValueInGetOrderForm(element.getGroupId(), element.getValue());
					Log.i("OnItemSelectedListener()", element.getGroupId());
					// the first call comes from the initial selection, not from the user
					if (!init){
						Log.i("TRH spinner", "updating layout...");
						activity.updateLayout();
					}
					init = false;
				}
				
				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
			});
		}
		
		return v;
		
	}
	
	/**
	 * Returns the index of the first option whose value equals the given value, or -1. For
	 * example, the values ["A","B","B"] with "B" give 1; a null value matches nothing and gives
	 * -1.
	 */
	private static int setSpinnerDefaultItem(ArrayList<Elements> elementsList, String value){
		
		int nothingSelectedPos = -1;
		for (int i = 0; i < elementsList.size(); i++){
			if (elementsList.get(i).getValue().equals(value)){
				return i;
			}
		}
		
		return nothingSelectedPos;
	}
	

	
	
	/**
	 * Keys are checked in a fixed order, CENA first and then the currency variants, and the first
	 * key present wins. For example, a map with both CENA_USD and CENA_EUR yields the CENA_USD
	 * element.
	 */
	private static Elements getPriceElement(LinkedHashMap<String, Elements> elementsMap){
		if (elementsMap.containsKey("CENA")){
			return elementsMap.get("CENA");
		}else if (elementsMap.containsKey("CENA_CZK")){
			return elementsMap.get("CENA_CZK");
		}else if (elementsMap.containsKey("CENA_USD")){
			return elementsMap.get("CENA_USD");
		}else if (elementsMap.containsKey("CENA_EUR")){
			return elementsMap.get("CENA_EUR");
		}else if (elementsMap.containsKey("CENA_PLN")){
			return elementsMap.get("CENA_PLN");
		}else if (elementsMap.containsKey("CENA_HUF")){
			return elementsMap.get("CENA_HUF");
		}
		
		return null;
	}
	
	/**
	 * Method create view for every text input, prepares for filling with buying order elements
	 * @param context actual application context
	 * @param label text label of input element
	 * @param value value of input element
	 * @return filled view
	 */
	public static View setInputLayout(Context context, String label, String value, String id){
		
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
		View v = inflater.inflate(R.layout.order_input_layout, null);
		TextView labelText = (TextView) v.findViewById(R.id.order_input_label)	;
		EditTextOrder editText = (EditTextOrder) v.findViewById(R.id.order_input_edit);
		labelText.setText(label);
		// As in the other inputs, the string "null" leaves the field empty; a real null value is
		// not checked and would fail on equals.
		if (!value.equals("null")){
			editText.setText(value);
		}
		// The id links the field back to its form element when values are collected from the
		// registered edit texts.
		editText.setElementId(id);
		OrderElementsHelper.addEditText(editText); // add for later value completing
		
		return v;
	}
	
	/**
	 * Method for creating a combo-box components and filling it with actual data
	 * @param activity actual GetOrderActivity
	 * @param label text label
	 * @param actualValue actual value
	 * @param elementsList elements which will be filled into spinner
	 * @return returned filled view
	 */
	public static View setComboboxLayout(final GetOrderActivity activity, String label, String actualValue, OrdersSpinnerAdapter adapter, ArrayList<Elements> elementsList){

		LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
		View v = inflater.inflate(R.layout.order_combobox_layout, null);
		TextView labelText = (TextView) v.findViewById(R.id.order_combobox_label);
		Spinner spinner = (Spinner) v.findViewById(R.id.order_combobox);
		// The adapter must list its items in the same order as elementsList, because the default
		// position is computed from elementsList.
		spinner.setAdapter(adapter);
		labelText.setText(label);
		spinner.setSelection(setSpinnerDefaultItem(elementsList, actualValue));
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			
			// Skips updateLayout on the first callback, which comes from the initial selection
			// rather than the user, so building the spinner does not trigger a rebuild.
			private boolean init = true;
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

				Elements element = (Elements) parent.getItemAtPosition(position);
				String elementId = element.getId();
				// The selected option's value is stored under its group id, not under the option's
				// own id.
				OrderElementsHelper.setElementValueInGetOrderForm(element.getGroupId(), element.getValue());
				Log.i("OnItemSelectedListener()", element.getGroupId());
				if (!init){
					Log.i("Spinner", "updating layout...");
					activity.updateLayout();
				}
				init = false;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parentView) {
				
			}
			
		});
		
		return v;
	}

	/**
	 * Method for creating a check-box components and filling it with actual data
	 * @param activity actual GetOrderActivity
	 * @param element actual Elements which will be filled into check-box
	 * @return returned filled view
	 */
	public static View setCheckboxLayout(final GetOrderActivity activity, final Elements element){
		
		LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
		View v = inflater.inflate(R.layout.order_checkbox_layout, null);
		final CheckBox checkBox = (CheckBox) v.findViewById(R.id.order_checkbox);
		Log.i("setCheckBox", element.getLabel()+": "+Boolean.parseBoolean(element.getValue()));
		checkBox.setText(element.getLabel());
		// The element id is kept as the view tag so the checkbox can be matched to its element.
		checkBox.setTag(element.getId());
		// Boolean.parseBoolean treats "true" in any letter case as checked and null or any other
		// text as unchecked. The listener is attached afterwards, so this initial state is not
		// written back.
		checkBox.setChecked(Boolean.parseBoolean(element.getValue()));
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

				if(isChecked){
					OrderElementsHelper.setElementValueInGetOrderForm(element.getId(), "true");
					// Setting the state the box already has is a no-op in CompoundButton, so this
					// does not re-enter the listener.
					checkBox.setChecked(true);
					activity.updateLayout();
				}else{
					OrderElementsHelper.setElementValueInGetOrderForm(element.getId(), "false");
					checkBox.setChecked(false);
					activity.updateLayout();
				}
				
			}
		});
		
		return v;
	}
	
	/**
	 * Method for creating a option-box group
	 * @param context actual application context
	 * @param label text group label
	 * @return returned view
	 */
	public static View setOptionboxLayout(Context context, String label){
		// Each call replaces the shared group, so items added afterwards go only to the newest
		// group.
		radioGroup = null;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
		View v = inflater.inflate(R.layout.order_optionbox_layout, null);
		TextView groupLabel = (TextView) v.findViewById(R.id.order_optionbox_label);
		radioGroup = (RadioGroup) v.findViewById(R.id.order_optionbox_radiogroup);
		groupLabel.setText(label);
		
		return v;
	}
	
	/**
	 * Method for setting item label of option-box
	 * @param context actual application context
	 * @param v view in which option-box items will be added
	 * @param label individual option-box item label
	 */
	public static void setOptionboxItem(Context context, View v, String label, RadioButtonListener radioButtonListener){
		// Each item is inflated separately, given the caller's click listener and label, and
		// appended to the current static radioGroup; the View parameter v is not used.
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
		View optionboxView = inflater.inflate(R.layout.order_optionbox_item_layout, null);
		RadioButton radioButton = (RadioButton) optionboxView.findViewById(R.id.order_optionbox_item);
		radioButton.setOnClickListener(radioButtonListener);
		radioButton.setText(label);
		radioGroup.addView(radioButton);
	}
	
	/**
	 * This is a non-static inner class, so creating one requires an enclosing OrderElements
	 * instance; it stores the element it was built for.
	 */
	class RadioButtonListener implements View.OnClickListener{
		
		private Elements elements;
		public RadioButtonListener(Elements elements){
			this.elements = elements;
		}

		@Override
		public void onClick(View v) {
			
		}
		
	}
	
	/**
	 * Unlike the anonymous spinner listeners above, this one has no init flag, so it calls
	 * updateLayout on every selection, including the initial one Android reports. This is also a
	 * non-static inner class that needs an OrderElements instance.
	 */
	public class SpinnerSelectedItemListener implements AdapterView.OnItemSelectedListener{

		private GetOrderActivity activity;
		
		public SpinnerSelectedItemListener(GetOrderActivity activity){
			this.activity = activity;
		}
		
		private String actualElementId;
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			Elements element = (Elements) parent.getItemAtPosition(position);
			String elementId = element.getId();
			// As with the other spinners, the selected value is stored under the option's group
			// id.
			OrderElementsHelper.setElementValueInGetOrderForm(element.getGroupId(), element.getValue());
			Log.i("OnItemSelectedListener()", element.getGroupId());
			activity.updateLayout();
			
		}
		@Override
		public void onNothingSelected(AdapterView<?> parentView) {
			
		}
		
	}
	
	/**
	 * Both methods set a static flag, so the change applies to every OrderElements instance.
	 */
	public void enableOnItemSelected(){
		onItemSelected = true;
	}
	public void disableOnItemSelected(){
		onItemSelected = false;
	}
	
}
