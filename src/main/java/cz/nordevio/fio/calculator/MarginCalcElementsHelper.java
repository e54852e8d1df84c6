/*
 * Keeps the calculator form's elements in one shared GetCalcForm instance and decides which of
 * them are shown, which are required and what values they hold. Each element may carry options
 * whose conditions point at other elements' current values; checkCondition, solveCondition and
 * compareValues evaluate these. setComponentVisibilityForLayout and checkIfVisible combine that
 * result with the element's default visibility into a show or hide decision. Input fields are
 * registered with addEditText, checked for emptiness by checkEditTexts and copied into element
 * values by setElementsMapFromEditTexts. getRequiredElements reads the visibleInLayout flags, so
 * it reflects the last visibility pass, and all state is static and shared by every caller.
 */
package cz.nordevio.fio.calculator;

import android.content.Context;
import android.util.Log;

import cz.nordevio.fio.Helper;
import cz.nordevio.fio.api.AppData;
import cz.nordevio.fio.api.Elements;
import cz.nordevio.fio.api.GetCalcForm;
import cz.nordevio.fio.api.OrderInit;
import cz.nordevio.fio.entity.EditTextOrder;
import cz.nordevio.framework.exception.ApplicationException;
import cz.tordara.android.smartbroker.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map.Entry;
import java.util.Set;

public class MarginCalcElementsHelper {
    
    /**
     * Fetched once when the class is initialised, using AppData.appVersion as it is at that
     * moment; every method here reads and writes this same instance.
     */
    private static GetCalcForm calcForm = GetCalcForm.getInstance(AppData.appVersion);
    /**
     * Null until the first add and again after clearAlreadyDisplayedElements, so
     * getAlreadyDisplayedElements can return null.
     */
    private static LinkedHashMap<String, Elements> alreadyDisplayedElements;
    /**
     * Keyed by element id in registration order, which decides which empty field checkEditTexts
     * reports first.
     */
    private static LinkedHashMap<String, EditTextOrder> editTextsMap = new LinkedHashMap<String, EditTextOrder>();  
    
    /**
     * Operator codes matched by compareValues; any other code makes a condition fail.
     */
    private static final String EQ = "EQ";
    private static final String NEQ = "NEQ";
    private static final String LT = "LT";
    private static final String GT = "GT";
    
    
    public enum ElementType {COMBOBOX, COMBOBOX_ITEM, INPUT, LABEL, OPTIONBOX, OPTIONBOX_ITEM, CHECKBOX, UNKNOWN}

 
    /**
     * Builds a new id-keyed map in list order; a repeated id keeps its first position but holds
     * the later element. The result is not stored back in the form.
     */
    public static LinkedHashMap<String, Elements> moveElementsToMap() {
        ArrayList<Elements> elementsList = calcForm.getElementsList();
        LinkedHashMap<String, Elements> elementsMap = new LinkedHashMap<String, Elements>();
        
        for (Elements elements : elementsList) {
            elementsMap.put(elements.getId(), elements);
        }
        
        return elementsMap;
    }
    
    public static void removeElementInGetOrderForm(Elements orderElementID) {
        calcForm.getElementsMap().remove(orderElementID.getId());
    }
    
    // returns the elements of the given group whose conditions are met
    public static ArrayList<Elements> getElementsInGroup(String groupId) {
        HashMap<String, Elements> elementsMap = calcForm.getElementsMap();
        ArrayList<Elements> elementsGroup = new ArrayList<Elements>();
        
        for (Elements entry : elementsMap.values()) {
            
            if (entry.getGroupId() != null && entry.getGroupId().equals(groupId)) {
                // An element without options passes checkCondition, so every option-less member of
                // the group is included.
                if (checkCondition(entry))
                    elementsGroup.add(entry);
            }
        }
        
        return elementsGroup;
    }

    public static boolean hasOptions(String elementID) {
        // getElement returns null for an unknown id, so the element must exist here.
        ArrayList<Elements.Options> options = getElement(elementID).getOptionsList();
        if (0 == options.size())
            return false;
        else
            return true;
    }

    public static boolean checkIfRequired(String elementID) {
        Elements element = getElement(elementID);
        // A missing alwaysRequired flag counts as not required.
        return (null == element.getAlwaysRequired()) ? false : element.getAlwaysRequired();
    }
    
    public static LinkedHashMap<String, Elements> getElementsMapFromList(ArrayList<Elements> list) {
        LinkedHashMap<String, Elements> elementsMap = new LinkedHashMap<String, Elements>();
        
        for (Elements element : list) {
            elementsMap.put(element.getId(), element);
        }
        
        return elementsMap;
    }

    // sets visibleInLayout property to true or false
    public static LinkedHashMap<String, Elements> setComponentVisibilityForLayout() {
        // Holds only the elements that end up shown, in the form map's order.
        LinkedHashMap<String, Elements> returnMap = new LinkedHashMap<String, Elements>();
        LinkedHashMap<String, Elements> elementsMap = calcForm.getElementsMap();
        
        // cycle for all elements
        Set<Entry<String, Elements>> entrySet = elementsMap.entrySet();
        for (Entry<String, Elements> entry : entrySet) {
            String key = entry.getKey();
            Elements element = entry.getValue();
            // Every element starts hidden, so any branch that does not switch it on leaves it
            // hidden.
            element.setVisibleInLayout(false);
            
            // DefaultVisible = 1/visible hasAnyOptions <987> checkOption
            // checkOption -> visible=false/not add
            // !checkOption -> visible=true/add
            
            // DefaultVisible = 1/visible !hasAnyOptions /true 
            if (hasOptions(element.getId()) && element.getDefaultVisible()) {
                // condition true
                if (checkCondition(element)) {
                    // For a default-visible element the options work as hide rules. Example: an
                    // option with condition X EQ "1" hides the element while X is "1" and shows it
                    // while X is "0".
                    element.setVisibleInLayout(false);
                }
                // condition false
                else {
                    element.setVisibleInLayout(true);
                    returnMap.put(element.getId(), element);
                }
            }
            
            // DefaultVisible = 0/notVisible hasAnyOptions <987> checkOption
            // checkOption -> visible=true
            // !checkOption -> visible=false/not add
            
            // DefaultVisible = 0/notVisible !hasAnyOptions /false
            else if (hasOptions(element.getId()) && !element.getDefaultVisible()) {
                // condition true
                if (checkCondition(element)) {
                    // Grouped status is kept as the literal text "null", not as a Java null. A
                    // real null group id is treated the same way.
                    if (null == element.getGroupId() || element.getGroupId().toString().equals("null")) {
                        element.setVisibleInLayout(true);
                        returnMap.put(element.getId(), element);
                    }
                    else {
                        // A grouped element stays hidden and out of the result even when its
                        // conditions hold; getElementsInGroup can still return it, since that
                        // method checks only group and condition.
                        element.setVisibleInLayout(false);
                    }
                }
                // condition false
                else {
                    element.setVisibleInLayout(false);
                }
            }
            // not visible and not options
            else if (!hasOptions(element.getId()) && !element.getDefaultVisible()) {
                // Without options nothing can switch a default-hidden element on.
                element.setVisibleInLayout(false);
            }
            // visible and not options - need check group and add or not
            else {
                // Only ungrouped elements are shown here; a group id of null or the text "null"
                // both count as ungrouped.
                if (null != element.getGroupId()) {
                    if (element.getGroupId().toString().equals("null")) {
                        element.setVisibleInLayout(true);
                        returnMap.put(element.getId(), element);
                    }
                    else {
                        element.setVisibleInLayout(false);
                    }
                }
                else {
                    element.setVisibleInLayout(true);
                    // Turns a missing group id into the text "null", the form the other group
                    // checks compare against.
                    element.setGroupId("null");
                    returnMap.put(element.getId(), element);
                }
            }
        }
        // The flags were set on the map's own element objects, and writing the map back keeps them
        // in the form.
        calcForm.setElementsMap(elementsMap);
        return returnMap;
    }
    
    public static void printAllElements() {
        LinkedHashMap<String, Elements> elementsMap = calcForm.getElementsMap();
        Set<Entry<String, Elements>> entrySet = elementsMap.entrySet();
        for (Entry<String, Elements> entry : entrySet) {
            Elements element = entry.getValue();
            Log.i("printAllElements()", element.getId()+": "+element.getValue()+" - "+element.isVisibleInLayout());
        }
    }
    
    public static void printVisibleElements(LinkedHashMap<String, Elements> elementsMap) {
        Set<Entry<String, Elements>> entrySet = elementsMap.entrySet();
        for (Entry<String, Elements> entry : entrySet) {
            Elements element = entry.getValue();
            Log.i("printVisibleElements()", element.getId()+": "+element.getValue()+" - "+element.isVisibleInLayout());
        }
    }
    
    public static void addToAlreadyDisplayedElements(String id) {
        if (null == alreadyDisplayedElements)
            alreadyDisplayedElements = new LinkedHashMap<String, Elements>();
        LinkedHashMap<String, Elements> elementsMap = calcForm.getElementsMap();
        // An unknown id stores a null value under that id.
        Elements element = elementsMap.get(id);
        alreadyDisplayedElements.put(id, element);
    }
    
    public static LinkedHashMap<String, Elements> getAlreadyDisplayedElements() {
        return alreadyDisplayedElements;
    }
    
    public static void clearAlreadyDisplayedElements() {
        alreadyDisplayedElements = null;
    }
    
    public static void addToAlreadyDisplayedElements(Elements element) {
        if (null == alreadyDisplayedElements)
            alreadyDisplayedElements = new LinkedHashMap<String, Elements>();
        alreadyDisplayedElements.put(element.getId(), element);
    }

    /**
     * Applies the same default-visibility and condition rules as setComponentVisibilityForLayout,
     * but without the group check and without changing the element's visibleInLayout flag.
     */
    public static boolean checkIfVisible(String elementId, ArrayList<OrderInit.InitValues> initValues) {
        boolean isVisible = false;
        
        Elements element = getElement(elementId);
        
        if (hasOptions(elementId) && element.getDefaultVisible()) {
            if (!checkCondition(element))
                isVisible = true;
        }
        else if (hasOptions(elementId) && !element.getDefaultVisible()) {
            if (checkCondition(element))
                isVisible = true;
        }
        else if (!hasOptions(elementId) && !element.getDefaultVisible())
            isVisible = false;
        else {
            isVisible = true;
        }
        return isVisible;        
    }
    
    public static void addElementsToList(ArrayList<Elements> elementsList) {
        calcForm.addToElementsList(elementsList);
    }
    
    public static void addElementsToMap(ArrayList<Elements> elementsList) {
        calcForm.addToElementsMap(elementsList);
    }
    
    public static String getElementLabel(String elementID) {
        Elements element = getElement(elementID);
        return element.getLabel();
    }

    public static String getElementGroupId(String elementId) {
        Elements element = getElement(elementId);
        return element.getGroupId();
    }
    
    public static LinkedHashMap<String, Elements> getAlwaysRequiredElements(LinkedHashMap<String, Elements> visibleElements) {
        LinkedHashMap<String, Elements> elementsMap = calcForm.getElementsMap();
        LinkedHashMap<String, Elements> getOrderElementsMap = new LinkedHashMap<String, Elements>();
        
        Set<Entry<String, Elements>> entrySet = elementsMap.entrySet();
        for (Entry<String, Elements> entry : entrySet) {
            // Matching ids get the element object from visibleElements; setValue on a
            // LinkedHashMap entry writes into the form's own map, so the replacement persists
            // there.
            if (visibleElements.containsKey(entry.getKey())) {
                entry.setValue(visibleElements.get(entry.getKey()));
            }
            // Boolean.TRUE.equals treats a null flag as false.
            if (Boolean.TRUE.equals(entry.getValue().getAlwaysRequired()))
                getOrderElementsMap.put(entry.getKey(), entry.getValue());
        }
        
        return getOrderElementsMap;
    }
    
    public static String getLabelForValue(String value, ArrayList<Elements> valuesInGroupElements) {
        // Returns the label of the first element whose value matches, or an empty string when none
        // does; each element's value must be non-null.
        for (Elements element : valuesInGroupElements) {
            if (element.getValue().equals(value)) {
                return element.getLabel();
            }
        }
        return "";
    }

    public static String getValue(String elementId) {
        Elements element = getElement(elementId);
        return element.getValue();
    }

    public static void addEditText(EditTextOrder editTextOrder) {
        // The first field registered for an element id wins; later ones with the same id are
        // ignored until clearEditTextMap.
        if (!editTextsMap.containsKey(editTextOrder.getElementId()))
            editTextsMap.put(editTextOrder.getElementId(), editTextOrder);
    }
    
    public static LinkedHashMap<String, EditTextOrder> getEditTextMap() {
        return editTextsMap;
    }
    
    public static void clearEditTextMap() {
        // Swaps in a fresh map; a map obtained earlier from getEditTextMap keeps its old entries.
        editTextsMap = null;
        editTextsMap = new LinkedHashMap<String, EditTextOrder>();
    }

    public static String checkEditTexts(Context context) {
        
        // Reports only the first empty field in registration order and returns null when every
        // field has text; "loan" and "amountDays" get their own messages and any other id gets the
        // expected-yield message.
        Set <Entry <String, EditTextOrder>> entrySet = editTextsMap.entrySet();
        Iterator <Entry <String, EditTextOrder>> iterator = entrySet.iterator();
        
        while (iterator.hasNext()) {
            Entry <String, EditTextOrder> entry = iterator.next();
            
            // if EditText is empty
            if (entry.getValue().length() == 0) {
                // specific message for every input
                if (entry.getKey().equals("loan"))
                    return context.getResources().getString(R.string.calc_loan_empty_message);
                else if (entry.getKey().equals("amountDays"))
                    return context.getResources().getString(R.string.calc_amount_days_empty_message);
                else
                return context.getResources().getString(R.string.calc_expected_yield_empty_message, 1);
            }
        }
        return null;
    }

    private static boolean checkCondition(Elements element) {
        ArrayList<Elements.Options> options = element.getOptionsList();
        // Options are ORed and the conditions inside one option are ANDed: the result is true as
        // soon as one option has all its conditions met. With no options the start value true is
        // returned, and an option with no conditions leaves isValid as the previous option set it.
        boolean isValid = true;
        
        outerloop:
        for (int i=0; i<options.size(); i++) {
            ArrayList<Elements.Options.Conditions> conditions = options.get(i).getConditionList();
            for (int j=0; j<conditions.size(); j++) {
                // Example: option A with [X EQ 1, Y GT 5], where X is 1 and Y is 3, fails at its
                // second condition; option B with [Z NEQ 0], where Z is 2, passes and ends the
                // search with true.
                if (solveCondition(conditions.get(j).getElementId(), conditions.get(j).getValue(), conditions.get(j).getOperator())) {
                    isValid = true;
                }
                else {
                    isValid = false;
                    // Leaves only the inner loop, so the next option is tried.
                    break;
                }
            }
            if (isValid)
                break outerloop;
        }
        
        return isValid;
    }

    private static boolean solveCondition(String elementId, String elementValue, String operator) {
        LinkedHashMap<String, Elements> elementsMap = calcForm.getElementsMap();
        // The referenced element must be in the form map; its current value is compared with the
        // value stored in the condition.
        Elements element = elementsMap.get(elementId);
        
        return compareValues(element.getValue(), elementValue, operator);
    }
    
    private static int getElementTypeNumber(String elementID) {
        Elements element = getElement(elementID);
        int elementType = element.getElementType();
        
        return elementType;
    }

    public static void setElementValueInGetCalcForm(String orderFormElementId, Object elementValue) {
        Log.i("setElementValueInGetOrderForm()",orderFormElementId+": "+elementValue.toString());
        // Stored as its toString text, so elementValue must be non-null.
        calcForm.setElement(orderFormElementId, elementValue.toString());
    }

    public static Elements getElement(String id) {
        LinkedHashMap<String, Elements> elementsMap = calcForm.getElementsMap();
        // Returns null for an unknown id; the callers in this class dereference the result at
        // once, so they need the id to exist.
        if (elementsMap.containsKey(id))
            return elementsMap.get(id);
        else
            return null;
    }
    
    public static void setElementsMapFromEditTexts(LinkedHashMap<String, EditTextOrder> editTextsList) {
        LinkedHashMap<String, Elements> elementsMap = calcForm.getElementsMap();
        
        Set<Entry<String, EditTextOrder>> entrySet = editTextsList.entrySet();
        String value = null;
        
        for (Entry<String, EditTextOrder> entry : entrySet) {
            // DateTime has special format
            if (entry.getKey().equals("PLATNY_OD") || entry.getKey().equals("PLATNY_DO")) {
                // PLATNY_OD and PLATNY_DO are reformatted by Helper.getFioDateTimeFormat; if that
                // throws ApplicationException the raw field text is kept instead.
                try {
                    value = Helper.getFioDateTimeFormat(entry.getValue().getText().toString());
                } catch (ApplicationException e) {
                    e.printStackTrace();
                    value = entry.getValue().getText().toString();
                }
            }
            // Numbers
            else {
                // Decimal commas become points, e.g. "12,5" becomes "12.5"; all other characters
                // are kept as typed.
                value = entry.getValue().getText().toString().replace(',', '.');
            }
            // Every registered field id must already exist in the form map.
            elementsMap.get(entry.getKey()).setValue(value);
        }
        calcForm.setElementsMap(elementsMap);
    }

    public static LinkedHashMap<String, Elements> getRequiredElements() {
        LinkedHashMap<String, Elements> requiredElementsMap = new LinkedHashMap<String, Elements>();
        // Relies on visibleInLayout, so the result depends on the last
        // setComponentVisibilityForLayout run.
        LinkedHashMap<String, Elements> elementsMap = calcForm.getElementsMap();
        
        Set<Entry<String, Elements>> entrySet = elementsMap.entrySet();
        for (Entry<String, Elements> entry : entrySet) {
            // Keeps elements that are visible or always required, unless their value is the text
            // "null". A null getAlwaysRequired counts as false; a null value would throw here.
            if ( (entry.getValue().isVisibleInLayout() || Boolean.TRUE.equals(entry.getValue().getAlwaysRequired())) && !entry.getValue().getValue().equals("null") )
                requiredElementsMap.put(entry.getKey(), entry.getValue());
        }
        
        return requiredElementsMap;
    }

    private static boolean compareValues(Object value1, Object value2, String operator) {
        // Returns true unless the chosen test fails. EQ and NEQ use equals on the two values; LT
        // and GT use the sign of Helper.compareConditionValues, e.g. a result of -1 passes LT and
        // fails GT, and 0 fails both.
        if (operator.equals(EQ)) {
            if (!value1.equals(value2))
                return false;
        }
        
        else if (operator.equals(NEQ)) {
            if (value1.equals(value2))
                return false;
        }
        
        else if (operator.equals(LT)) {
            if (Helper.compareConditionValues(value1, value2) >= 0)
                return false;
        }
        
        else if (operator.equals(GT)) {
            if (Helper.compareConditionValues(value1, value2) <= 0)
                return false;
        }
        
        else {
            // An unrecognised operator fails the condition.
            return false;
        }
        
        return true;
    }
}
