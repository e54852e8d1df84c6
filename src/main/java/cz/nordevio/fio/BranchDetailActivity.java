/*
 * Shows the details of one branch, which arrive as a parcelable extra, and lets the user act on
 * them. Tapping the address opens the map screen focused on this branch. Tapping the phone asks
 * for confirmation and then places a call, and tapping the email opens a chooser of mail clients.
 * One button toggles whether this branch is the stored home branch: two listener objects swap each
 * other in on every tap, so the label and the action follow each change.
 */
package cz.nordevio.fio;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cz.nordevio.fio.entity.BranchDetailEntity;
import cz.nordevio.fio.settings.BranchesPreferences;
import cz.nordevio.framework.activity.BaseActivity;
import cz.tordara.android.smartbroker.R;

public class BranchDetailActivity extends BaseActivity {

	/**
	 * Extra key under which callers put the BranchDetailEntity; onCreate reads the branch from it
	 * and fails if it is missing.
	 */
	public static final String INTENT_BRANCH_DETAIL = "BRANCH_DETAIL";
	
	private LinearLayout container;
	private BranchDetailEntity branch;
	/**
	 * Normalised number built by usePhone; kept in a field because the dialog's click listener
	 * reads it later.
	 */
	private String phoneNumber;
	private SetBranchListener sbListener;
	private UnsetBranchListener ubListener;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.brn_detail_main);
		setTitle(R.string.brn_title);
		setTitleBarIcon(R.drawable.title_bar_icon_pobocky);
		
		// Both listeners are created once and reused, so each one can install the other on the
		// same button.
		sbListener = new SetBranchListener();
		ubListener = new UnsetBranchListener();
		container = (LinearLayout)findViewById(R.id.brn_layout_content);
		Intent intent = getIntent();
		branch = (BranchDetailEntity)intent.getParcelableExtra(INTENT_BRANCH_DETAIL);
		TextView labelStrip = (TextView)findViewById(R.id.brn_label_strip);
		labelStrip.setText(branch.getCity());
		Button b = (Button)findViewById(R.id.brn_homeBranch_btn);
		// The button starts in "unset" mode only when the stored home branch id equals this
		// branch's id; otherwise it offers to set it.
		if (BranchesPreferences.getHomeBranch(this).longValue() == branch.getId()) {
			b.setOnClickListener(ubListener);
			b.setText("Odnastavit domácí");
		} else {
			b.setOnClickListener(sbListener);
			b.setText("Nastavit jako domácí");
		}
		showDetails();
	}
	
	private void showDetails(){
		
		TextView label = (TextView)findViewById(R.id.brn_detail_address_label_tv);
		TextView text = (TextView)findViewById(R.id.brn_detail_address_text_tv);
		label.setText(R.string.brn_address_label);
		// The address shows the street, then the city on a new line, with the postal code added
		// only when it is non-null.
		String add = branch.getStreet() + ",\n" + branch.getCity();
		if(branch.getPostalCode() != null)
		{	
			add += ", " + branch.getPostalCode();
		}
		text.setText(add);
		
		View v = findViewById(R.id.brn_detail_address_rl);
		v.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {useAddress();	}
		});
		
		label = (TextView)findViewById(R.id.brn_detail_phone_label_tv);
		text = (TextView)findViewById(R.id.brn_detail_phone_text_tv);
		label.setText(R.string.brn_phone_label);
		text.setText(branch.getPhone());
		v = findViewById(R.id.brn_detail_phone_rl);
		
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {usePhone(branch.getPhone());	}
		});
		
		label = (TextView)findViewById(R.id.brn_detail_email_label_tv);
		text = (TextView)findViewById(R.id.brn_detail_email_text_tv);
		label.setText(R.string.brn_email_label);
		text.setText(branch.getEmail());
		v = findViewById(R.id.brn_detail_email_rl);
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {useEmail(branch.getEmail());	}
		});

		// opening hours come as HTML; strip the tags
		label = (TextView)findViewById(R.id.brn_detail_opening_label_tv);
		text = (TextView)findViewById(R.id.brn_detail_opening_text_tv);
		label.setText(R.string.brn_openhours_label);
		// The non-greedy pattern removes each tag separately, so "<b>Mon</b> 9-17" becomes "Mon
		// 9-17" instead of the text between the first and last brackets being dropped.
		text.setText(branch.getTime().replaceAll("\\<.*?\\>",""));
		
		label = (TextView)findViewById(R.id.brn_detail_contact_label_tv);
		text = (TextView)findViewById(R.id.brn_detail_contact_text_tv);
		label.setText(R.string.brn_boxopenhours_label);
		text.setText(branch.getBTime().replaceAll("\\<.*?\\>",""));
	}
	
	/**
	 * Passes the whole detail entity under the map screen's own key; its populateMap uses the id
	 * to centre on and open this branch's marker.
	 */
	private void useAddress() {
		Intent i = new Intent(this, BranchMapActivity.class);
		i.putExtra(BranchMapActivity.INTENT_BRANCH_DETAIL, branch);
		startChildActivity(i);
	}
	
	private void usePhone(String phoneNumber) {
		// Builds a dialable number: spaces are removed, a leading plus is stripped, then only the
		// digits before the first non-digit are kept, so any trailing text such as an extension is
		// cut off.
		String s = phoneNumber.replaceAll(" ", "");
		if (s.substring(0, 1).equals("+"))
			s = s.substring(1);
		
		// keep only the leading digits
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < s.length(); i++) {
			if (!s.substring(i, i+1).matches("[0-9]+"))
				break;
			sb.append(s.substring(i, i + 1));
		}
		// Numbers longer than nine digits are treated as international and get the plus back. For
		// example, "+420 123 456 789" gives 420123456789 (12 digits), so the result is
		// "+420123456789", while "123 456 789" stays "123456789".
		this.phoneNumber = sb.toString().length() > 9 ? "+" + sb.toString() : sb.toString();
		
		DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				switch (which)
				{
					case DialogInterface.BUTTON_POSITIVE:
						Intent callIntent = new Intent(Intent.ACTION_CALL);
						callIntent.setData(Uri.parse("tel:" + BranchDetailActivity.this.phoneNumber));
						startActivity(callIntent);
						break;
				}
			}
		};

		// The "(:phone:)" placeholder in the dialog text is replaced with the normalised number,
		// so the user confirms exactly what will be dialled; only the positive button starts
		// ACTION_CALL.
		showYesNoDialog(getString(R.string.brn_phone_dialog_text).replace("(:phone:)", this.phoneNumber), dialogClickListener, getParent());
	}
	private void useEmail(String email){
		Intent emaili = new Intent(Intent.ACTION_SEND);
		emaili.putExtra(Intent.EXTRA_EMAIL, new String[] {email});
		emaili.putExtra(Intent.EXTRA_SUBJECT, "");
		emaili.putExtra(Intent.EXTRA_TEXT, "");
		// The message/rfc822 type makes the chooser offer mail clients; the subject and body are
		// left empty, and only the recipient is filled in.
		emaili.setType("message/rfc822");
		startActivity(Intent.createChooser(emaili, getString(R.string.choose_client)));
		
	}
	
	/**
	 * Sets this branch as home and switches the button to unset mode. The label and listener
	 * change before the preference is written.
	 */
	private class SetBranchListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			Button b = (Button)v;
			b.setText("Odnastavit domácí");
			v.setOnClickListener(ubListener);
			BranchesPreferences.setHomeBranch(BranchDetailActivity.this, branch.getId());
		}
		
	}
	
	private class UnsetBranchListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			Button b = (Button)v;
			b.setText("Nastavit jako domácí");
			b.setOnClickListener(sbListener);
			// Stores -1 as the home branch id, so onCreate's comparison fails for any branch whose
			// id is not -1.
			BranchesPreferences.setHomeBranch(BranchDetailActivity.this, -1L);
		}
		
	}
}
