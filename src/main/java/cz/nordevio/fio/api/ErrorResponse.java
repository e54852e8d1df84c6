package cz.nordevio.fio.api;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Error response.
 */
public class ErrorResponse {

	/**
	 * Variables.
	 */
	private static ErrorResponse response = null;
	/**
	 * The error fields are static, so every instance and request class shares the last error
	 * written; a new error replaces the old one.
	 */
	private static String invoker;
	private static Integer type;
	private static String message;

	/**
	 * Constructor.
	 */
	private ErrorResponse() {

	}

	/**
	 * Singleton.
	 * 
	 * @return the shared instance
	 */
	public static ErrorResponse getInstance() {
		// Lazy creation without synchronisation; two threads calling at once could each create an
		// instance.
		if (response == null) {
			response = new ErrorResponse();
		}
		return response;
	}

	/**
	 * Method save error response to variables.
	 * 
	 * @param json
	 * @throws JSONException
	 */
	public void setError(JSONObject json) throws JSONException {
		invoker = getStringErr(json, "invoker");
		// A missing or non-integer "type" is stored as 0, so 0 also means "no type given".
		type = getIntErr(json, "type");
		message = getStringErr(json, "message");
		// The same values are copied into AppData so callers can read them without this class.
		AppData.setErrorType(type);
		AppData.setErrorInvoker(invoker);
		AppData.setErrorMessage(message);
	}

	/**
	 * Reads a string attribute of the response object.
	 * 
	 * @param json
	 * @param attr
	 * @return the value, or null if it is missing
	 */
	private String getStringErr(JSONObject json, String attr) {
		String s = null;
		try {
			s = json.getJSONObject("response").getString(attr);
		} catch (JSONException e) {
			// missing attribute leaves null
		}
		return s;
	}

	/**
	 * Reads an integer attribute of the response object.
	 * 
	 * @param json
	 * @param attr
	 * @return the value, or 0 if it is missing
	 */
	private Integer getIntErr(JSONObject json, String attr) {
		Integer integer;
		try {
			integer = json.getJSONObject("response").getInt(attr);
		} catch (JSONException e) {
			integer = 0;
		}
		return integer;
	}

	/**
	 * Getters.
	 */

	public static String getInvoker() {
		return invoker;
	}

	public static Integer getType() {
		return type;
	}

	public static String getMessage() {
		return message;
	}

}
