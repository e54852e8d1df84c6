package cz.nordevio.framework.exception;

import android.util.Log;

/**
 * Logs an uncaught exception and hands it on to the handler that was the default before.
 */
public class MyUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {

	private Thread.UncaughtExceptionHandler previousHandler;

	public MyUncaughtExceptionHandler() {
		// Only reads the current default. Installing this handler with
		// setDefaultUncaughtExceptionHandler is left to the caller.
		previousHandler = Thread.getDefaultUncaughtExceptionHandler();
		// A recreated activity installs a new handler; it takes over the first one's predecessor.
		if (previousHandler instanceof MyUncaughtExceptionHandler) {
			previousHandler = ((MyUncaughtExceptionHandler) previousHandler).previousHandler;
		}
	}

	public void uncaughtException(Thread thread, Throwable ex) {
		Log.e("MyUncaughtExceptionHandler", "Uncaught exception in thread " + thread.getName(), ex);
		if (previousHandler != null) {
			// Passing the exception on keeps the default handling, such as ending the process;
			// without it the exception is only logged.
			previousHandler.uncaughtException(thread, ex);
		}
	}
}
