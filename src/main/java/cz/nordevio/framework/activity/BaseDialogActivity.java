/*
 * Title-less dialog-style activity that calls TabGroupActivity.setDialogActivity when it closes,
 * whether by finish or by the back key.
 */
package cz.nordevio.framework.activity;

import android.os.Bundle;
import android.view.Window;

public class BaseDialogActivity extends BaseActivity {


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}
	@Override
	public void finish() {
		TabGroupActivity.setDialogActivity();
		super.finish();

	}
	
	@Override
	public void onBackPressed() {
		TabGroupActivity.setDialogActivity();
		// Calls BaseActivity.finish directly, so this class's finish override does not call
		// setDialogActivity a second time.
		super.finish();

	}

}
