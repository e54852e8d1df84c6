/*
 * Loads the element definitions of the trade calculator form, either by posting a request that
 * carries formId or by parsing a response string the caller passes in. The AppData action and
 * token are updated from the parsed reply. On success it builds Elements with nested Options and
 * Conditions, indexes them by id in an insertion-ordered map, and keeps the raw response for
 * getResponse. getInstance keeps one shared instance.
 */
package cz.nordevio.fio.api;

import android.util.Log;

import cz.nordevio.fio.api.Elements.Options;
import cz.nordevio.fio.api.Elements.Options.Conditions;
import cz.nordevio.framework.exception.ApplicationException;
import cz.nordevio.framework.net.WebClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Třída pro získání elementů aplikace pro okno objednávek
 *
 */


/************************************************
 *												*
 * Vraci elementu pro kalkulačku pro simulaci	*
 * vypočtu										*
 * 												*
 ***********************************************/
public class GetTradeCalcForm {
    private final String ACTION = "get-calc-form";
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
    private LinkedHashMap<String, Elements> elementsMap;

    private String action;
    private String token;
    private String appVersion;
    /**
     * The single instance returned by getInstance; its appVersion comes from the first call.
     */
    private static GetTradeCalcForm getCalcForm;
    private String response;

    private GetTradeCalcForm(String appVersion) {
        this.appVersion = appVersion;
    }

    /**
     * Vraci pokud existuje jednu temer instanci tridy GetTradeCalcForm. V opacnem
     * pripade vytvori novou a a vrátí
     *
     * @param appVersion           Verze aplikace
     */
    public static GetTradeCalcForm getInstance(String appVersion) {
        if (getCalcForm == null) {
            getCalcForm = new GetTradeCalcForm(appVersion);
        }
        return getCalcForm;
    }

    /**
     * Metoda nacte formulare z API
     *
     * @param token                Token
     * @param formId               FormId
     * @param response             Response
     *
     * @throws ApplicationException
     * @throws JSONException
     */
    public void sendRequest(String token, String formId, String response) throws ApplicationException, JSONException {
        // Je-li formId a neni-li predan response, posila se request, jinak se pouzije predany response
        if (formId != null && response == null) {
            // A new request is sent only when formId is given and no response was passed in;
            // formId travels in requestMap and not in the metadata.
            metadata.add(new String[]{"action", ACTION});
            metadata.add(new String[]{"token", token});
            metadata.add(new String[]{"app", appVersion});
            requestMap.put("formId", formId);
            json = Request.createRequest(metadata, requestMap, null);
            this.response = WebClient.sendRequest("https://api.broker.example/smartbroker/", json);
        } else if (response != null) {
            // A response that was passed in is kept in this.response, so getResponse returns it
            // just as it would a fetched one.
            this.response = response;
        }
        // When formId and response are both null, neither branch runs and the response kept from
        // the previous call is parsed again.
        json = new JSONObject(this.response);
        AppData.setAction(json.getJSONObject("metadata").getString("action"));
        // Unlike GetOrderForm, the token is taken from the reply even when the response was passed
        // in rather than fetched.
        AppData.setToken(Request.getToken(json));

        if (AppData.isSuccess()) {
            elementsList = new ArrayList<Elements>();
            jsonArray = json.getJSONObject("response").getJSONArray("elements");
            for (int i = 0; i < jsonArray.length(); i++) {
                Elements elements;
                elements = new Elements();
                // The json field is reused as the cursor for elements, options and conditions, so
                // it no longer holds the top-level response after the loop.
                json = jsonArray.getJSONObject(i);
                elements.setId(json.getString("id"));
                elements.setLabel(json.getString("label"));
                elements.setElementType(json.getInt("elementType"));
                // getBoolean throws JSONException unless the value is a JSON boolean or the string
                // "true" or "false".
                elements.setAlwaysRequired(json.getBoolean("alwaysRequired"));
                elements.setPriority(Request.getIntegerValue(json, "priority"));
                elements.setGroupId(json.getString("groupId"));
                // The value is stored just as the JSON holds it, with no re-encoding step.
                elements.setValue(json.getString("value"));
                elements.setValueType(json.getInt("valueType"));
                elements.setDefaultVisible(json.getBoolean("defaultVisible"));
                optionsArray = json.getJSONArray("options");
                optionsList = new ArrayList<Options>();
                for (int k = 0; k < optionsArray.length(); k++) {
                    // Options and Conditions are inner classes, so they are created through their
                    // enclosing Elements or Options instance.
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
            // The map is rebuilt after the list is complete; a duplicate id keeps only its last
            // element in the map, while the list keeps every one.
            setElementsMapFromList();
        } else
            errorResponse.setError(json);
    }

    public void setElementsMap(LinkedHashMap<String, Elements> elementsMap) {
        this.elementsMap = elementsMap;
    }

    /**
     * Logs the text in 4000-character pieces; for example, 8001 characters are logged as 4000,
     * 4000 and 1.
     */
    public static void longInfo(String str) {
        if (str.length() > 4000) {
            Log.i("response", str.substring(0, 4000));
            longInfo(str.substring(4000));
        } else
            Log.i("response", str);
    }

    /**
     * The key must already exist in elementsMap, or get returns null and setValue throws
     * NullPointerException.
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

    public String getAction() {
        return action;
    }

    public String getToken() {
        return token;
    }

    /**
     * Holds the last response parsed, whether it was fetched or passed in.
     */
    public String getResponse() {
        return response;
    }

    public ArrayList<Elements> getElementsList() {
        return elementsList;
    }

    /**
     * elementsList exists only after a successful sendRequest, so this must not be called before
     * then.
     */
    public void addToElementsList(ArrayList<Elements> elementsList) {
        this.elementsList.addAll(elementsList);
    }

    /**
     * Elements with a null id are logged by index and skipped; an existing id is replaced and
     * keeps its place in the map.
     */
    public void addToElementsMap(ArrayList<Elements> elementsList) {
        for (int i = 0; i < elementsList.size(); i++) {
            if (elementsList.get(i).getId() == null) Log.i("addToElementsMap", "element " + i + " je null");
            else elementsMap.put(elementsList.get(i).getId(), elementsList.get(i));
        }
    }
}
