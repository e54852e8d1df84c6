/*
 * Loads a fee calculator form in two API steps. getListCalcForm fetches the list of calc forms,
 * and when that list is not null startTask requests the form of its first entry with GetCalcForm.
 * On success every view in the DisplayComponent's components list is appended, in order, to the
 * R.id.list layout. Both API objects are obtained through getInstance with AppData.appVersion.
 */
package cz.nordevio.fio;

import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;

import cz.nordevio.fio.api.AppData;
import cz.nordevio.fio.api.GetCalcForm;
import cz.nordevio.fio.api.ListCalcForm;
import cz.nordevio.fio.helper.DisplayComponent;
import cz.nordevio.fio.task.ApiTask;
import cz.nordevio.framework.activity.BaseActivity;
import cz.nordevio.framework.exception.ApplicationException;
import cz.tordara.android.smartbroker.R;

import org.json.JSONException;

public class FeeCalculatorActivity extends BaseActivity{
	Button btn1;
	
	LinearLayout list_ll;
	Bundle bundle;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.fee_calculator_layout);
		setTitle(R.string.fee_calculator);

		findViews();
		// The form request chain starts from onCreate, so it runs once per creation.
		getListCalcForm();
	}


	void findViews() {
		
	}
	
	public void getListCalcForm() {

		//VOLAME LIST_CALC_FORM
		new ApiTask<ListCalcForm>(FeeCalculatorActivity.this, getParent()) {
			
			@Override
			public ListCalcForm doTask() throws ApplicationException, JSONException {
				ListCalcForm getCalcForm = ListCalcForm.getInstance(AppData.appVersion);
				getCalcForm.sendRequest(AppData.getToken());
				
				return getCalcForm;
				
			}
			
			@Override
			public void doAfterOkResponse(ListCalcForm cc) {

				// Only the first form of the returned list is used.
				if(cc.getCalcFormList() != null) {
				
					startTask(cc.getCalcFormList().get(0).getFormId());
			
				}
				
			}
			
			@Override
			public void doAfterErrorResponse(ListCalcForm t) {
			}
			

		};
	}
	
	/**
	 * doTask sends ListCalcForm again and takes the id of its first form. It then requests that
	 * form with a null third argument and returns the GetCalcForm for display.
	 */
	public void startTask(String formId){
		
		new ApiTask<GetCalcForm>(FeeCalculatorActivity.this, getParent()) {
			
			@Override
			public GetCalcForm doTask() throws ApplicationException, JSONException {

				ListCalcForm listCalcForm = ListCalcForm.getInstance(AppData.appVersion);
				listCalcForm.sendRequest(AppData.getToken());
				System.out.println("id:"+listCalcForm.getCalcFormList().get(0).getFormId());
				GetCalcForm getCalcForm = GetCalcForm.getInstance(AppData.appVersion);
				
				getCalcForm.sendRequest(AppData.getToken(), listCalcForm.getCalcFormList().get(0).getFormId(), null); //ID BY MALO PRIJIT OD SERVERU
				
				return getCalcForm;
			}

			@Override
			public void doAfterOkResponse(GetCalcForm cc) {
				DisplayComponent dc = new DisplayComponent(FeeCalculatorActivity.this);
			
				cc.getElementsList().get(0).getElementType().intValue();
				cc.getElementsList().get(0).getElementType().intValue();
				
				LinearLayout list = (LinearLayout) findViewById(R.id.list);

				// Views are added in their order in dc.components, and nothing removes earlier
				// children of the layout first.
				for (int i = 0; i < dc.components.size(); i++)
						list.addView(dc.components.get(i));
			}

			@Override
			public void doAfterErrorResponse(GetCalcForm t) {
			}
			
			@Override
			public String getProgressDialogMessage() {
				return getResources().getString(R.string.abt_sending_dialog_message);
			}
		};
		
		
	}
}
