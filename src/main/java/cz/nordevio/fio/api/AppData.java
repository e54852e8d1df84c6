package cz.nordevio.fio.api;

import android.content.Context;

import cz.nordevio.fio.LocalService;

/**
 * Application state shared by all screens and requests: the token (held by LocalService), the
 * outcome of the last request and the current tab.
 */
public class AppData {

	/**
	 * Version sent in the metadata of every request; the versionName of the manifest.
	 */
	public static String appVersion = "1.0";
	public static LocalService localService;
	public static boolean isDialogShow = false;

	/**
	 * Holds the token while LocalService is not bound yet.
	 */
	private static String token;
	private static Boolean success;
	private static String action;
	/**
	 * errorType starts at 0; the other error fields start null.
	 */
	private static Integer errorType = 0;
	private static String errorMessage;
	private static String errorInvoker;
	private static Context context;
	private static String currentTab;
	private static String lastTab;
	/**
	 * 0 until setActualPortfolioId is called.
	 */
	private static long actualPortfolioId;

	public static String getToken() {
		// A bound LocalService takes priority; the static copy is read only while localService is
		// null.
		return localService != null ? localService.getToken() : token;
	}

	/**
	 * LocalService keeps the login state and the expiry timer of the token.
	 */
	public static void setToken(String t) {
		// Both copies are written, so the token survives if localService is later set to null.
		token = t;
		if (localService != null) {
			localService.setToken(t);
		}
	}

	/**
	 * Without an explicit value the last reply decides: only an "error" action is a failure.
	 */
	public static Boolean isSuccess() {
		// Before any reply, success and action are both null, and this returns true. Otherwise
		// setAction has already set success, so the action fallback matters only after
		// setSuccess(null).
		return success != null ? success : !"error".equals(action);
	}

	public static void setSuccess(Boolean s) {
		success = s;
	}

	public static String getAction() {
		return action;
	}

	/**
	 * The error reply's action is "error"; any other action is a success.
	 */
	public static void setAction(String a) {
		action = a;
		success = !"error".equals(a);
	}

	public static Integer getErrorType() {
		return errorType;
	}

	public static void setErrorType(Integer type) {
		errorType = type;
	}

	public static String getErrorMessage() {
		return errorMessage;
	}

	public static void setErrorMessage(String message) {
		errorMessage = message;
	}

	public static void setErrorInvoker(String invoker) {
		errorInvoker = invoker;
	}

	public static Context getContext() {
		return context;
	}

	public static void setContext(Context c) {
		context = c;
	}

	public static String getCurrentTab() {
		return currentTab;
	}

	public static void setCurrentTab(String tab) {
		currentTab = tab;
	}

	public static void setLastTab(String tab) {
		lastTab = tab;
	}

	public static long getActualPortfolioId() {
		return actualPortfolioId;
	}

	public static void setActualPortfolioId(long id) {
		actualPortfolioId = id;
	}

	public static boolean isUserLogged() {
		return LocalService.isUserLogged();
	}

	public static boolean wasTokenLost() {
		// False while no LocalService is bound.
		return localService != null && localService.wasTokenLost();
	}

	public static void resetTokenLostFlag() {
		if (localService != null) {
			localService.resetTokenLostFlag();
		}
	}

	public static void setLogoutFlag(boolean willLogout) {
		// While localService is null, these setters do nothing; the value is dropped, not kept for
		// later.
		if (localService != null) {
			localService.setLogoutFlag(willLogout);
		}
	}

	public static void setActiveTimeout(Integer timeout) {
		if (localService != null) {
			localService.setActiveTimeout(timeout);
		}
	}

	public static void setInactiveTimeout(Integer timeout) {
		if (localService != null) {
			localService.setInactiveTimeout(timeout);
		}
	}
}
