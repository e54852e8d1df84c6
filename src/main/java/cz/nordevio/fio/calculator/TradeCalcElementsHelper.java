/*
 * Keeps the trade calculator form's elements in one shared GetTradeCalcForm, fetched once at class
 * load, and answers which of them to show, require or send. Visibility comes from each element's
 * default-visible flag combined with checkCondition, which reads the current values of other
 * elements through solveCondition and compareValues. Input fields registered through addEditText
 * are checked by checkEditTexts and copied into the elements by setElementsMapFromEditTexts. All
 * state is static, so every screen using this class sees and changes the same form, edit texts and
 * displayed-elements map.
 */
package cz.nordevio.fio.calculator;

import android.content.Context;
import android.util.Log;

import cz.nordevio.fio.Helper;
import cz.nordevio.fio.api.AppData;
import cz.nordevio.fio.api.Elements;
import cz.nordevio.fio.api.GetTradeCalcForm;
import cz.nordevio.fio.api.OrderInit;
import cz.nordevio.fio.entity.EditTextOrder;
import cz.nordevio.framework.exception.ApplicationException;
import cz.tordara.android.smartbroker.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class TradeCalcElementsHelper {
	
	/**
	 * Operator codes of option conditions; compareValues fails a condition whose operator is none
	 * of these four.
	 */
	private static final String EQ = "EQ";
	private static final String NEQ = "NEQ";
	private static final String LT = "LT";
	private static final String GT = "GT";
	
	
	public enum ElementType {
		// TODO priradit cisla ke konkretnim elementum
		COMBOBOX, COMBOBOX_ITEM, INPUT, LABEL, OPTIONBOX, OPTIONBOX_ITEM, CHECKBOX, UNKNOWN;
	}
	
	
	/**
	 * Input fields keyed by element id in registration order, which is the order checkEditTexts
	 * reports empty fields in.
	 */
	private static LinkedHashMap<String, EditTextOrder> editTextsMap = new LinkedHashMap<String, EditTextOrder>();
	/**
	 * Stays null until the first add and again after clearAlreadyDisplayedElements, so
	 * getAlreadyDisplayedElements can return null.
	 */
	private static LinkedHashMap<String, Elements> alreadyDisplayedElements;
	
	/**
	 * Every method reads and writes the element map of this one instance.
	 */
	private static GetTradeCalcForm calcForm = GetTradeCalcForm.getInstance(AppData.appVersion);
	
	
	/**
	 * Builds a new map from the form's list without storing it; a repeated id keeps its first
	 * position but takes the last element's value.
	 */
	public static LinkedHashMap<String, Elements> moveElementsToMap() {
		// TODO pocitat s tim, ze pole nemusi byt nastaveno
		ArrayList<Elements> elementsList = calcForm.getElementsList();
		LinkedHashMap<String, Elements> elementsMap = new LinkedHashMap<String, Elements>();
		for (Iterator<Elements> i = elementsList.iterator(); i.hasNext();) {
			Elements tradeElements = i.next();
			elementsMap.put(tradeElements.getId(), tradeElements);
		}
		return elementsMap;
	}
	
	/**
	 * Removes from the form's map only, by the given element's id.
	 */
	public static void removeElementInGetOrderForm(Elements elementId) {
		calcForm.getElementsMap().remove(elementId.getId());
	}
	
	public static ArrayList<Elements> getAllElements() {
		return calcForm.getElementsList();
	}
	
	
	/**
	 * Vraci list elementu, jejichz podminky jsou splneny a ktere navic maji zadanou danou groupId
	 */
	public static ArrayList<Elements> getElementsInGroup(String groupId) {
		// Only elements whose group id matches and which pass checkCondition are returned, in map
		// order; elements without options always pass.
		LinkedHashMap<String, Elements> elementsMap = calcForm.getElementsMap();
        ArrayList<Elements> elementsGroup = new ArrayList<Elements>();
        
        for (Elements element : elementsMap.values()) {
        	// kontrola, jestli zadany element je ve spravne skupine
        	if (element.getGroupId() != null && element.getGroupId().equals(groupId)) {
        		// kontrola, jestli zadany element lze zobrazit, tzn. ma podminky, ktere jsou splneny
        		if (checkCondition(element)) {
        			elementsGroup.add(element);
        		}
        	}
        }
        return elementsGroup;
    }
	
	/**
	 * Unlike the one-argument version, filters only by group and runs no condition check, keeping
	 * the keys of the given map.
	 */
	public static LinkedHashMap<String, Elements> getElementsInGroup(String groupId, HashMap<String, Elements> elementsMap) {
        LinkedHashMap<String, Elements> groupMap = new LinkedHashMap<String, Elements>();
        
        for(Map.Entry<String, Elements> entry : elementsMap.entrySet()) {
        	if (entry.getValue().getGroupId().equals(groupId)) {
        		groupMap.put(entry.getKey(), entry.getValue());
        	} 
        }
        return groupMap;
    }
	
	/**
	 * Kontroluje, zdali zadany element obsahuje nejake volby.
	 * @param id Id pozadovaneho elementu, ktery chceme zkontrolovat
	 * @return Vraci true pokud zadany element ma aspon jedine volby, jinak vraci false.
	 */
	public static boolean hasOptions(String id) {
		// True when the element has at least one option, meaning its display depends on
		// conditions.
		if (getElement(id).getOptionsList().size() == 0) {
			return false;
		} else {
			return true;
		}
	}
	
	public static boolean checkIfRequired(String id) {
		Elements element = getElement(id);
		// A missing always-required flag counts as not required.
		return (element.getAlwaysRequired() == null) ? false : element.getAlwaysRequired().booleanValue();
	}
	
	/**
	 * Vytvari z listu elementu LinkedHashMap<String, Elements>, kde key je id elementu.
	 * @param elementsList soucasny list elementu
	 */
	public static LinkedHashMap<String, Elements> getElementsMapFromList(ArrayList<Elements> elementsList) {
        LinkedHashMap<String, Elements> elementsMap = new LinkedHashMap<String, Elements>();
        
        for (Iterator<Elements> i = elementsList.iterator(); i.hasNext();) {
        	Elements tradeElements = i.next();
        	elementsMap.put(tradeElements.getId(), tradeElements);
        }
        return elementsMap;
	}
	
	
	/**
	 * Resets every element to hidden and then applies four cases: with options and default visible
	 * it is shown only when no option matches; with options and default hidden it is shown when
	 * some option matches; no options and default hidden stays hidden; no options and default
	 * visible falls to the type and group checks below. The returned map holds the shown elements
	 * in form order.
	 */
	public static LinkedHashMap<String, Elements> setComponentVisibilityForLayout() {
		LinkedHashMap<String, Elements> visibleElementsMap = new LinkedHashMap<String, Elements>();
		String key;
		Elements element;

		LinkedHashMap<String, Elements> elementsMap = calcForm.getElementsMap();
		
		for(Map.Entry<String, Elements> entry : elementsMap.entrySet()) {
			key = entry.getKey();
			element = entry.getValue();
			element.setVisibleInLayout(false);
			
			if (hasOptions(element.getId()) && element.getDefaultVisible()) {
				if (checkCondition(element)) {
					element.setVisibleInLayout(false);
				} else {
					element.setVisibleInLayout(true);
					visibleElementsMap.put(element.getId(), element);
				}
			} else if (hasOptions(element.getId()) && !element.getDefaultVisible()) {
				if (checkCondition(element)) {
					element.setVisibleInLayout(true);
					visibleElementsMap.put(element.getId(), element);
				} else {
					element.setVisibleInLayout(false);
				}
			} else if (!hasOptions(element.getId()) && !element.getDefaultVisible()) {
				element.setVisibleInLayout(false);
			} else {
				// The group check below runs afterwards and sets the final flag, so a type 5
				// element in group "X" ends up in the returned map but flagged hidden.
				if (element.getElementType() == 5) {
					element.setVisibleInLayout(true);
					visibleElementsMap.put(element.getId(), element);
				}
				
				if(element.getGroupId() != null) {
					// Compares against the literal text "null", which is the group that the else
					// branch assigns to elements without one.
					if (element.getGroupId().toString().equals("null")) {
						element.setVisibleInLayout(true);
						visibleElementsMap.put(element.getId(), element);
					} else {
						element.setVisibleInLayout(false);
					}
				} else {
					element.setVisibleInLayout(true);
					element.setGroupId("null");
					visibleElementsMap.put(element.getId(), element);
				}
			}
		}
		// Writes the same, now flagged, map back into the form.
		calcForm.setElementsMap(elementsMap);
		return visibleElementsMap;
	}
	
	public static void printAllElements() {
		HashMap<String, Elements> elementsMap = calcForm.getElementsMap();
		
		for (Elements element : elementsMap.values()) {
			Log.i("printAllElements()", element.getId() + ": " + element.getValue() + " - " + element.isVisibleInLayout());
		}
	}
	
	public static void printVisibleElements(HashMap<String, Elements> elementsMap) {
		
		for (Elements element : elementsMap.values()) {
			Log.i("printVisibleElements()", element.getId() + ": " + element.getValue() + " - " + element.isVisibleInLayout());
		}
	}
	
	public static void addToAlreadyDisplayedElements(String elementId) {
		if (alreadyDisplayedElements == null) {
			alreadyDisplayedElements = new LinkedHashMap<String, Elements>();
		}
		// An id missing from the form is still stored, with a null value.
		alreadyDisplayedElements.put(elementId, calcForm.getElementsMap().get(elementId));
	}
	
	public static HashMap<String, Elements> getAlreadyDisplayedElements() {
		return alreadyDisplayedElements;
	}
	
	public static void clearAlreadyDisplayedElements() {
		alreadyDisplayedElements = null;
	}
	
	public static void addToAlreadyDisplayedElements(Elements element) {
		if (alreadyDisplayedElements == null) {
			alreadyDisplayedElements = new LinkedHashMap<String, Elements>();
		}
		alreadyDisplayedElements.put(element.getId(), element);
	}
	
	public static boolean checkIfVisible(String id, ArrayList<OrderInit.InitValues> initValuesList) {
		boolean ret = false;
		// Uses the same four cases as setComponentVisibilityForLayout, without its type and group
		// checks, and changes no element flags.
		Elements element = getElement(id);
		
		if (hasOptions(id) && element.getDefaultVisible()) {
			if (checkCondition(element)) {
				ret = false;
			} else {
				ret = true;
			}
		} else if (hasOptions(id) && !element.getDefaultVisible()) {
			if (checkCondition(element)) {
				ret = true;
			} else {
				ret = false;
			}
		} else if (!hasOptions(id) && !element.getDefaultVisible()) {
			ret = false;
		} else {
			ret = true;
		}
		
		return ret;
	}
	
	/**
	 * Pridava prvky do listu elementu v objektu typu GetTradeCalcForm.
	 * @param elements
	 */
	public static void addElementsToList(ArrayList<Elements> elements) {
		calcForm.addToElementsList(elements);
	}
	
	
	public static void addElementsToMap(ArrayList<Elements> elements) {
		calcForm.addToElementsMap(elements);
	}
	
	
	public static String getElementLabel(String id) {
		return getElement(id).getLabel();
	}
	
	
	public static String getElementGroupId(String id) {
		return getElement(id).getGroupId();
	}
	
	
	/**
	 * Entries whose keys are also in visibleElementsMap are replaced in the form's own map through
	 * entry.setValue, so the form afterwards holds those objects; only elements whose flag is
	 * exactly TRUE are collected.
	 */
	public static HashMap<String, Elements> getAlwaysRequiredElements(HashMap<String, Elements> visibleElementsMap) {
		HashMap<String, Elements> elementsMap = calcForm.getElementsMap();
		HashMap<String, Elements> alwaysRequiredElements = new HashMap<String, Elements>();
		
		for (Map.Entry<String, Elements> entry : elementsMap.entrySet()) {
			if (visibleElementsMap.containsKey(entry.getKey())) {
				entry.setValue(visibleElementsMap.get(entry.getKey()));
			}
			
			if (Boolean.TRUE.equals(entry.getValue().getAlwaysRequired())) {
				alwaysRequiredElements.put(entry.getKey(), entry.getValue());
			}
		}
		return alwaysRequiredElements;
	}
	
	
	public static String getLabelForValue(String value, ArrayList<Elements> elementsInGroupList) {
		// Returns the label of the first element whose value equals the given value, or an empty
		// string when none does.
		String labelForValue = "";
		for (Iterator<Elements> i = elementsInGroupList.iterator(); i.hasNext();) {
			Elements tradeElement = i.next();
			if (tradeElement.getValue().equals(value)) {
				labelForValue = tradeElement.getLabel();
				break;
			}
		}
		
		return labelForValue;
	}
	
	public static String getValue(String id) {
		return getElement(id).getValue();
	}
	
	
	public static void addEditText(EditTextOrder editText) {
		// The first field registered for an id wins; later ones are ignored until
		// clearEditTextMap.
		if (!editTextsMap.containsKey(editText.getElementId())) {
			editTextsMap.put(editText.getElementId(), editText);
		}
	}
	
	public static HashMap<String, EditTextOrder> getEditTextMap() {
		return editTextsMap;
	}
	
	
	public static void clearEditTextMap() {
		// Assigns a fresh map, so a map returned earlier by getEditTextMap keeps the old fields.
		editTextsMap = null;
		editTextsMap = new LinkedHashMap<String, EditTextOrder>();
	}
	
	
	public static String checkEditTexts(Context context) {
		String ret = null;
		
		// Stops at the first empty field among price, amountSecurities, amountLots and
		// amountFutures; empty fields with other keys are skipped, and null means none of these is
		// empty.
		for (Map.Entry<String, EditTextOrder> entry : editTextsMap.entrySet()) {
			if (entry.getValue().length() == 0) {
				if(entry.getKey().equals("price")) {
					ret = context.getResources().getString(R.string.calc_price_empty_message);
					break;
					
				} else if (entry.getKey().equals("amountSecurities")) {
					ret = context.getResources().getString(R.string.calc_amount_securities_empty_message);
					break;
					
				} else if (entry.getKey().equals("amountLots")) {
					ret = context.getResources().getString(R.string.calc_amount_lots_empty_message);
					break;
					
				} else if (entry.getKey().equals("amountFutures")) {
					ret = context.getResources().getString(R.string.calc_amount_futures_empty_message);
					break;
				}
			}
		}
		
		return ret;
	}
	
	
	/**
	 * Kontroluje, zdali prvek mohu zobrazit, popripade pouzit.
	 * Jedna se o zjisteni, jestli je splnena aspon jedna z voleb.
	 * @param element - prvek, jehoz volby se mi snazim vyhodnotit
	 * @return true pokud ho lze pouzit, false pokud neni splnena zadna z voleb tohoto prvku.
	 */
	private static boolean checkCondition(Elements element) {
		// Options are alternatives and the conditions within one option must all hold; an element
		// with no options passes. Example: options {A EQ 1, B GT 5} and {C NEQ x} with A=1, B=3,
		// C=y: the first fails at B, the second passes, so the result is true.
		boolean isOK = true;
		// Podminky, ktere hlavni prvek splnuje
		ArrayList<Elements.Options> optionsList = element.getOptionsList();
		
		for (int i = 0; i < optionsList.size(); i++) {
			ArrayList<Elements.Options.Conditions> conditionsList = optionsList.get(i).getConditionList();
			
			for (int j = 0; j < conditionsList.size(); j++) {
				if (solveCondition(conditionsList.get(j).getElementId(), 
						conditionsList.get(j).getValue(), conditionsList.get(j).getOperator())) {
					isOK = true;
				} else {
						isOK = false;
						break;
					}
				}
			// Pokud je u nektere volby vse v poradku, tak to vraci true
			if (isOK) {
				return true;
			}
		}
		return isOK;
	}
	
	
	private static boolean solveCondition(String elementId, String elementValue, String operator) {
		HashMap<String, Elements> elementsMap = calcForm.getElementsMap();
		// The condition's element id names another form element, whose current value is compared.
		Elements element = elementsMap.get(elementId);
		
		return compareValues(element.getValue(), elementValue, operator);
	}
	
	
	private static int getElementTypeNumber(String id) {
		return getElement(id).getElementType();
	}
	
	
	public static void setElementValueInGetCalcForm(String elementId, Object value) {
		Log.i("setElementValueInGetOrderForm()", elementId + ": " + value.toString());
		// The value is stored as its toString text.
		calcForm.setElement(elementId, value.toString());
	}
	
	
	public static void setElementVisibilityInLayout(String elementId, boolean visibility) {
		// TODO dodelat
	}
	
	
	public static Elements getElement(String id) {
		HashMap<String, Elements> elementsMap = calcForm.getElementsMap();
        // Unknown ids give null.
        if(elementsMap.containsKey(id)) {
            return elementsMap.get(id);
        } else {
        	return null;
        }
	}
	
	
	public static void setElementsMapFromEditTexts(HashMap<String, EditTextOrder> editTextMap) {
		LinkedHashMap<String, Elements> elementsMap = calcForm.getElementsMap();
		String text = null;
		
		for (Map.Entry<String, EditTextOrder> entry : editTextMap.entrySet()) {
			
			// Validity dates are converted to the server date format. If conversion throws, the
			// text is kept as entered.
			if (entry.getKey().equals("PLATNY_OD") || entry.getKey().equals("PLATNY_DO")){
				try {
					text = Helper.getFioDateTimeFormat(entry.getValue().getText().toString());
				} catch (ApplicationException e) {
					e.printStackTrace();
					text = entry.getValue().getText().toString();
				}
			} else {
				// Decimal commas become dots, so "12,5" is stored as "12.5".
				text = entry.getValue().getText().toString().replace(',', '.');
			}
			// Every key of the edit text map must be an element id in the form.
			elementsMap.get(entry.getKey()).setValue(text);
		}
		calcForm.setElementsMap(elementsMap);
	}
	
	public static HashMap<String, Elements> getRequiredElements() {
		HashMap<String, Elements> requiredElements = new HashMap<String, Elements>();
		HashMap<String, Elements> elementsMap = calcForm.getElementsMap();
		
		for (Map.Entry<String, Elements> entry : elementsMap.entrySet()) {
			// Collects elements that are shown or always required, skipping those whose value is
			// the text "null".
			if ((entry.getValue().isVisibleInLayout() || entry.getValue().getAlwaysRequired())) {
				if (!entry.getValue().getValue().equals("null")) {
					requiredElements.put(entry.getKey(), entry.getValue());
				}
			}
		}
		return requiredElements;
	}
	
	/**
	 * Porovnava zadanou hodnotu a porovnavaci hodnotu vuci predanemu operatoru.
	 * @param valueId Pokud operator je EQ nebo NEQ, kontroluje jestli je valueId equals/not equals value.
	 * @return bool true/false
	 */
	private static boolean compareValues(Object valueId, Object value, String operator) {
		// EQ and NEQ use equals; LT holds only when Helper.compareConditionValues is negative and
		// GT only when it is positive, so a result of 0 fails both.
		boolean ret = true;
		
		if (operator.equals(EQ)) {
			if (!valueId.equals(value)) {
				ret = false;
			}
		} else if (operator.equals(NEQ)) {
			if (valueId.equals(value)) {
				ret = false;
			}
		} else if (operator.equals(LT)) {
			if (Helper.compareConditionValues(valueId, value) >= 0) {
				ret = false;
			}
		} else if (operator.equals(GT)) {
			if (Helper.compareConditionValues(valueId, value) <= 0) {
				ret = false;
			}
		} else {
			ret = false;
		}
		
		return ret;
	}
	
}
