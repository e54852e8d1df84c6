package cz.nordevio.fio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import broker.stub.BrokerServer;

import cz.nordevio.fio.api.AppData;
import cz.nordevio.fio.api.ListMarkets;
import cz.nordevio.framework.activity.BaseActivity;
import cz.tordara.android.smartbroker.R;

import androidx.test.platform.app.InstrumentationRegistry;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.function.BooleanSupplier;

/**
 * The host's part for the launcher and the tests: starts the server stand-in, points WebClient at it, starts
 * the app from its launcher and starts the activities that the app asks for (Robolectric only records them).
 */
public class Host {

	public static BrokerServer server;

	/** Starts the stand-in once per JVM and points every request of the app at it. */
	public static BrokerServer server() {
		if (server == null) {
			server = BrokerServer.start();
		}
		System.setProperty("broker.server", server.url());
		return server;
	}

	/** Runs the main looper until the condition holds; fails after 15 s. */
	public static void waitFor(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			// Posted results run before the check. The sleep gives the app's background threads
			// time to post them.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what + "; screen: " + screen());
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Lets the app's background work and posted messages run for a moment. */
	public static void settle() {
		// Always takes the full 300 ms, since nothing ends it early.
		long end = System.currentTimeMillis() + 300;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** The next activity the app asked to start, or null. */
	public static Intent nextIntent() {
		Application app = RuntimeEnvironment.getApplication();
		// Robolectric removes the intent it returns, so each call consumes one start request.
		return shadowOf(app).getNextStartedActivity();
	}

	/** Starts an activity as the host does for an Intent of the app. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T launch(Intent intent) {
		try {
			// The intent must name its component, or this fails.
			Class<T> c = (Class<T>) Class.forName(intent.getComponent().getClassName());
			return Robolectric.buildActivity(c, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Waits for the app to ask for an activity, then starts it. */
	public static <T extends Activity> T launchNext() {
		final Intent[] next = new Intent[1];
		// The array lets the lambda keep the intent it took, since nextIntent consumes it.
		waitFor("an activity start", () -> (next[0] = nextIntent()) != null);
		return launch(next[0]);
	}

	/** Hands the result of a finished activity to the activity that started it for a result. */
	public static void deliverResult(Activity caller, Activity started) {
		shadowOf(caller).receiveResult(started.getIntent(), shadowOf(started).getResultCode(),
				shadowOf(started).getResultIntent());
		settle();
	}

	/** Starts the app from its launcher: the splash screen, then the tabs it opens. */
	public static TabsActivity startApp() {
		server();
		// A new process: no service bound, nobody logged in, no cached data (Robolectric gives each test new
		// preferences, while the app's statics stay).
		AppData.localService = null;
		AppData.setToken(null);
		LocalService.userLogged = false;
		AppPreferences.setAllCachedDataCleared();
		ReflectionHelpers.setStaticField(ListMarkets.class, "cached", false);
		// The screens' statics too: the Portfolio tab's page and loaded lists, the login dialogs shown.
		PortfolioMoneyBaseFragment.currentTab = 0;
		PortfolioMoneyBaseFragment.portfolioLoaded = PortfolioMoneyBaseFragment.moneyLoaded =
				PortfolioMoneyBaseFragment.loansLoaded = false;
		BaseActivity.numberLoginDialogs = 0;
		BaseActivity.dialog = null;
		// Binding: the host creates the service and hands its binder to whoever binds it.
		Application app = RuntimeEnvironment.getApplication();
		Intent service = new Intent(app, LocalService.class);
		shadowOf(app).setComponentNameAndServiceForBindService(service.getComponent(),
				Robolectric.buildService(LocalService.class, service).create().get().onBind(service));
		SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
		System.out.println("Splash: " + text(splash));
		// The splash screen asks for the tabs activity, and this waits for that request and starts
		// it.
		return launchNext();
	}

	/** The screen the user sees: the current child of the current tab's group. */
	public static Activity current() {
		Activity a = TabsActivity.tabsActivity;
		// Descends while the group has a current child. Returns null when no tabs activity exists
		// yet.
		while (a instanceof ActivityGroup
				&& ((ActivityGroup) a).getLocalActivityManager().getCurrentActivity() != null) {
			a = ((ActivityGroup) a).getLocalActivityManager().getCurrentActivity();
		}
		return a;
	}

	/** The current screen's class and texts, for messages. */
	public static String screen() {
		Activity a = TabsActivity.tabsActivity == null ? null : current();
		return a == null ? "none" : a.getClass().getSimpleName() + ": " + text(a);
	}

	/** A key press as the window delivers it: the screen first, then each parent that holds it. */
	public static void key(int keyCode) {
		KeyEvent.DispatcherState state = new KeyEvent.DispatcherState();
		for (Activity a = current(); a != null; a = a.getParent()) {
			// Down and up go only to the first activity that handles the down event. If none does,
			// the key is dropped.
			if (new KeyEvent(KeyEvent.ACTION_DOWN, keyCode).dispatch(a, state, a)) {
				new KeyEvent(KeyEvent.ACTION_UP, keyCode).dispatch(a, state, a);
				break;
			}
		}
		settle();
	}

	/** Opens the menu over the tabs, which pause meanwhile, as under a dialog-style activity. */
	public static Activity openMenu() {
		// Paused here so the resume in closeMenu follows a pause, as around a real dialog-style
		// window.
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(TabsActivity.tabsActivity);
		key(KeyEvent.KEYCODE_MENU);
		return launchNext();
	}

	/** The menu closed: the tabs under it resume. */
	public static void closeMenu() {
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(TabsActivity.tabsActivity);
		settle();
	}

	/** Opens the menu and taps its "Přihlásit se" row: the login window. */
	public static LoginActivity loginDialog() {
		click(openMenu().getWindow().getDecorView(), "Přihlásit se");
		return launchNext();
	}

	/** Fills the login window's fields and taps "Přihlásit". */
	public static void submit(LoginActivity login, String user, String password) {
		((TextView) login.findViewById(R.id.loginUserName)).setText(user);
		((TextView) login.findViewById(R.id.loginPassword)).setText(password);
		click(login.getWindow().getDecorView(), "Přihlásit");
	}

	/** Logs in as the user does, through the menu's login window, then closes the menu (the tabs resume). */
	public static void login(String user, String password) {
		LoginActivity login = loginDialog();
		submit(login, user, password);
		waitFor("the login", () -> login.isFinishing() && AppData.isUserLogged());
		// The menu is finished before the tabs resume.
		MenuActivity.getInstance().finish();
		closeMenu();
	}

	/** Taps a title bar button, counted from the left of the right side. */
	public static void titleButton(Activity a, int index) {
		ViewGroup right = (ViewGroup) a.findViewById(R.id.title_bar_right_area);
		right.getChildAt(index).findViewById(R.id.title_bar_button_clickable_area).performClick();
		settle();
	}

	/** The stand-in's data of a seed user, which a test may change for a while. */
	public static JSONObject seedUser(String name) throws JSONException {
		JSONArray users = ReflectionHelpers.<JSONObject>getField(server, "seed").getJSONArray("users");
		for (int i = 0; i < users.length(); i++) {
			if (users.getJSONObject(i).getString("username").equals(name)) {
				return users.getJSONObject(i);
			}
		}
		throw new AssertionError(name);
	}

	/** A window over the activity closed: the host pauses and resumes it, as Android does. */
	public static void resume(Activity a) {
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(a);
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(a);
		settle();
	}

	/** Clicks the first visible view under root whose text is the given one. */
	public static void click(View root, String text) {
		View v = find(root, text);
		if (v == null) {
			throw new AssertionError("no view with text " + text + " in: " + texts(root));
		}
		// Climbs to the nearest clickable ancestor. It stops at the top view, which is then
		// clicked even when it is not clickable.
		while (!v.isClickable() && v.getParent() instanceof View) {
			v = (View) v.getParent();
		}
		v.performClick();
		settle();
	}

	public static View find(View v, String text) {
		// A view that is not VISIBLE hides its whole subtree. Matching is on exact, case-sensitive
		// text.
		if (v.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return v;
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				View f = find(g.getChildAt(i), text);
				if (f != null) {
					return f;
				}
			}
		}
		return null;
	}

	/** The texts of an activity's window. */
	public static String text(Activity a) {
		return texts(a.getWindow().getDecorView());
	}

	/** The texts of the latest dialog while it shows, else "". */
	public static String dialogText() {
		Dialog d = ShadowDialog.getLatestDialog();
		// Empty when no dialog was shown or when the latest one is closed.
		return d == null || !d.isShowing() ? "" : texts(d.getWindow().getDecorView());
	}

	/** The message of the latest message dialog. */
	public static String message() {
		// Fails when the latest dialog has no message view.
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_text_tv)).getText().toString();
	}

	/** The texts of the visible TextViews (buttons included) under a view, joined by " | ". */
	public static String texts(View v) {
		StringBuilder sb = new StringBuilder();
		collect(v, sb);
		return sb.toString();
	}

	private static void collect(View v, StringBuilder sb) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		// Empty texts add no separator.
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			sb.append(sb.length() > 0 ? " | " : "").append(((TextView) v).getText());
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				collect(g.getChildAt(i), sb);
			}
		}
	}
}
