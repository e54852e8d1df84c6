/*
 * Keeps static state for one order form and answers questions about its elements.
 * initGetOrderFormRequest gets the GetOrderForm instance and sends its request, so it must run
 * before any method that reads the form's element map. Visibility and group filtering go through
 * checkCondition, which tests each option's conditions against other elements' current values via
 * solveCondition and compareValues. Separate static maps track the elements already displayed and
 * the EditTextOrder views whose text setElementsMapFromEditTexts writes back. getRequiredElements
 * and prepareElementToValidation then turn the filled elements into id/value pairs.
 */
package cz.nordevio.fio.orders;

import android.content.Context;
import android.util.Log;
import android.util.Pair;

import cz.nordevio.fio.Helper;
import cz.nordevio.fio.api.AppData;
import cz.nordevio.fio.api.Elements;
import cz.nordevio.fio.api.GetOrderForm;
import cz.nordevio.fio.api.OrderInit;
import cz.nordevio.fio.entity.EditTextOrder;
import cz.nordevio.framework.exception.ApplicationException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;

public class OrderElementsHelper {
	
	private static final String NEQ = "NEQ";
	private static final String LT = "LT";
	private static final String GT = "GT";
	private static final int BOOLEAN_TYPE = 5;
	private static final int DATE_TYPE = 4;
	private static final int DOUBLE_TYPE = 3;
	private static final int STRING_TYPE = 2;
	private static final int INTEGER_TYPE = 1;
	private static final int LONG_TYPE = 0;
	private static final String EQ = "EQ";
	/**
	 * Shared by every static method that reads the form and set only by initGetOrderFormRequest,
	 * so that method must be called first.
	 */
	private static GetOrderForm getOrderForm;
	/**
	 * EditTextOrder views keyed by element id, in insertion order. addEditText and setDateEditText
	 * fill it, and setElementsMapFromEditTexts reads it back through getEditTextMap.
	 */
	private static LinkedHashMap<String, EditTextOrder> editTextsMap = new LinkedHashMap<String, EditTextOrder>();

	/**
	 * getElementType picks these from an element's numeric type, 0 to 6 in declaration order, and
	 * gives UNKNOWN for any other number.
	 */
	public static enum ElementType {
		COMBOBOX, COMBOBOX_ITEM, INPUT, LABEL, OPTIONBOX, OPTIONBOX_ITEM, CHECKBOX, UNKNOWN
	}

	public OrderElementsHelper() {

	}
	
	/**
	 * Elements already placed on screen, keyed by id. It starts null, either
	 * addToAlreadyDisplayedElements overload creates it, and clearAlreadyDisplayedElements resets
	 * it to null. So both choose methods need at least one add since the last clear.
	 */
	private static LinkedHashMap<String, Elements> alreadyDisplayedElements;

	/**
	 * inicializace request s getOrderForm
	 * 
	 * @throws JSONException
	 * @throws ApplicationException
	 */
	public static void initGetOrderFormRequest(GetOrderForm.OrderType orderType, Context context) throws ApplicationException, JSONException {
		
		// The element map and list are cleared before the request so the new response fills them
		// from empty.
		getOrderForm = GetOrderForm.getInstance(AppData.appVersion, orderType, context);
		getOrderForm.setElementsMap(null);
		getOrderForm.setElementsList(null);
		
		// When the stored response equals the literal "prdlajz", the form is requested with the
		// session token. Otherwise the stored text is passed to sendRequest in place of the token.
		if(OrderPreferences.loadResponse(orderType, context).equals("prdlajz")){
			Log.i("initGetOrderFormRequest", "loading form from server");
			getOrderForm.sendRequest(AppData.getToken(), null, orderType);
		}else{
			Log.i("initGetOrderFormRequest", "loading form from cache");
			getOrderForm.sendRequest(null, OrderPreferences.loadResponse(orderType, context), orderType);
		}
	}
	/**
	 * Returns the visible elements whose key contains "CENA" anywhere and that are not yet
	 * displayed, in input order. A key containing "CENA" twice is matched twice but stored once,
	 * because the second put overwrites the same key.
	 */
	public static LinkedHashMap<String, Elements> chooseElementForBracket(LinkedHashMap<String, Elements> visibleElementsMap){
		
		LinkedHashMap<String, Elements> bracketElements = new LinkedHashMap<String, Elements>();
		for(Map.Entry<String, Elements> entry : visibleElementsMap.entrySet()){
			Pattern p = Pattern.compile("CENA");
			Matcher m = p.matcher(entry.getKey());
			while(m.find()){
				if(! alreadyDisplayedElements.containsKey(entry.getKey()))
				bracketElements.put(entry.getKey(), entry.getValue());
			}
		}
		return bracketElements;
	}
	/**
	 * Returns every visible element not yet in alreadyDisplayedElements, keeping the input order.
	 */
	public static LinkedHashMap<String, Elements> chooseOtherElements(LinkedHashMap<String, Elements> visibleElementsMap){
		
		LinkedHashMap<String, Elements> otherVisibleElements = new LinkedHashMap<String, Elements>();
		for(Map.Entry<String, Elements> entry : visibleElementsMap.entrySet()){
			if(! alreadyDisplayedElements.containsKey(entry.getKey()))
				otherVisibleElements.put(entry.getKey(), entry.getValue());
		}
		return otherVisibleElements;
	}
	public static void addToAlreadyDisplayedElements(String key){
		if(alreadyDisplayedElements == null)
			alreadyDisplayedElements = new LinkedHashMap<String, Elements>();
		// The element is looked up in the form map. An unknown key is still recorded, with a null
		// value, so later containsKey checks treat it as displayed.
		alreadyDisplayedElements.put(key, getOrderForm.getElementsMap().get(key));
	}
	public static LinkedHashMap<String, Elements> getAlreadyDisplayedElements(){
		return alreadyDisplayedElements;
	}
	public static void clearAlreadyDisplayedElements(){
		alreadyDisplayedElements = null;
	}
	public static void addToAlreadyDisplayedElements(Elements el){
		if(alreadyDisplayedElements == null)
			alreadyDisplayedElements = new LinkedHashMap<String, Elements>();
		// Keyed by the element's own id, so it replaces any entry added earlier under that id
		// through the String overload.
		alreadyDisplayedElements.put(el.getId(), el);
	}

	/**
	 * Builds an id-keyed map from the form's element list. With duplicate ids the later element
	 * wins but keeps the first one's position, as LinkedHashMap.put does for an existing key.
	 */
	public static LinkedHashMap<String, Elements> moveElementsToMap(){
		ArrayList<Elements> elementsList = getOrderForm.getElementsList();
		LinkedHashMap<String, Elements> elementsMap = new LinkedHashMap<String,Elements>();
		
		for(Elements element : elementsList){
			elementsMap.put(element.getId(), element);
		}
		return elementsMap;
	}
	
	public static void clearGetOrderForm(){
		getOrderForm.setElementsMap(null);
		getOrderForm.setElementsMap(null);
	}

	/**
	 * Same keying and duplicate handling as the no-argument overload, but for the given list.
	 */
	public static LinkedHashMap<String, Elements> moveElementsToMap(ArrayList<Elements> elementsList){
		LinkedHashMap<String, Elements> elementsMap = new LinkedHashMap<String,Elements>();
		
		for(Elements element : elementsList){
			elementsMap.put(element.getId(), element);
		}
		return elementsMap;
	}
	/**
	 * vyjmuti elementu z getOrderForm
	 * 
	 * @param id
	 */
	public static void removeElementInGetOrderForm(Elements id) {
		// Only the map entry is removed; the form's element list is left as it is.
		getOrderForm.getElementsMap().remove(id.getId());
	}

	/**
	 * vraci ticker instrumentu
	 * 
	 * @return
	 */
	public static String getTicker() {
		// Requires a CENINA_SYMBOL element in the form map.
		return getOrderForm.getElementsMap().get("CENINA_SYMBOL").getValue();
	}
	
	/**
	 * nastaveni default values elementum; ID a hodna dostane z orderInit
	 * 
	 * @param forDefaultValues
	 */
	public static void setElementsInGetOrderForm(ArrayList<OrderInit.InitValues> forDefaultValues){
		// Values are written into the map's element objects in place, and every init id must name
		// an existing element.
		LinkedHashMap<String, Elements> elementsMap = getOrderForm.getElementsMap();
		for(OrderInit.InitValues val : forDefaultValues){
			elementsMap.get(val.getId()) .setValue(val.getValue());
			Log.i("setElementsInGetOrderForm()", val.getId() + ": " + val.getValue());
		}
		getOrderForm.setElementsMap(elementsMap);
	}
	
	/**
	 * vraci vsechny elementy v jedne groupId
	 * 
	 * @param groupId
	 * @return
	 */
	public static ArrayList<Elements> getElementsInGroup(String groupId) {
		// Keeps elements, in map order, whose group id equals groupId and for which checkCondition
		// holds. Elements with a null group id are skipped.
		LinkedHashMap<String, Elements> elementsMap = getOrderForm.getElementsMap();
		ArrayList<Elements> elementsGroup = new ArrayList<Elements>();
		Iterator<Elements> iterator = elementsMap.values().iterator();
		while (iterator.hasNext()) {
			Elements el = iterator.next();
			if (el.getGroupId() != null) {
				if (el.getGroupId().equals(groupId)) {
					if(checkCondition(el))
						elementsGroup.add(el);
				}
			}
		}
		return elementsGroup;
	}
	public static boolean hasOptions(String id){
		// True when the element has at least one option; options carry the conditions
		// checkCondition reads. The id must exist, since getElement returns null otherwise.
		return getElement(id).getOptionsList().size() != 0;
	}
	
	/**
	 * vraci true, pokud je view povinny, jinak false
	 * 
	 * @param id
	 * @return
	 */
	public static boolean checkIfRequired(String id){
		Elements el = getElement(id);
		// A null always-required flag counts as not required.
		return el.getAlwaysRequired() == null ? false : (boolean)el.getAlwaysRequired();
	}
	
	/**
	 * nastaveni priznaku visibleInLayout, vraceni LinkedHashMapy s viditelnymi komponentami
	 * 
	 * @return
	 */
	public static LinkedHashMap<String, Elements> setComponentVisibilityForLayout(){
		// The result holds only the elements made visible, in form-map order; the flags are set in
		// place on the form's own elements.
		LinkedHashMap<String, Elements> visibleElementsMap = new LinkedHashMap<String, Elements>();
		LinkedHashMap<String, Elements> elementsMap = getOrderForm.getElementsMap();

		Iterator<Map.Entry<String, Elements>> iterator = elementsMap.entrySet().iterator();
		while(iterator.hasNext()){
			Map.Entry<String, Elements> entry = iterator.next();
			String key = entry.getKey();
			Elements value = entry.getValue();
			// Every element starts hidden, so only a branch below that sets true can show it.
			value.setVisibleInLayout(false);
			// With options and visible by default, the element is shown only while its conditions
			// are not met.
			if(hasOptions(value.getId()) && value.getDefaultVisible()){
				if(checkCondition(value)){
					value.setVisibleInLayout(false);
				}else{
					value.setVisibleInLayout(true);
					visibleElementsMap.put(value.getId(), value);
				}
			}else if(hasOptions(value.getId()) && !value.getDefaultVisible()){
				if(checkCondition(value)){
					if(value.getGroupId() == null || value.getGroupId().toString().equals("null")){
						value.setVisibleInLayout(true);
						visibleElementsMap.put(value.getId(), value);
					}else{
						value.setVisibleInLayout(false);
					}
				}else{
					value.setVisibleInLayout(false);
				}
			}else if(!hasOptions(value.getId()) && !value.getDefaultVisible()){
				value.setVisibleInLayout(false);
			}else if(value.getGroupId() != null){
				if(value.getGroupId().toString().equals("null")){
					value.setVisibleInLayout(true);
					visibleElementsMap.put(value.getId(), value);
				}else{
					value.setVisibleInLayout(false);
				}
			}else{
				// No options, visible by default and a null group id: shown. Its group id becomes
				// "null", so a later pass takes the branch above and keeps it visible.
				value.setVisibleInLayout(true);
				value.setGroupId("null");
				visibleElementsMap.put(value.getId(), value);
			}
		}
		getOrderForm.setElementsMap(elementsMap);
		return visibleElementsMap;
	}	
	
	public static void printAllElements(){
		// Logs the id, value and visibility flag of every form element.
		HashMap<String, Elements> elementsMap = getOrderForm.getElementsMap();
		for(Elements e : elementsMap.values()){
			Log.i("printAllElements()", e.getId() + ": " + e.getValue() + " - " + e.isVisibleInLayout());
		}
	}
	
	public static void printVisibleElements(HashMap<String, Elements> visibleElementsMap){
		for(Elements e : visibleElementsMap.values()){
			Log.i("printVisibleElements()", "id: " + e.getId() + "; value: " + e.getValue() + "; visible: " + e.isVisibleInLayout() + "; priority: " + e.getPriority()) ;
		}
	}
	
	public static void printVisibleElements(ArrayList<Elements> visibleElementsArrayList){
		for(Elements e : visibleElementsArrayList){
			Log.i("printVisibleElements()", "id: " + e.getId() + "; value: " + e.getValue() + "; visible: " + e.isVisibleInLayout() + "; priority: " + e.getPriority()) ;
		}
	}

	public static void clearVisibleInLayoutParam(){
	}
	
	/**
	 * vraci true, pokud je view viditelna v layoutu, jinak false
	 * 
	 * @param id
	 * @param defaultValue
	 * @return
	 */
	public static boolean checkIfVisible(String id, ArrayList<OrderInit.InitValues> defaultValue) {
		// Applies the first three rules of setComponentVisibilityForLayout without the group
		// checks and without changing any flag. An element with no options that is visible by
		// default yields true.
		Elements el = getElement(id);
		if (hasOptions(id) && el.getDefaultVisible()) {
			if (checkCondition(el))
				return false;
			else
				return true;
		} else if (hasOptions(id) && !el.getDefaultVisible()) {
			if (checkCondition(el)) {
				return true;
			}else
				return false;
		} else if (!hasOptions(id) && !el.getDefaultVisible()) {
			return false;
		} else
			return true;
	}

	/**
	 * pridani elements do listu
	 * 
	 * @param elements
	 */
	public static void addElementsToList(ArrayList<Elements> elements) {
		getOrderForm.addToElementsList(elements);
	}

	/**
	 * pridani z elements do mapy
	 * 
	 * @param elements
	 */
	public static void addElementsToMap(ArrayList<Elements> elements) {
		getOrderForm.addToElementsMap(elements);
	}

	public static String getElementLabel(String id) {
		return getElement(id).getLabel();

	}

	public static String getElementGroupId(String id) {
		return getElement(id).getGroupId();
	}
	
	public static HashMap<String, Elements> getAlwaysRequiredElements(HashMap<String, Elements> visibleElementsMap){
		
		// Each form entry whose key is in visibleElementsMap has its value replaced by the visible
		// map's object. entry.setValue writes through to the form map.
		HashMap<String, Elements> elementsMap = getOrderForm.getElementsMap();
		HashMap<String, Elements> requiredElements = new HashMap<String, Elements>();
		
		for(Map.Entry<String, Elements> entry : elementsMap.entrySet()){
			if(visibleElementsMap.containsKey(entry.getKey())){
				entry.setValue(visibleElementsMap.get(entry.getKey()));
			}
			// Only a flag exactly equal to TRUE counts; null and false are left out.
			if(Boolean.TRUE.equals(entry.getValue().getAlwaysRequired()))
				requiredElements.put(entry.getKey(), entry.getValue());
		}	
		return requiredElements;
	}
	public static String getLabelForValue(String values, ArrayList<Elements> list){
		// Returns the label of the first element whose value equals values, or an empty string
		// when none matches.
		String label = "";
		Iterator<Elements> iterator = list.iterator();
		
		while(iterator.hasNext()){
			Elements el = iterator.next();
			if(el.getValue().equals(values)){
				label = el.getLabel();
				break;
			}
		}
		return label;
	}
	public static String getValue(String id){
		return getElement(id).getValue();
	}
	public static void addEditText(EditTextOrder editText){
		// Removing before putting moves a re-added id to the end of the LinkedHashMap, where a
		// plain put would keep its old position.
		if(editTextsMap.containsKey(editText.getElementId())){
			editTextsMap.remove(editText.getElementId());
		}
			editTextsMap.put(editText.getElementId(), editText);
	}
	public static LinkedHashMap<String, EditTextOrder> getEditTextMap(){
		return editTextsMap;
	}
	public static void clearEdittextsMap(){
		// A new map replaces the old one, so a map obtained earlier from getEditTextMap keeps its
		// old entries.
		editTextsMap = null;
		editTextsMap = new LinkedHashMap<String, EditTextOrder>();
	}

	/**
	 * kontrola, jestli je condition splnena
	 * 
	 * @param elements
	 * @return
	 */
	private static boolean checkCondition(Elements elements) {
		// Options are ORed and each option's conditions are ANDed. The result is true as soon as
		// one option has all its conditions true, and true when there are no options. Example:
		// options [A EQ "1", B EQ "2"] then [C NEQ "x"], with A = "1", B = "3", C = "y". The first
		// option fails at B, the second passes, so the result is true.
		ArrayList<Elements.Options> condition = elements.getOptionsList();
		boolean conditionState = true;
		for(int i=0; i<condition.size(); i++){
			ArrayList<Elements.Options.Conditions> conditionList = condition.get(i).getConditionList();
			for(int j=0; j<conditionList.size(); j++){
				if(solveCondition(conditionList.get(j).getElementId(), conditionList.get(j).getValue(), conditionList.get(j).getOperator())){
			}else{
				conditionState = false;
				break;
			}
			// Runs only after a condition holds, restoring true for this option after a failure in
			// an earlier one.
			conditionState = true;
		}
		// Stops at the first option whose conditions all held. An option with an empty condition
		// list keeps the state left by the previous option, or true if it is first.
		if(conditionState == true){
			break;
			}
		}
		return conditionState;
	}

	/**
	 * vykonani comparringu mezi hotnotou komponenty a hodnotou, se kterou se
	 * porovnava
	 * 
	 * @param elementId
	 * @param value
	 * @return
	 */
	private static boolean solveCondition(String elementId, String value, String operator) {

		// The condition's element id must exist in the form map; that element's current value is
		// the left side of the comparison.
		LinkedHashMap<String, Elements> elementsMap = getOrderForm.getElementsMap();
		Elements el = elementsMap.get(elementId);
		return compareValues(el.getValue(), value, operator);
	}

	/**
	 * vraci cislovou hodnotu typu
	 * 
	 * @param id
	 * @return
	 */
	private static int getElementTypeNumber(String id) {
		return getElement(id).getElementType();
	}

	/**
	 * nastaveni value vybrane hodnote
	 * 
	 * @param id
	 * @param value
	 */
	public static void setElementValueInGetOrderForm(String id, Object value) {
		Log.i("setElementValueInGetOrderForm()", id + ": " + value.toString());
		// The value is stored as its toString text, so it must not be null.
		getOrderForm.setElement(id, value.toString());
	}

	/**
	 * vraci element se zadanym id
	 * 
	 * @param id
	 * @return
	 */
	public static Elements getElement(String id) {
		LinkedHashMap<String, Elements> elementsMap = getOrderForm.getElementsMap();
		// Returns null for an id that is not in the form map.
		return elementsMap.containsKey(id) ? elementsMap.get(id) : null;
	}
	/**
	 * Copies text from the edit texts into the form elements. Date keys are converted to the
	 * server's date format; any other value has commas turned into dots, so "12,5" becomes "12.5".
	 * If a date conversion throws, the text is kept as entered.
	 */
	public static void setElementsMapFromEditTexts(LinkedHashMap<String, EditTextOrder> editTexts){

		LinkedHashMap<String, Elements> elementsMap = getOrderForm.getElementsMap();
		Iterator<Map.Entry<String, EditTextOrder>> iterator = editTexts.entrySet().iterator();
		String value = null;
while(iterator.hasNext()){
			
			Map.Entry<String, EditTextOrder> entry = iterator.next();
			
			if (entry.getKey().equals("PLATNY_OD") || entry.getKey().equals("PLATNY_DO") || entry.getKey().equals("DATUM_OBCHODU") || entry.getKey().equals("DATUM_VYPORADANI")
					) {
				try {
					// The two-argument date conversion is used for these four keys;
					// DATUM_A_CAS_OBCHODU below uses the one-argument form.
					value = Helper.getFioDateTimeFormat(entry
							.getValue().getText().toString(), true);
				} catch (ApplicationException e) {
					e.printStackTrace();
					value = entry.getValue().getText().toString();
				}
			} else if (entry.getKey().equals("DATUM_A_CAS_OBCHODU")) {
				try {
					value = Helper
							.getFioDateTimeFormat(entry.getValue()
									.getText().toString());
				} catch (ApplicationException e) {
					e.printStackTrace();
					value = entry.getValue().getText().toString();
				}
			} else {
				value = entry.getValue().getText().toString()
						.replace(',', '.');
			}	
			Log.i("setElementsMapFromEditTexts()", "setting " + entry.getKey() + " to " + value);
			// Each edit-text key must name an existing element in the form map.
			elementsMap.get(entry.getKey()).setValue(value);
		}
		getOrderForm.setElementsMap(elementsMap);
	}
	/**
	 * Collects elements that are visible or always required and whose value is not the string
	 * "null". A null always-required flag counts as not required.
	 */
	public static HashMap<String, Elements> getRequiredElements(){
		// A HashMap, so the iteration order of the result is unspecified.
		HashMap<String, Elements> visibleOrRequired = new HashMap<String, Elements>();
		HashMap<String, Elements> elementsMap = getOrderForm.getElementsMap();
		
		for(Map.Entry<String, Elements> entry : elementsMap.entrySet()){
		
			if(entry.getValue().isVisibleInLayout() || Boolean.TRUE.equals(entry.getValue().getAlwaysRequired())){
				if(!entry.getValue().getValue().equals("null"))
					visibleOrRequired.put(entry.getKey(), entry.getValue());
			} 
		}
		return visibleOrRequired;
		
	}
	public static ArrayList<ArrayList<Pair<String, Object>>> prepareElementToValidation(HashMap<String, Elements> ele){
		
		// Each element with a non-empty value becomes a two-pair list, ("id", id) then ("value",
		// value). Elements whose value is empty are dropped, and the order follows the HashMap's
		// iteration.
		ArrayList<ArrayList<Pair<String, Object>>> requiredElements = new ArrayList<ArrayList<Pair<String, Object>>>(); 
		
		Iterator<Elements> iterator = ele.values().iterator();
		
		while(iterator.hasNext()){
			ArrayList<Pair<String, Object>> element = new ArrayList<Pair<String,Object>>();
			Elements el = iterator.next();
			if(!el.getValue().equals("")){
				element.add(new Pair<String, Object>("id", el.getId()));
				element.add(new Pair<String, Object>("value", el.getValue()));
				requiredElements.add(element);
			}
		}
		
		return requiredElements;
	}
	
	
	/**
	 * metoda pro porovnani 2 hodnot
	 * vraci true, pri uspechu jinak false
	 *
	 * 
	 * @param comparedWithValue
	 * @param comparedValue
	 * @param operator
	 * @return boolean 
	 */
	private static boolean compareValues(Object comparedWithValue,
			Object comparedValue, String operator) {

		// EQ and NEQ compare with equals, while LT and GT use the sign of
		// Helper.compareConditionValues. Any other operator, or a comparison that does not hold,
		// falls through to false. For example, with operator GT, the result is true only when
		// compareConditionValues returns a positive number.
		if (operator.equals(EQ)) {
			if (comparedWithValue.equals(comparedValue)) {
				return true;
			}

		} else if (operator.equals(NEQ)) {
			if (!comparedWithValue.equals(comparedValue)) {
				return true;
			}

		} else if (operator.equals(LT)) {
			if (Helper.compareConditionValues(comparedWithValue,
					comparedValue) < 0) {
				return true;
			}

		} else if (operator.equals(GT)) {
			if (Helper.compareConditionValues(comparedWithValue,
					comparedValue) > 0) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Maps the element's numeric type as 0 COMBOBOX, 1 COMBOBOX_ITEM, 2 INPUT, 3 LABEL, 4
	 * OPTIONBOX, 5 OPTIONBOX_ITEM, 6 CHECKBOX. Any other number, such as 7, gives UNKNOWN. The
	 * element id must exist.
	 */
	public static ElementType getElementType(String id) {
		ElementType resultType;
		switch (getElementTypeNumber(id)) {
		case 0:
			resultType = ElementType.COMBOBOX;
			break;
		case 1:
			resultType = ElementType.COMBOBOX_ITEM;
			break;
		case 2:
			resultType = ElementType.INPUT;
			break;
		case 3:
			resultType = ElementType.LABEL;
			break;
		case 4:
			resultType = ElementType.OPTIONBOX;
			break;
		case 5:
			resultType = ElementType.OPTIONBOX_ITEM;
			break;
		case 6:
			resultType = ElementType.CHECKBOX;
			break;
		default:
			resultType = ElementType.UNKNOWN;

		}
		return resultType;
	}
	
	public static EditTextOrder getDateEditText(String key){
		// Looks up any stored edit text by element id, not only dates, and returns null when it is
		// absent.
		return editTextsMap.containsKey(key) ? editTextsMap.get(key) : null;
	}
	public static void setDateEditText(EditTextOrder editText){
		// Same as addEditText, including moving a replaced id to the end of the map.
		if(editTextsMap.containsKey(editText.getElementId())){
			editTextsMap.remove(editText.getElementId());
		}
			editTextsMap.put(editText.getElementId(), editText);
	}
}
