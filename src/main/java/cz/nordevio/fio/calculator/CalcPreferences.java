package cz.nordevio.fio.calculator;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stores two calculator slots in two preference files: "calcFormIds" holds the form ID and
 * description, "calcResponse" holds the last response string.
 */
public class CalcPreferences {
	
	public static enum CalcType {
		MARGIN, TRADE
	};
	
	/*
	 * Saves the calc form ID and its description to the preferences under the
	 * keys of the given calculator type.
	 */
	public static void saveForm(String formId, String description, CalcType type, Context context) {
		// Both calculator types share one file, so each type must keep its own key prefix or they
		// overwrite each other.
		SharedPreferences calcPref = context.getSharedPreferences("calcFormIds", Context.MODE_PRIVATE);
		// getting an editor to save a form id
		SharedPreferences.Editor editor = calcPref.edit();

		switch (type) {
		case MARGIN:
			editor.putString("marginFormId", formId);
			editor.putString("marginDescription", description);
			// saving
			editor.commit();
			break;
		case TRADE:
			editor.putString("tradeFormId", formId);
			editor.putString("tradeDescription", description);
			// saving
			editor.commit();
			break;
		}
	}

	/* 
	 * Loads the calc form ID and its description from preferences.
	 * It is retrieved according to the input type of calculator.
	 */
	public static String[] loadForm(CalcType type, Context context) {
		// Index 0 is the form ID, index 1 the description; either is null when nothing has been
		// saved for that type.
		String[] calcForm = new String[2];
		SharedPreferences calcPref = context.getSharedPreferences("calcFormIds", Context.MODE_PRIVATE);

		switch (type) {
		case MARGIN:
			calcForm[0] = calcPref.getString("marginFormId", null);
			calcForm[1] = calcPref.getString("marginDescription", null);
			return calcForm;
		case TRADE:
			calcForm[0] = calcPref.getString("tradeFormId", null);
			calcForm[1] = calcPref.getString("tradeDescription", null);
			return calcForm;
		}
		// Only reached if type is null-free but outside the enum cases; callers that index the
		// result directly would fail here.
		return null;
	}

	public static void saveResponse(String response, CalcType type, Context context) {
		SharedPreferences calcPref = context.getSharedPreferences("calcResponse", Context.MODE_PRIVATE);
		// getting an editor to save a form response
		SharedPreferences.Editor editor = calcPref.edit();

		switch (type) {
		case MARGIN:
			editor.putString("marginCalc", response);
			// saving
			editor.commit();
			break;
		case TRADE:
			editor.putString("tradeCalc", response);
			// saving
			editor.commit();
			break;
		}
	}

	/**
	 * Returns null when no response has been saved for the type.
	 */
	public static String loadResponse(CalcType type, Context context) {
		SharedPreferences calcPref = context.getSharedPreferences("calcResponse", Context.MODE_PRIVATE);

		switch (type) {
		case MARGIN:
			return calcPref.getString("marginCalc", null);
		case TRADE:
			return calcPref.getString("tradeCalc", null);
		}
		return null;
	}
}
