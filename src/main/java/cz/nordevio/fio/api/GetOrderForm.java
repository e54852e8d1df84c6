/*
 * Loads the definition of the order form, either by posting a request to the API or by parsing a
 * response string the caller passes in, such as one saved earlier. The raw response and the formId
 * are written to OrderPreferences, and the shared AppData action and token are updated. On success
 * it builds a list of Elements, each with nested Options and their Conditions, then indexes them
 * by id in an insertion-ordered map that callers edit through setElement. getInstance keeps one
 * shared instance, so only the arguments of the first call are stored.
 */
package cz.nordevio.fio.api;

import android.content.Context;
import android.util.Log;

import cz.nordevio.fio.api.Elements.Options;
import cz.nordevio.fio.api.Elements.Options.Conditions;
import cz.nordevio.fio.orders.OrderPreferences;
import cz.nordevio.framework.exception.ApplicationException;
import cz.nordevio.framework.net.WebClient;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Trida pro ziskani elementu a atributu aplikace pro okno objednavek
 */

/************************************************
 *												*
 * Vraci vsechny elementy uzivatelovi pro 		*
 * vytvoreni/zaslani objednavky					*
 * 												*
 ***********************************************/
public class GetOrderForm {
    /**
     * The action names for normal and direct orders; sendRequest picks one by its orderType
     * parameter, not by the field set in the constructor.
     */
    private final String ACTION = "get-order-form";
    private final String ACTION_DIRECT = "get-direct-order-form";
    private OrderType orderType;
    private ErrorResponse errorResponse = ErrorResponse.getInstance();
    private Vector<String[]> metadata = new Vector<String[]>();
    private HashMap<String, Object> requestMap = new HashMap<String, Object>();
    private JSONObject json;
    private JSONArray jsonArray;
    private JSONArray optionsArray;
    private ArrayList<Options> optionsList;
    private JSONArray conditionsArray;
    private ArrayList<Conditions> conditionsList;
    private ArrayList<Elements> elementsList;
    /**
     * Elements keyed by id in the order the API listed them; it is rebuilt from elementsList after
     * each successful parse.
     */
    private LinkedHashMap<String, Elements> elementsMap;

    private String action;
    private String token;
    private Long formId;
    private String appVersion;
    private Context context;
    private static GetOrderForm instance;
    private String response;

    public static enum OrderType {
        NORMAL, DIRECT;
    }

    private GetOrderForm(String appVersion, OrderType orderType, Context context) {
        this.appVersion = appVersion;
        this.orderType = orderType;
        this.context = context;
    }

    /**
     * Vraci pokud existuje jednu temer instanci tridy GetOrderForm. V opacnem
     * pripade vytvori novou a a vrátí
     *
     * @param appVersion           Verze aplikace
     * @param orderType            Typ objednávky NORMAL, DIRECT
     */
    public static GetOrderForm getInstance(String appVersion, OrderType orderType, Context context) {
        // Later calls return the existing object and ignore their arguments, so the appVersion,
        // orderType and context of the first call stay in use.
        if (instance == null) {
            instance = new GetOrderForm(appVersion, orderType, context);
        }
        return instance;
    }

    /**
     * Metoda nacte formulare z API
     *
     * @param token                Token
     * @param response             Response
     * @param orderType            Typ objednávky NORMAL, DIRECT
     * @throws ApplicationException
     * @throws JSONException
     */
    public void sendRequest(String token, String response, OrderType orderType) throws ApplicationException, JSONException {
        // Neni-li predan response, posila se request, jinak se pouzije predany response
        boolean newRequest = response == null;
        // A null response means a fresh request is posted; otherwise the given string is parsed
        // exactly as it is and no network call is made.
        if (response == null) {
            // The orderType argument chooses the action, so one instance can load both the normal
            // and the direct form.
            switch (orderType) {
                case NORMAL:
                    metadata.add(new String[]{"action", ACTION});
                    break;
                case DIRECT:
                    metadata.add(new String[]{"action", ACTION_DIRECT});
                    break;
            }
            metadata.add(new String[]{"token", token});
            metadata.add(new String[]{"app", appVersion});
            json = Request.createRequest(metadata, requestMap, null);
            System.out.println("Delka request: " + json.toString().length());
            response = WebClient.sendRequest("https://api.broker.example/smartbroker/", json);
        }

        json = new JSONObject(response);

        //Uložení response do SharedPreference
        OrderPreferences.saveResponse(response, orderType, context);
        System.out.println("Delka response: " + json.toString().length());
        // optString yields an empty string when the key is absent, so longInfo receives a non-null
        // value here.
        longInfo(json.optString("response"));
        // The action is stored in AppData before AppData.isSuccess() is checked below.
        AppData.setAction(json.getJSONObject("metadata").getString("action"));

        // The token is taken only from a response that was just fetched; a replayed saved response
        // leaves the current AppData token unchanged.
        if (newRequest) {
            Log.i("OrderInit", "token from new request");
            AppData.setToken(Request.getToken(json));
        }

        if (AppData.isSuccess()) {
            // getLong returns a primitive that is boxed here, or it throws JSONException when
            // formId is missing or not numeric.
            formId = json.getJSONObject("response").getLong("formId");

            //Uložení formId do SharedPreference
            if (formId != null) {
                OrderPreferences.saveFormId(formId, context, orderType);
            } else
                OrderPreferences.saveFormId(null, context, orderType);

            elementsList = new ArrayList<Elements>();
            // Each element must contain id, label, elementType, groupId, value, valueType,
            // defaultVisible and options, or the matching get call throws JSONException.
            // alwaysRequired and priority are read through the Request helpers.
            jsonArray = json.getJSONObject("response").getJSONArray("elements");
            for (int i = 0; i < jsonArray.length(); i++) {
                Elements elements;
                elements = new Elements();
                // The json field is reused as a cursor for elements, options and conditions. After
                // the loop it no longer holds the top-level response, so any read of the whole
                // response has to come before this point.
                json = jsonArray.getJSONObject(i);

                elements.setId(json.getString("id"));
                elements.setLabel(json.getString("label"));
                elements.setElementType(json.getInt("elementType"));
                elements.setAlwaysRequired(Request.getBooleanValue(json, "alwaysRequired"));
                elements.setPriority(Request.getIntegerValue(json, "priority"));
                elements.setGroupId(json.getString("groupId"));
                String str = json.getString("value");

                // Nastavení kódování
                try {
                    // The string is encoded as UTF-8 bytes and decoded with the platform default
                    // charset. If the encoding is rejected, the stack trace is printed and
                    // setValue is skipped for this element.
                    elements.setValue(new String(str.getBytes("UTF8")));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                elements.setValueType(json.getInt("valueType"));
                elements.setDefaultVisible(json.getBoolean("defaultVisible"));

                optionsArray = json.getJSONArray("options");
                optionsList = new ArrayList<Options>();
                for (int k = 0; k < optionsArray.length(); k++) {
                    // Options and Conditions are inner classes, so each instance is created
                    // through its enclosing Elements or Options object and stays bound to it.
                    Options options = elements.new Options();
                    json = optionsArray.getJSONObject(k);
                    conditionsArray = json.getJSONArray("conditions");
                    conditionsList = new ArrayList<Elements.Options.Conditions>();
                    for (int j = 0; j < conditionsArray.length(); j++) {
                        json = conditionsArray.getJSONObject(j);

                        Conditions conditions = options.new Conditions();
                        conditions.setElementId(json.getString("elementId"));
                        conditions.setOperator(json.getString("operator"));
                        conditions.setValue(json.getString("value"));

                        conditionsList.add(conditions);
                    }
                    options.setConditionList(conditionsList);
                    optionsList.add(options);
                }
                elements.setOptionsList(optionsList);
                elementsList.add(elements);
            }
            // The map is built only after the whole list is filled. If two elements share an id,
            // the later one replaces the earlier in the map, while the list keeps both.
            setElementsMapFromList();
        } else
            errorResponse.setError(json);
    }

    public void setElementsMap(LinkedHashMap<String, Elements> elementsMap) {
        this.elementsMap = elementsMap;
    }

    /**
     * The key must already be in elementsMap; for an unknown key get returns null and setValue
     * throws NullPointerException.
     */
    public void setElement(String key, String value) {
        Elements tempElement = elementsMap.get(key);
        tempElement.setValue(value);
    }

    private void setElementsMapFromList() {
        elementsMap = new LinkedHashMap<String, Elements>();
        Iterator<Elements> iterator = elementsList.iterator();
        Elements tempElements;
        while (iterator.hasNext()) {
            tempElements = iterator.next();
            elementsMap.put(tempElements.getId(), tempElements);
        }
    }

    public LinkedHashMap<String, Elements> getElementsMap() {
        return elementsMap;
    }

    /**
     * Splits the text into 4000-character pieces by recursion, so 9500 characters are logged as
     * 4000, 4000 and 1500.
     */
    public static void longInfo(String str) {
        if (str.length() > 4000) {
            Log.i("response", str.substring(0, 4000));
            longInfo(str.substring(4000));
        } else
            Log.i("response", str);
    }

    public String getAction() {
        return action;
    }

    public String getToken() {
        return token;
    }

    public Long getFormId() {
        return formId;
    }

    public ArrayList<Elements> getElementsList() {
        return elementsList;
    }

    public void setElementsList(ArrayList<Elements> elementsList) {
        this.elementsList = elementsList;
    }

    /**
     * elementsList must already exist, from sendRequest or setElementsList, before items can be
     * appended.
     */
    public void addToElementsList(ArrayList<Elements> elementsList) {
        this.elementsList.addAll(elementsList);
    }

    /**
     * Elements with a null id are logged by their index and skipped. An id already in the map
     * replaces the stored element and keeps its original position.
     */
    public void addToElementsMap(ArrayList<Elements> elementsList) {
        for (int i = 0; i < elementsList.size(); i++) {
            if (elementsList.get(i).getId() == null) Log.i("addToElementsMap", "element " + i + " je null");
            else elementsMap.put(elementsList.get(i).getId(), elementsList.get(i));
        }
    }
}
