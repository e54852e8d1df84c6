package cz.nordevio.framework.task;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import cz.nordevio.fio.api.AppData;
import cz.nordevio.framework.Config;
import cz.nordevio.framework.activity.BaseActivityInterface;
import cz.nordevio.framework.exception.ApplicationException;

import org.json.JSONException;

/**
 * Runs doTask off the UI thread and then doAfterTask on it. Meanwhile it shows a progress dialog
 * with getProgressDialogMessage, or the title bar wheel when the message is null. An exception
 * thrown by doTask becomes an AppData error with a negative type, and doAfterTask still runs,
 * with null.
 */
public abstract class Task<T> {

	/**
	 * While set, tasks run one after another instead of side by side.
	 */
	private static boolean oneTaskZone = false;

	protected BaseActivityInterface activity;
	protected Context dialogContext;

	/**
	 * Does not start the task; the subclass sets activity and dialogContext and calls dispatch.
	 */
	public Task() {
	}

	/**
	 * Starts the task by itself, once the constructors of the subclasses have run.
	 */
	public Task(BaseActivityInterface activity, Context dialogContext) {
		this.activity = activity;
		this.dialogContext = dialogContext;
		// The post runs after the current main-thread work, so the subclass constructors have set
		// their fields before dispatch starts the task.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				dispatch(Task.this.activity);
			}
		});
	}

	public static void setOneTaskZone(boolean oneTask) {
		oneTaskZone = oneTask;
	}

	public abstract T doTask() throws ApplicationException, JSONException;

	public void doAfterTask(T result) {
	}

	/**
	 * Null means no progress dialog; the title bar wheel turns instead.
	 */
	public String getProgressDialogMessage() {
		return null;
	}

	public void dispatch(BaseActivityInterface a) {
		activity = a;
		// Read at each dispatch, so switching it affects only tasks dispatched later. The serial
		// executor runs one task at a time, in order.
		if (oneTaskZone) {
			new Runner().executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
		} else {
			new Runner().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}

	private static void setError(int type, Exception e) {
		e.printStackTrace();
		AppData.setErrorType(type);
		AppData.setErrorMessage(e.getMessage());
		AppData.setSuccess(false);
	}

	private class Runner extends AsyncTask<Void, Void, T> {

		private ProgressDialog progressDialog;
		private View wheel;

		@Override
		protected void onPreExecute() {
			String message = getProgressDialogMessage();
			if (message != null) {
				// Outside a tab group there is no parent, so the activity owns the dialog.
				Context c = dialogContext != null ? dialogContext : (Context) activity;
				progressDialog = ProgressDialog.show(c, null, message);
			} else {
				// Without a message the activity must be an Activity. A missing wheel view is just
				// skipped.
				wheel = ((Activity) activity).findViewById(Config.SPINNING_WHEEL_ID);
				if (wheel != null) {
					wheel.setVisibility(View.VISIBLE);
				}
			}
		}

		@Override
		protected T doInBackground(Void... params) {
			try {
				return doTask();
			} catch (ApplicationException e) {
				setError(-1, e);
			} catch (JSONException e) {
				setError(-2, e);
			} catch (Exception e) {
				setError(-3, e);
			}
			// Null also comes from a doTask that returns null itself, so only AppData's error
			// state tells a failure apart.
			return null;
		}

		@Override
		protected void onPostExecute(T result) {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			if (wheel != null) {
				wheel.setVisibility(View.GONE);
			}
			// Runs once the dialog or wheel is gone, after a failure too.
			doAfterTask(result);
		}
	}
}
