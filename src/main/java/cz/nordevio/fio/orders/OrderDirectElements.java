/*
 * Fills the direct-order screen of GetDirectOrderActivity from a map of form elements keyed by
 * codes such as MNOZSTVI, CENA, PLATNY_OD or TRH. setDirectOrderElements first rebinds every view
 * reference into static fields through initComponent, then handles each known key: it sets the
 * label, value, element id and visibility, and passes the element and its edit field to
 * OrderElementsHelper. Keys with a list of options become spinners, filled from
 * OrderElementsHelper group lists sorted by priority, with the start position picked by
 * setSpinnerDefaultItem. Their listeners write each choice back through OrderElementsHelper and
 * call activity.updateLayout on every selection after the first. The parsed PLATNY_OD date stays
 * in the static validityFrom between calls.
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
import android.widget.Spinner;
import android.widget.TextView;

import cz.nordevio.fio.GetDirectOrderActivity;
import cz.nordevio.fio.Helper;
import cz.nordevio.fio.api.Elements;
import cz.nordevio.fio.entity.EditTextOrder;
import cz.nordevio.fio.entity.OrdersSpinnerAdapter;
import cz.nordevio.framework.exception.ApplicationException;
import cz.tordara.android.smartbroker.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class OrderDirectElements {

    /**
     * View references shared by all static methods here. They are valid only after initComponent
     * has run for the current activity, and each call to setDirectOrderElements rebinds them
     * first, so they always point at the views of the most recent activity passed in.
     */
    private static TextView amountLabel;
    private static TextView priceLabel;
    private static TextView validityFromLabel;
    private static TextView validityToLabel;
    private static TextView tagLabel;
    private static TextView marketLabel;
    private static TextView priceValueText;
    private static EditTextOrder amountEdit;
    private static EditTextOrder priceEdit;
    private static EditTextOrder validityFromEdit;
    private static EditTextOrder validityToEdit;
    private static CheckBox tagChangeCheckBox;
    private static EditTextOrder tagEdit;
    private static Spinner marketCombobox;
    private static TextView zpusobVyporadaniLabel;
    private static EditTextOrder zpusobVyporadaniEdit;
    private static TextView datumVyporadaniLabel;
    private static EditTextOrder datumVyporadaniEdit;
    private static TextView vyporadaniPenezLabel;
    private static Spinner vyporadaniPenezCombobox;
    private static TextView protistranaLabel;
    private static EditTextOrder protistranaEdit;
    private static TextView protistranaIcoLabel;
    private static EditTextOrder protistranaIcoEdit;
    private static TextView dateTradeLabel;
    private static EditTextOrder dateTradeEdit;
    private static TextView dateTimeTradeLabel;
    private static EditTextOrder dateTimeTradeEdit;
    private static TextView directTradeTypLabel;
    private static Spinner directTradeTypCombobox;
    private static TextView rmsStatusLabel;
    private static Spinner rmsStatusCombobox;

    //globalni promenne
    public static Date validityFrom;



    /**
     * Builds the form in one pass over a fixed list of keys. Keys missing from visibleElementsMap
     * are skipped, and some branches then hide their views. The map is only read. Each present
     * element is passed to OrderElementsHelper, and the helper's group lists feed the spinners, so
     * the helper must already hold this form's elements before this runs.
     */
    public static void setDirectOrderElements(final GetDirectOrderActivity activity, HashMap<String, Elements> visibleElementsMap,
                                              String price) {

        //inicializuje jednotlive ovladaci prvky
        initComponent(activity);
        // The price passed in by the caller goes into its own text view, separate from the
        // editable CENA field.
        priceValueText.setText(price);
        // One inflater is shared by every spinner adapter built below.
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // A value of the literal string "null" leaves the edit text untouched instead of showing
        // the word. This branch has no else, so an absent key leaves the views at whatever
        // visibility they already had.
        if(visibleElementsMap.containsKey("MNOZSTVI")){
            Elements element = visibleElementsMap.get("MNOZSTVI");
            OrderElementsHelper.addToAlreadyDisplayedElements(element);
            amountLabel.setText(element.getLabel());
            if(!element.getValue().equals("null")){
                amountEdit.setText(element.getValue());
            }
            amountEdit.setElementId(element.getId());
            amountLabel.setVisibility(View.VISIBLE);
            amountEdit.setVisibility(View.VISIBLE);
            // The edit's element id, set just above, links the typed value back to its element.
            OrderElementsHelper.addEditText(amountEdit);
        }
        if(visibleElementsMap.containsKey("CENA")){
            Elements element = visibleElementsMap.get("CENA");
            OrderElementsHelper.addToAlreadyDisplayedElements(element);
            priceLabel.setText(element.getLabel());
            if(!element.getValue().equals("null")){
                priceEdit.setText(element.getValue());
            }
            priceEdit.setElementId(element.getId());
            priceLabel.setVisibility(View.VISIBLE);
            priceEdit.setVisibility(View.VISIBLE);
            OrderElementsHelper.addEditText(priceEdit);
        }
        // Unlike the other text fields, the tag value is set without the "null" check and its
        // visibility is never changed here.
        if(visibleElementsMap.containsKey("OZNACENI")){
            Elements element = visibleElementsMap.get("OZNACENI");
            OrderElementsHelper.addToAlreadyDisplayedElements(element);
            tagLabel.setText(element.getLabel());
            tagEdit.setText(element.getValue());
            tagEdit.setElementId(element.getId());
            OrderElementsHelper.addEditText(tagEdit);
            tagChangeCheckBox.setText("Změnit");
            // Enabling the field and switching its color, blue when checked and gray when not, is
            // the only thing that makes the tag editable.
            tagChangeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @SuppressLint({"ResourceAsColor", "ResourceAsColor"})
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if(isChecked){
                        tagEdit.setEnabled(true);
                        tagEdit.setTextColor(activity.getResources().getColor(R.color.Blue_FIO));
                    }else{
                        tagEdit.setEnabled(false);
                        tagEdit.setTextColor(activity.getResources().getColor(R.color.fio_Gray));
                    }
                }
            });
            // setChecked(true) fires the listener with true if the box was unchecked, and
            // performClick then toggles it, so the listener fires again with false. The box ends
            // unchecked and the tag field starts disabled and gray until the user ticks it.
            tagChangeCheckBox.setChecked(true);
            tagChangeCheckBox.performClick();
        }
        if(visibleElementsMap.containsKey("PLATNY_OD")){
            Elements element = visibleElementsMap.get("PLATNY_OD");
            OrderElementsHelper.addToAlreadyDisplayedElements(element);
            // If the parse throws, the text keeps its earlier content and setValidityFrom is
            // skipped, so validityFrom keeps its earlier date, but the raw value is still stored
            // below.
            try {
                validityFromEdit.setText(Helper.getFioDateNotationCZString(Helper.getFioDate(element.getValue(), true), true));
                // The parsed PLATNY_OD date goes into the static validityFrom, read back through
                // getValidityFrom. It stays set until this runs again, even across forms.
                setValidityFrom(Helper.getFioDate(element.getValue(), true));
            } catch (ApplicationException e) {
                e.printStackTrace();
            }
            validityFromLabel.setText(element.getLabel());
            // The raw value is kept as the real value next to the formatted Czech text shown to
            // the user, so the original form survives even when the displayed text differs from
            // it.
            validityFromEdit.setRealValue(element.getValue());
            validityFromEdit.setElementId(element.getId());
            validityFromLabel.setVisibility(View.VISIBLE);
            validityFromEdit.setVisibility(View.VISIBLE);
            OrderElementsHelper.addEditText(validityFromEdit);
        }else{
            // Hiding both views when the key is absent keeps a date from an earlier form from
            // showing.
            validityFromLabel.setVisibility(View.GONE);
            validityFromEdit.setVisibility(View.GONE);
        }

        if(visibleElementsMap.containsKey("PLATNY_DO")){
            Elements element = visibleElementsMap.get("PLATNY_DO");
            OrderElementsHelper.addToAlreadyDisplayedElements(element);
            try {
                // Same pattern as PLATNY_OD, except that nothing is stored in a static field.
                validityToEdit.setText(Helper.getFioDateNotationCZString(Helper.getFioDate(element.getValue(), true), true));
            } catch (ApplicationException e) {
                e.printStackTrace();
            }
            validityToLabel.setText(element.getLabel());
            validityToEdit.setRealValue(element.getValue());
            validityToEdit.setElementId(element.getId());
            validityToLabel.setVisibility(View.VISIBLE);
            validityToEdit.setVisibility(View.VISIBLE);
            OrderElementsHelper.addEditText(validityToEdit);
        }else{
            validityToLabel.setVisibility(View.GONE);
            validityToEdit.setVisibility(View.GONE);
        }
        if(visibleElementsMap.containsKey("TRH")){
            final Elements element = visibleElementsMap.get("TRH");
            OrderElementsHelper.addToAlreadyDisplayedElements(element);
            marketLabel.setText(element.getLabel());

            // The options are the elements in the group whose id is the TRH element's id. They are
            // sorted by priority before they reach the adapter, so spinner positions match the
            // sorted list.
            final ArrayList<Elements> elementsList = OrderElementsHelper.getElementsInGroup(element.getId());
            ArrayList<Elements> sortedList = Helper.sortByPriority(elementsList);
            OrdersSpinnerAdapter adapter = new OrdersSpinnerAdapter(sortedList, inflater);
            marketCombobox.setAdapter(adapter);
            // The position is found in the sorted list, the same list the adapter shows. If no
            // option's value equals the element's value, -1 is passed on.
            marketCombobox.setSelection(setSpinnerDefaultItem(sortedList, element.getValue()));
            marketCombobox.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                // Set per listener instance. A Spinner reports its starting selection through
                // onItemSelected once the adapter is shown, so that first call only records the
                // value and later calls also refresh the layout.
                private boolean init = true;
                public void onItemSelected(AdapterView<?> parent, View selectedItemView,
                                           int position, long id) {
                    Elements el = (Elements) parent.getItemAtPosition(position);
                    // Stores the chosen option's value under its group id. This happens on every
                    // call, including the first one.
                    OrderElementsHelper.setElementValueInGetOrderForm(el.getGroupId(), el.getValue());
                    Log.i("OnItemSelectedListener()", el.getGroupId());
                    // Only a later selection reloads the layout through the activity. Without the
                    // init check, the initial selection alone would trigger updateLayout every
                    // time this form is built.
                    if(!init){
                        Log.i("TRH spinner", "updating layout...");
                        //reload activity
                        activity.updateLayout();
                    }
                    // Cleared after the first call, so every later call, whether from the user or
                    // from code, counts as a change.
                    init = false;
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
        }
        // Plain text field like MNOZSTVI, but an absent key hides both views.
        if(visibleElementsMap.containsKey("ZPUSOB_VYPORADANI")){
            Elements element = visibleElementsMap.get("ZPUSOB_VYPORADANI");
            OrderElementsHelper.addToAlreadyDisplayedElements(element);
            zpusobVyporadaniLabel.setText(element.getLabel());
            if(!element.getValue().equals("null")){
                zpusobVyporadaniEdit.setText(element.getValue());
            }
            zpusobVyporadaniEdit.setElementId(element.getId());
            zpusobVyporadaniLabel.setVisibility(View.VISIBLE);
            zpusobVyporadaniEdit.setVisibility(View.VISIBLE);
            OrderElementsHelper.addEditText(zpusobVyporadaniEdit);
        }else{
            zpusobVyporadaniLabel.setVisibility(View.GONE);
            zpusobVyporadaniEdit.setVisibility(View.GONE);
        }

        if(visibleElementsMap.containsKey("DATUM_VYPORADANI")){
            Elements element = visibleElementsMap.get("DATUM_VYPORADANI");
            OrderElementsHelper.addToAlreadyDisplayedElements(element);
            try {
                // Same date handling as PLATNY_DO: the formatted text is shown, and the raw value
                // is kept as the real value even if parsing fails.
                datumVyporadaniEdit.setText(Helper.getFioDateNotationCZString(Helper.getFioDate(element.getValue(), true), true));
            } catch (ApplicationException e) {
                e.printStackTrace();
            }
            datumVyporadaniLabel.setText(element.getLabel());
            datumVyporadaniEdit.setRealValue(element.getValue());
            datumVyporadaniEdit.setElementId(element.getId());
            datumVyporadaniLabel.setVisibility(View.VISIBLE);
            datumVyporadaniEdit.setVisibility(View.VISIBLE);
            OrderElementsHelper.addEditText(datumVyporadaniEdit);
        }else{
            datumVyporadaniLabel.setVisibility(View.GONE);
            datumVyporadaniEdit.setVisibility(View.GONE);
        }

        // Works like TRH: sorted group options, start position from setSpinnerDefaultItem, and a
        // layout refresh on every selection after the first. An absent key leaves the views
        // unchanged.
        if(visibleElementsMap.containsKey("VYPORADANI_PENEZ")){
            Elements element = visibleElementsMap.get("VYPORADANI_PENEZ");
            OrderElementsHelper.addToAlreadyDisplayedElements(element);
            vyporadaniPenezLabel.setText(element.getLabel());

            final ArrayList<Elements> elementsList = OrderElementsHelper.getElementsInGroup(element.getId());
            ArrayList<Elements> sortedList = Helper.sortByPriority(elementsList);
            OrdersSpinnerAdapter adapter = new OrdersSpinnerAdapter(sortedList, inflater);
            vyporadaniPenezCombobox.setAdapter(adapter);
            vyporadaniPenezCombobox.setSelection(setSpinnerDefaultItem(sortedList, element.getValue()));
            vyporadaniPenezCombobox.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                private boolean init = true;
                public void onItemSelected(AdapterView<?> parent, View selectedItemView,
                                           int position, long id) {
                    Elements el = (Elements) parent.getItemAtPosition(position);
                    OrderElementsHelper.setElementValueInGetOrderForm(el.getGroupId(), el.getValue());
                    Log.i("OnItemSelectedListener()", el.getGroupId());
                    if(!init){
                        Log.i("VYPORADANI_PENEZ", "updating layout...");
                        //reload activity
                        activity.updateLayout();
                    }
                    init = false;
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
        }
        // Plain text field with the "null" check. There is no else branch, so the views keep their
        // visibility when the key is absent.
        if(visibleElementsMap.containsKey("PROTISTRANA")){
            Elements element = visibleElementsMap.get("PROTISTRANA");
            OrderElementsHelper.addToAlreadyDisplayedElements(element);
            protistranaLabel.setText(element.getLabel());
            if(!element.getValue().equals("null")){
                protistranaEdit.setText(element.getValue());
            }
            protistranaEdit.setElementId(element.getId());
            protistranaLabel.setVisibility(View.VISIBLE);
            protistranaEdit.setVisibility(View.VISIBLE);
            OrderElementsHelper.addEditText(protistranaEdit);
        }
        // Same handling as PROTISTRANA, for its own label and edit.
        if(visibleElementsMap.containsKey("ICO_PROTISTRANY")){
            Elements element = visibleElementsMap.get("ICO_PROTISTRANY");
            OrderElementsHelper.addToAlreadyDisplayedElements(element);
            protistranaIcoLabel.setText(element.getLabel());
            if(!element.getValue().equals("null")){
                protistranaIcoEdit.setText(element.getValue());
            }
            protistranaIcoEdit.setElementId(element.getId());
            protistranaIcoLabel.setVisibility(View.VISIBLE);
            protistranaIcoEdit.setVisibility(View.VISIBLE);
            OrderElementsHelper.addEditText(protistranaIcoEdit);
        }
        // Date field shown in the same way as the other date-only fields.
        if(visibleElementsMap.containsKey("DATUM_OBCHODU")){
            Elements element = visibleElementsMap.get("DATUM_OBCHODU");
            try {
                // When parsing fails, the text keeps its earlier content while the raw value,
                // label and id are still applied.
                dateTradeEdit.setText(Helper.getFioDateNotationCZString(Helper.getFioDate(element.getValue(), true), true));
            } catch (ApplicationException e) {
                e.printStackTrace();
            }
            dateTradeLabel.setText(element.getLabel());
            dateTradeEdit.setRealValue(element.getValue());
            dateTradeEdit.setElementId(element.getId());
            dateTradeLabel.setVisibility(View.VISIBLE);
            dateTradeEdit.setVisibility(View.VISIBLE);
            OrderElementsHelper.addEditText(dateTradeEdit);
        }else{
            dateTradeLabel.setVisibility(View.GONE);
            dateTradeEdit.setVisibility(View.GONE);
        }
        if(visibleElementsMap.containsKey("DATUM_A_CAS_OBCHODU")){
            Elements element = visibleElementsMap.get("DATUM_A_CAS_OBCHODU");
            try {
                // Parsed with false instead of true and formatted with the one-argument
                // getFioDateNotationCZString, unlike the date-only fields above.
                dateTimeTradeEdit.setText(Helper.getFioDateNotationCZString(Helper.getFioDate(element.getValue(), false)));
            } catch (ApplicationException e) {
                e.printStackTrace();
            }
            dateTimeTradeLabel.setText(element.getLabel());
            dateTimeTradeEdit.setRealValue(element.getValue());
            dateTimeTradeEdit.setElementId(element.getId());
            dateTimeTradeLabel.setVisibility(View.VISIBLE);
            dateTimeTradeEdit.setVisibility(View.VISIBLE);
            OrderElementsHelper.addEditText(dateTimeTradeEdit);
        }else{
            dateTimeTradeLabel.setVisibility(View.GONE);
            dateTimeTradeEdit.setVisibility(View.GONE);
        }
        // Spinner branch like TRH. The difference is that an absent key hides both views.
        if(visibleElementsMap.containsKey("TYP_PRIMEHO_OBCHODU")){
            Elements element = visibleElementsMap.get("TYP_PRIMEHO_OBCHODU");
            OrderElementsHelper.addToAlreadyDisplayedElements(element);
            directTradeTypLabel.setText(element.getLabel());

            final ArrayList<Elements> elementsList = OrderElementsHelper.getElementsInGroup(element.getId());
            ArrayList<Elements> sortedList = Helper.sortByPriority(elementsList);
            OrdersSpinnerAdapter adapter = new OrdersSpinnerAdapter(sortedList, inflater);
            directTradeTypCombobox.setAdapter(adapter);
            directTradeTypCombobox.setSelection(setSpinnerDefaultItem(sortedList, element.getValue()));
            directTradeTypCombobox.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                private boolean init = true;

                public void onItemSelected(AdapterView<?> parent, View selectedItemView,
                                           int position, long id) {
                    Elements el = (Elements) parent.getItemAtPosition(position);
                    OrderElementsHelper.setElementValueInGetOrderForm(el.getGroupId(), el.getValue());
                    Log.i("OnItemSelectedListener()", el.getGroupId());
                    if(!init){
                        Log.i("TYP_PRIMEHO_OBCHODU", "updating layout...");
                        //reload activity
                        activity.updateLayout();
                    }
                    init = false;
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
        }else{
            directTradeTypLabel.setVisibility(View.GONE);
            directTradeTypCombobox.setVisibility(View.GONE);
        }
        // Visibility is set explicitly before filling, because the else branch below may have
        // hidden these views on an earlier call.
        if(visibleElementsMap.containsKey("RMS_STATUS_PAPIRU")){
            Elements element = visibleElementsMap.get("RMS_STATUS_PAPIRU");
            OrderElementsHelper.addToAlreadyDisplayedElements(element);
            rmsStatusLabel.setVisibility(View.VISIBLE);
            rmsStatusCombobox.setVisibility(View.VISIBLE);

            rmsStatusLabel.setText(element.getLabel());

            final ArrayList<Elements> elementsList = OrderElementsHelper.getElementsInGroup(element.getId());
            ArrayList<Elements> sortedList = Helper.sortByPriority(elementsList);
            OrdersSpinnerAdapter adapter = new OrdersSpinnerAdapter(sortedList, inflater);
            rmsStatusCombobox.setAdapter(adapter);
            rmsStatusCombobox.setSelection(setSpinnerDefaultItem(sortedList, element.getValue()));
            // Same init logic as the other spinners: the first callback only records the value.
            rmsStatusCombobox.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                private boolean init = true;
                public void onItemSelected(AdapterView<?> parent, View selectedItemView,
                                           int position, long id) {
                    Elements el = (Elements) parent.getItemAtPosition(position);
                    OrderElementsHelper.setElementValueInGetOrderForm(el.getGroupId(), el.getValue());
                    Log.i("OnItemSelectedListener()", el.getGroupId());
                    if(!init){
                        Log.i("RMS_STATUS_PAPIRU", "updating layout...");
                        //reload activity
                        activity.updateLayout();
                    }
                    init = false;
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
        }else{
            rmsStatusLabel.setVisibility(View.GONE);
            rmsStatusCombobox.setVisibility(View.GONE);
        }
    }

    /**
     * Looks up every view by id in the activity's current layout and keeps it in the static
     * fields. Any id missing from that layout leaves its field null, and the first use of that
     * field in setDirectOrderElements would then fail.
     */
    private static void initComponent(GetDirectOrderActivity activity){
        amountLabel= (TextView) activity.findViewById(R.id.order_direct_amount_label);
        amountEdit= (EditTextOrder) activity.findViewById(R.id.order_direct_amount_edittext);
        priceLabel= (TextView) activity.findViewById(R.id.order_direct_price_label);
        priceEdit= (EditTextOrder) activity.findViewById(R.id.order_direct_price_edittext);
        priceValueText= (TextView) activity.findViewById(R.id.order_direct_price);
        tagLabel= (TextView) activity.findViewById(R.id.order_direct_own_tag_label);
        tagEdit= (EditTextOrder) activity.findViewById(R.id.order_direct_own_tag_edittext);
        tagChangeCheckBox= (CheckBox) activity.findViewById(R.id.order_direct_own_tag_checkbox);
        validityFromLabel= (TextView) activity.findViewById(R.id.order_direct_validity_from_label);
        validityFromEdit= (EditTextOrder) activity.findViewById(R.id.order_direct_validity_from_edit);
        validityToLabel= (TextView) activity.findViewById(R.id.order_direct_validity_to_label);
        validityToEdit= (EditTextOrder) activity.findViewById(R.id.order_direct_validity_to_edit);
        marketLabel= (TextView) activity.findViewById(R.id.order_direct_market_label);
        marketCombobox= (Spinner) activity.findViewById(R.id.order_direct_combobox_markets);
        zpusobVyporadaniLabel= (TextView) activity.findViewById(R.id.order_direct_zpusob_vyporadani_label);
        zpusobVyporadaniEdit= (EditTextOrder) activity.findViewById(R.id.order_direct_zpusob_vyporadani_edit);
        datumVyporadaniLabel= (TextView) activity.findViewById(R.id.order_direct_datum_vyporadani_label);
        datumVyporadaniEdit= (EditTextOrder) activity.findViewById(R.id.order_direct_datum_vyporadani_edit);
        vyporadaniPenezLabel= (TextView) activity.findViewById(R.id.order_direct_vyporadani_penez_label);
        vyporadaniPenezCombobox= (Spinner) activity.findViewById(R.id.order_direct_vyporadani_penez_spinner);
        protistranaLabel= (TextView) activity.findViewById(R.id.order_direct_protistrana_label);
        protistranaEdit= (EditTextOrder) activity.findViewById(R.id.order_direct_protistrana_edit);
        protistranaIcoLabel= (TextView) activity.findViewById(R.id.order_direct_ico_protistrany_label);
        protistranaIcoEdit= (EditTextOrder) activity.findViewById(R.id.order_direct_ico_protistrany_edit);
        dateTradeLabel= (TextView) activity.findViewById(R.id.order_direct_datum_obchodu_label);
        dateTradeEdit= (EditTextOrder) activity.findViewById(R.id.order_direct_datum_obchodu_edit);
        dateTimeTradeLabel= (TextView) activity.findViewById(R.id.order_direct_datum_cas_obchodu_label);
        dateTimeTradeEdit= (EditTextOrder) activity.findViewById(R.id.order_direct_datum_cas_obchodu_edit);

        //combobox
        directTradeTypLabel= (TextView) activity.findViewById(R.id.order_direct_combobox_typ_obchodu_label);
        directTradeTypCombobox= (Spinner) activity.findViewById(R.id.order_direct_combobox_typ_obchodu);
        rmsStatusLabel= (TextView) activity.findViewById(R.id.order_direct_rms_status_label);
        rmsStatusCombobox= (Spinner) activity.findViewById(R.id.order_direct_rms_status_obchodu);
    }

    /**
     * Linear search over the same sorted list the adapter shows, returning the index of the first
     * option whose value equals the given value. For values ["A", "B", "C"] and "B" the loop
     * returns 1, and for duplicates the earlier one wins.
     */
    private static int setSpinnerDefaultItem(ArrayList<Elements> elementsList, String value){
        for(int i = 0; i < elementsList.size(); i++){
            if(elementsList.get(i).getValue().equals(value)){
                return i;
            }
        }
        // Reached when no option matches or the list is empty, for example "D" against ["A", "B",
        // "C"]. Callers pass this -1 straight to setSelection.
        return -1;
    }

    /**
     * Returns the date from the last successful PLATNY_OD parse, or null if none has happened yet.
     * The value is shared by the whole process, not tied to one form.
     */
    public static Date getValidityFrom() {
        return validityFrom;
    }

    /**
     * Logs the date in Czech notation before storing it. A formatting failure is caught and
     * printed, and the assignment below still happens, so logging never blocks the store.
     */
    public static void setValidityFrom(Date validityFrom) {
        try {
            Log.i("setValidityFrom", Helper.getFioDateNotationCZString(validityFrom, true));
        } catch (ApplicationException e) {
            e.printStackTrace();
        }
        // Written through the class name because the parameter has the same name as the static
        // field.
        OrderDirectElements.validityFrom = validityFrom;
    }
}
