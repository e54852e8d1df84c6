/*
 * Base class for API tasks that decides what happens after a task finishes, using the status
 * shared through AppData. On success it calls doAfterOkResponse. On failure it branches on the
 * error type: it may clear cached data, handle the restricted area, show a dialog and call
 * doAfterErrorResponse. It then resets the AppData error type and success flag and re-enables
 * tabs, so the next task starts from a neutral status.
 */
package cz.nordevio.fio.task;

import android.content.Context;
import android.content.DialogInterface;

import cz.nordevio.fio.AppPreferences;
import cz.nordevio.fio.Helper;
import cz.nordevio.fio.TabsActivity;
import cz.nordevio.fio.api.AppData;
import cz.nordevio.framework.activity.BaseActivityInterface;
import cz.nordevio.framework.activity.TabGroupActivity;
import cz.nordevio.framework.exception.ApplicationException;
import cz.nordevio.framework.task.Task;

import org.json.JSONException;

public abstract class ApiTask<T> extends Task<T> {
	public ApiTask(BaseActivityInterface activity, Context dialogContext) {
		super(activity, dialogContext);
	}

	public ApiTask() {

	}

	@Override
	public T doTask() throws ApplicationException, JSONException {
		// Default body returns null; subclasses supply the real work.
		return null;
	}

	@Override
	public void doAfterTask(T result) {
		super.doAfterTask(result);

		AppData.getErrorType();
		if (AppData.isSuccess()) {
			doAfterOkResponse(result);
		} else {
			switch (AppData.getErrorType()) {
			// Type 1 clears cached data and marks a dialog as shown, but does not call
			// doAfterErrorResponse.
			case 1:
				AppPreferences.setAllCachedDataCleared();
				AppData.isDialogShow = true;
				Helper.resctictedAreaAccess(activity, dialogContext);

				break;
			case 2:
				AppPreferences.setAllCachedDataCleared();
				Helper.resctictedAreaAccess(activity,
						AppData.getErrorMessage(), dialogContext);
				doAfterErrorResponse(result);
				break;
			default:
				// Types 1 and 2 are handled above, so this branch covers 3 and up. Type 0 shows
				// nothing here but still reaches doAfterErrorResponse.
				if (AppData.getErrorType() > 1) {
					activity.showMsgDialog("Error",
							AppData.getErrorMessage(),dialogContext);
				} else if (AppData.getErrorType() == -11) {
					AppPreferences.setAllCachedDataCleared();
					Helper.resctictedAreaAccess(activity,
							AppData.getErrorMessage(), dialogContext);
				} else if (AppData.getErrorType() < 0) {
					activity
							.showYesNoDialog(
									"Nastala neo\u010dek\u00e1van\u00e1 chyba, po kter\u00e9 aplikace nemus\u00ed pracovat spr\u00e1vn\u011b.\nDoporu\u010dujeme restartovat aplikaci.\nChcete aplikaci restartovat ihned?",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											if (which == DialogInterface.BUTTON_POSITIVE) {
												TabGroupActivity.aGroup
														.killStack();
												System.exit(0);

												TabsActivity
														.switchTab(TabsActivity.tabs
																.indexOf("Trhy"));
												dialog.dismiss();
											} else {
												dialog.dismiss();
											}
										}
									},dialogContext);
				}
				doAfterErrorResponse(result);
			}
		}
		// Reset here so a later task does not read this task's stale status.
		AppData.setErrorType(0);
		AppData.setSuccess(null);
		TabsActivity.enableTabs();

	};

	public abstract void doAfterOkResponse(T result);

	public abstract void doAfterErrorResponse(T result);

	@Override
	public String getProgressDialogMessage() {
		return null;
	}
}
