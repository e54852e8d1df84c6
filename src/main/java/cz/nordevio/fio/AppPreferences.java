/*
 * Keeps the app's string settings and cached list data in the private SharedPreferences file
 * "fio.preferences" through static methods. It also converts objects to and from strings with Java
 * serialization so they can be stored there. The constructor must run once before any getter,
 * because getters read the static appSharedPrefs without loading it. Each setter reloads the
 * preferences and editor itself and commits at once. setAllCachedDataCleared resets the cache
 * state of the list API classes, and graphTmpPeriod is held only in memory.
 */
package cz.nordevio.fio;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.SharedPreferences;
import android.util.Base64;

import cz.nordevio.fio.api.AppData;
import cz.nordevio.fio.api.ListLoan;
import cz.nordevio.fio.api.ListMoney;
import cz.nordevio.fio.api.ListOrders;
import cz.nordevio.fio.api.ListPortfolioSecurities;
import cz.nordevio.fio.api.ListTrades;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.charset.StandardCharsets;

public class AppPreferences {
	
	/**
	 * Shared by all static members and null until the constructor or a setter runs, so a getter
	 * called first throws NullPointerException.
	 */
	private static SharedPreferences appSharedPrefs;
	private static SharedPreferences.Editor prefsEditor;
	private static final String APP_SHARED_PREFS = "fio.preferences";
	/**
	 * Never written to the preferences file: it is null until set and is lost when the process
	 * ends.
	 */
	private static String graphTmpPeriod;
	
	public AppPreferences() {
		AppPreferences.appSharedPrefs = AppData.getContext()
				.getSharedPreferences(APP_SHARED_PREFS, Activity.MODE_PRIVATE);
		AppPreferences.prefsEditor = appSharedPrefs.edit();
	}
	
	/**
	 * Every getter returns the empty string for a key that was never stored.
	 */
	public static String getListMarkets() {
		return appSharedPrefs.getString("listMarkets", "");
	}
	
	public static void setListMarkets(String listMarkets) {
		AppPreferences.appSharedPrefs = AppData.getContext()
				.getSharedPreferences(APP_SHARED_PREFS, Activity.MODE_PRIVATE);
		AppPreferences.prefsEditor = AppPreferences.appSharedPrefs.edit();
		AppPreferences.prefsEditor.putString("listMarkets",
				listMarkets);
		// commit writes synchronously before returning.
		AppPreferences.prefsEditor.commit();
	}
	
	public static String getListLoans() {
		return appSharedPrefs.getString("listLoans", "");
	}
	
	public static void setListLoans(String listLoans) {
		AppPreferences.appSharedPrefs = AppData.getContext()
				.getSharedPreferences(APP_SHARED_PREFS, Activity.MODE_PRIVATE);
		AppPreferences.prefsEditor = AppPreferences.appSharedPrefs.edit();
		AppPreferences.prefsEditor.putString("listLoans",
				listLoans);
		AppPreferences.prefsEditor.commit();
	}
	
	/**
	 * Key case differs: "listMarkets" and "listLoans" start lower-case, while "ListPortfolios" and
	 * the keys after it start upper-case. Each getter must use exactly its setter's string.
	 */
	public static String getListPortfolios() {
		return appSharedPrefs.getString("ListPortfolios", "");
	}
	public static void setListPortfolios(String listPortfolios) {
		AppPreferences.appSharedPrefs = AppData.getContext()
				.getSharedPreferences(APP_SHARED_PREFS, Activity.MODE_PRIVATE);
		AppPreferences.prefsEditor = AppPreferences.appSharedPrefs.edit();
		AppPreferences.prefsEditor.putString("ListPortfolios",
				listPortfolios);
		AppPreferences.prefsEditor.commit();
	}

	public static String getListMoney() {
		return appSharedPrefs.getString("ListMoney", "");
	}
	public static void setListMoney(String listMoney) {
		AppPreferences.appSharedPrefs = AppData.getContext()
				.getSharedPreferences(APP_SHARED_PREFS, Activity.MODE_PRIVATE);
		AppPreferences.prefsEditor = AppPreferences.appSharedPrefs.edit();
		AppPreferences.prefsEditor.putString("ListMoney",
				listMoney);
		AppPreferences.prefsEditor.commit();
	}
	
	public static String getListTrades() {
		return appSharedPrefs.getString("ListTrades", "");
	}
	
	public static void setListTrades(String listTrades) {
		AppPreferences.appSharedPrefs = AppData.getContext()
				.getSharedPreferences(APP_SHARED_PREFS, Activity.MODE_PRIVATE);
		AppPreferences.prefsEditor = AppPreferences.appSharedPrefs.edit();
		AppPreferences.prefsEditor.putString("ListTrades",
				listTrades);
		AppPreferences.prefsEditor.commit();
	}
	
	public static String getListOrders() {
		return appSharedPrefs.getString("ListOrders", "");
	}
	
	public static void setListOrders(String listOrders) {
		AppPreferences.appSharedPrefs = AppData.getContext()
				.getSharedPreferences(APP_SHARED_PREFS, Activity.MODE_PRIVATE);
		AppPreferences.prefsEditor = AppPreferences.appSharedPrefs.edit();
		AppPreferences.prefsEditor.putString("ListOrders",
				listOrders);
		AppPreferences.prefsEditor.commit();
	}

	/**
	 * Generic access for any key, with the same empty-string default as the fixed getters.
	 */
	public static String getPreferences(String key) {
		return appSharedPrefs.getString(key, "");
	}

	public static void setPreferences(String key, String value) {
		AppPreferences.appSharedPrefs = AppData.getContext()
				.getSharedPreferences(APP_SHARED_PREFS, Activity.MODE_PRIVATE);
		AppPreferences.prefsEditor = AppPreferences.appSharedPrefs.edit();
		AppPreferences.prefsEditor.putString(key, value);
		AppPreferences.prefsEditor.commit();
	}

    @SuppressLint({ "ParserError", "ParserError", "ParserError", "ParserError" })
	public static void setAllCachedDataCleared() {
		ListMoney.cached = false;
		ListTrades.resetCache();
		ListLoan.cached = false;
		ListOrders.cached = false;
		ListPortfolioSecurities.cached = false;
		
	}
	@SuppressLint({ "ParserError", "ParserError", "ParserError", "ParserError", "ParserError",
			"ParserError" })
	public static Object deserializeObject(String text){
		// Uses ISO-8859-1, which maps each byte to one char, so this pairs only with
		// serializeObject. The Base64 pair also keeps the bytes exactly.
		byte[] bytes = text.getBytes(StandardCharsets.ISO_8859_1);
		return deserialize(bytes);
	}
	
	@SuppressLint({ "ParserError", "ParserError", "ParserError", "ParserError", "ParserError",
			"ParserError" })
	 public static Object deserializeBase64(String text) {

		// Base64.DEFAULT decoding skips the line breaks that serializeBase64 writes, so the two
		// methods pair up.
		byte[] decoded = Base64.decode(text, Base64.DEFAULT);
		return deserialize(decoded);
	}
	
	@SuppressLint({ "ParserError", "ParserError", "ParserError", "ParserError", "ParserError"
			})
	public static Object deserialize(byte[] object){
		Object obj;
		try{
			ObjectInputStream deserialize = new ObjectInputStream(new ByteArrayInputStream(object));
			obj = deserialize.readObject();	
			deserialize.close();
		}catch (ClassNotFoundException | IOException e){
			obj = null;
		}
		return obj;
	}


	/**
	 * Returns null if writing fails, for example when the object graph contains a class that does
	 * not implement Serializable, since NotSerializableException is an IOException.
	 */
	public static byte[] serialize(Object obj) {
		byte[] bytes = null;
        try {
        	ByteArrayOutputStream b = new ByteArrayOutputStream();
            ObjectOutputStream o = new ObjectOutputStream(b);
            o.writeObject(obj);
            o.close();
            bytes =  b.toByteArray();
            
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bytes;
    }
 
	public static String serializeBase64(Object obj) {

		// With Base64.DEFAULT the encoded text contains line breaks, which SharedPreferences
		// stores as they are.
		String base64 = Base64.encodeToString(serialize(obj), Base64.DEFAULT);
		return base64;
	}
	
	public static String serializeObject(Object obj){
		byte[] bytes = serialize(obj);
		// Each byte maps to exactly one char, so deserializeObject gets back the same number of
		// bytes in the same order.
		return new String(bytes, StandardCharsets.ISO_8859_1);
	}

	public static String getGraphTmpPeriod() {
		return graphTmpPeriod;
	}

	public static void setGraphTmpPeriod(String graphTmpPeriod) {
		AppPreferences.graphTmpPeriod = graphTmpPeriod;
	}
	

}
