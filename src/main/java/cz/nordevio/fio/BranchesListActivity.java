/*
 * Lists all branches by name and, on a tap, opens the detail screen for the chosen one. The branch
 * list and each branch's detail are both fetched through BranchCache inside ApiTask instances. A
 * successful list result inflates one row per branch into the container, and a row tap fetches
 * that branch's detail and passes it to BranchDetailActivity as a parcelable extra.
 */
package cz.nordevio.fio;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cz.nordevio.fio.entity.BranchCache;
import cz.nordevio.fio.entity.BranchDetailEntity;
import cz.nordevio.fio.entity.BranchEntity;
import cz.nordevio.fio.task.ApiTask;
import cz.nordevio.framework.activity.BaseActivity;
import cz.nordevio.framework.exception.ApplicationException;
import cz.tordara.android.smartbroker.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class BranchesListActivity extends BaseActivity {
	
	private LinearLayout container;
	/**
	 * Assigned nowhere in this class; showBranches works from its parameter, which shadows this
	 * field.
	 */
	private ArrayList<BranchEntity> branches = null;	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.brn_main_layout);
		container = (LinearLayout)findViewById(R.id.brn_layout_content);
		setTitle(R.string.brn_title);
		setTitleBarIcon(R.drawable.title_bar_icon_pobocky);
		showBranchList();
	}
	
	private void showBranchList(){
		new ApiTask<ArrayList<BranchEntity>>(this, getParent()) {

			@Override
			public ArrayList<BranchEntity> doTask() throws JSONException, ApplicationException {
				ArrayList<BranchEntity> list = BranchCache.getBranches();
				return list;
			}

			@Override
			public String getProgressDialogMessage() {
				return getResources().getString(R.string.abt_sending_dialog_message);
			}

			@Override
			public void doAfterOkResponse(ArrayList<BranchEntity> response) {
				showBranches(response);
			}

			@Override
			public void doAfterErrorResponse(ArrayList<BranchEntity> response) {
			}

		};
	}
	
	/**
	 * Appends one inflated row per branch to the container, and existing rows are not removed, so
	 * each call adds to what is already shown. An empty list adds nothing.
	 */
	public void showBranches(List<BranchEntity> branches){
		
		LayoutInflater li;
		li = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		for(BranchEntity b : branches){
			View toAdd = li.inflate(R.layout.brn_list_item, null);
			TextView txt = (TextView)toAdd.findViewById(R.id.brn_menu_item_text_tv);
			txt.setText(b.getName());
			View v = toAdd.findViewById(R.id.brn_item_layout_rl);
			v.setOnClickListener(new BranchItemOnClickListener(b.getId()));
			container.addView(toAdd);
		}
	}
	
	private void showBranchDetail(final long branchId){
		new ApiTask<BranchDetailEntity>(this, getParent()) {
			
			@Override
			public BranchDetailEntity doTask() throws JSONException, ApplicationException {
				return BranchCache.getBranchDetail(branchId);
			}
			
			@Override
			public String getProgressDialogMessage() {
				return getResources().getString(R.string.abt_sending_dialog_message);
			}
			
			@Override
			public void doAfterOkResponse(BranchDetailEntity detail) {
				BranchEntity b = BranchCache.findBranchById(branchId);
				// The detail screen is started only when both the fetched detail and the list
				// entry for the same id exist; otherwise a message dialog is shown.
				if(detail == null || b == null){
					showMsgDialog("Chyba", getParent());
					return;
				}
				Intent i = new Intent(BranchesListActivity.this, BranchDetailActivity.class);
				i.putExtra(BranchDetailActivity.INTENT_BRANCH_DETAIL, detail);
				startChildActivity(i);
			}
			
			@Override
			public void doAfterErrorResponse(BranchDetailEntity response) {
			}
		};
	}
	
	private class BranchItemOnClickListener implements View.OnClickListener {
		
		/**
		 * Id captured per row when the row is built, so each row's listener opens its own branch.
		 */
		private long branchId;
		
		public BranchItemOnClickListener(long branchId) {
			this.branchId = branchId;
		}
		
		@Override
		public void onClick(View v) {
			showBranchDetail(branchId);	
		}

	}
}
