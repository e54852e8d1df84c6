/*
 * Stores and reads, per GetOrderForm.OrderType, the last order-form response string and form id in
 * the private SharedPreferences files "orderResponse" and "orderFormId". Only NORMAL and DIRECT
 * have keys; any other type writes and removes nothing, and the load methods return their
 * defaults.
 */
package cz.nordevio.fio.orders;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import cz.nordevio.fio.api.GetOrderForm;

public class OrderPreferences {

	public static void saveResponse(String response, GetOrderForm.OrderType type,
			Context context) {
		SharedPreferences pref = context.getSharedPreferences("orderResponse",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		Log.i("saveResponse", "saving " + type.name());
		// Each case commits right after putting, and the commit after the switch runs as well, so
		// a NORMAL or DIRECT save commits twice.
		switch (type) {
		case NORMAL:
			editor.putString("normalOrder", response);
			editor.commit();
			break;
		case DIRECT:
			editor.putString("directOrder", response);
			editor.commit();
			break;
		}
		editor.commit();
	}

	public static String loadResponse(GetOrderForm.OrderType orderType, Context context) {
		SharedPreferences pref = context.getSharedPreferences("orderResponse",
				Context.MODE_PRIVATE);
		// Returned unchanged when the key is absent or the type has no case, so callers get this
		// fixed string and never null.
		String response = "prdlajz";
		Log.i("loadResponse", "loading " + orderType.name());
		switch (orderType) {
		case NORMAL:
			response = pref.getString("normalOrder", response);
			break;
		case DIRECT:
			response = pref.getString("directOrder", response);
			break;
		}

		return response;
	}

	public static void clearResponse(GetOrderForm.OrderType orderType, Context context) {
		SharedPreferences pref = context.getSharedPreferences("orderResponse",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		Log.i("clearingResponse", "clearing " + orderType.name());
		switch (orderType) {
		case NORMAL:
			editor.remove("normalOrder");
			break;
		case DIRECT:
			editor.remove("directOrder");
			break;
		}
		editor.commit();
	}

	/**
	 * formId is unboxed for putLong, so a null id throws NullPointerException before anything is
	 * committed.
	 */
	public static void saveFormId(Long formId, Context context,
			GetOrderForm.OrderType orderType) {
		SharedPreferences orderPrefs = context.getSharedPreferences(
				"orderFormId", Context.MODE_PRIVATE);
		Log.i("saveFormId", "saving " + orderType.name() + ": " + formId);
		SharedPreferences.Editor orderEditor = orderPrefs.edit();
		switch (orderType) {
		case NORMAL:
			orderEditor.putLong("normalOrderForm", formId);
			break;
		case DIRECT:
			orderEditor.putLong("directOrderForm", formId);
			break;
		}
		orderEditor.commit();
	}

	public static Long loadFormId(GetOrderForm.OrderType orderType, Context context) {
		SharedPreferences orderPrefs = context.getSharedPreferences(
				"orderFormId", Context.MODE_PRIVATE);
		// -1 stands for "no stored id", both when the key is missing and when the type is neither
		// NORMAL nor DIRECT.
		Long formId = (long) -1;
		switch (orderType) {
		case NORMAL:
			Log.i("loadFormId",
					"loading " + orderType.name() + ": "
							+ orderPrefs.getLong("normalOrderForm", -1));
			formId = orderPrefs.getLong("normalOrderForm", -1);
			break;
		case DIRECT:
			Log.i("loadFormId",
					"loading " + orderType.name() + ": "
							+ orderPrefs.getLong("directOrderForm", -1));
			formId = orderPrefs.getLong("directOrderForm", -1);
			break;
		}

		return formId;
	}
}
