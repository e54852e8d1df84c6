/*
 * Turns the contact rows of the layout into call, e-mail, web and map actions, and on each resume
 * reads the home branch id from BranchesPreferences and fetches its detail through an ApiTask
 * whose callbacks hand the result to showHomeBranch. showHomeBranch stores the branch in
 * homeBranch, which the address, branch phone and branch e-mail listeners read at click time, so
 * they act on whichever branch was loaded last. usePhone normalises a number into the phoneNumber
 * field and asks for confirmation before placing the call; the dialog listener reads that field
 * when the user confirms.
 */
package cz.nordevio.fio;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cz.nordevio.fio.entity.BranchCache;
import cz.nordevio.fio.entity.BranchDetailEntity;
import cz.nordevio.fio.settings.BranchesPreferences;
import cz.nordevio.fio.task.ApiTask;
import cz.nordevio.framework.activity.BaseActivity;
import cz.nordevio.framework.exception.ApplicationException;
import cz.tordara.android.smartbroker.R;

import org.json.JSONException;

/**
 * Kontakty tab. The broker's contacts are fixed texts of the layout; tapping a row calls, writes
 * an e-mail or opens the web. Below them the home branch, if one is set in the branch detail, is
 * shown with the same rows.
 */
public class ContactActivity extends BaseActivity {

	/**
	 * Number last normalised by usePhone; it is a field because the confirmation listener reads it
	 * after usePhone has returned.
	 */
	private String phoneNumber;
	/**
	 * Branch shown in the branch rows, or null when none is set or loading failed; only
	 * showHomeBranch assigns it.
	 */
	private BranchDetailEntity homeBranch;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.con_main);
		setTitle(R.string.con_title);
		setTitleBarIcon(R.drawable.menu_contacts_selector);
		
		// The listeners read the text views at click time, so the number, address or e-mail used
		// is whatever the layout shows then.
		final TextView infoline = (TextView)findViewById(R.id.con_infoline_text_tv);
		findViewById(R.id.con_infoline_rl).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {usePhone(infoline.getText().toString());	}
		});
		final TextView broker = (TextView)findViewById(R.id.con_broker_text_tv);
		findViewById(R.id.con_broker_rl).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {usePhone(broker.getText().toString());	}
		});
		final TextView email = (TextView)findViewById(R.id.con_email_text_tv);
		findViewById(R.id.con_email_rl).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {useEmail(email.getText().toString());	}
		});
		final TextView web = (TextView)findViewById(R.id.con_web_text_tv);
		findViewById(R.id.con_web_rl).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {useWeb(web.getText().toString());	}
		});
		
		findViewById(R.id.con_address_rl).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {useAddress();	}
		});
		// These rows are visible only while homeBranch is non-null, because showHomeBranch hides
		// them for null.
		findViewById(R.id.con_branch_phone_rl).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {usePhone(homeBranch.getPhone());	}
		});
		findViewById(R.id.con_branch_email_rl).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {useEmail(homeBranch.getEmail());	}
		});
	}
	
	/**
	 * The home branch can be changed in the branch detail while this tab lives, so it is read again
	 * on every resume.
	 */
	@Override
	public void onResume() {
		super.onResume();
		// A stored id of -1 means no home branch; the rows are then hidden without a request.
		final long homeBranchId = BranchesPreferences.getHomeBranch(this).longValue();
		if (homeBranchId == -1) {
			showHomeBranch(null);
		} else {
			// A failed lookup goes to doAfterErrorResponse, which hides the rows just as when no
			// home branch is set.
			new ApiTask<BranchDetailEntity>(this, getParent()) {

				@Override
				public BranchDetailEntity doTask() throws ApplicationException, JSONException {
					return BranchCache.getBranchDetail(homeBranchId);
				}

				@Override
				public void doAfterOkResponse(BranchDetailEntity entity) {
					showHomeBranch(entity);
				}

				@Override
				public void doAfterErrorResponse(BranchDetailEntity entity) {
					showHomeBranch(null);
				}

			};
		}
	}
	
	/**
	 * Fills the home branch rows, or hides them for null.
	 */
	private void showHomeBranch(BranchDetailEntity branch) {
		// Assigned before the null check, so a later failed load also clears the branch the click
		// listeners would use.
		homeBranch = branch;
		// The subtitle, address, phone and e-mail rows always share one visibility.
		int visibility = branch != null ? View.VISIBLE : View.GONE;
		findViewById(R.id.con_subtitle_2_tv).setVisibility(visibility);
		findViewById(R.id.con_address_rl).setVisibility(visibility);
		findViewById(R.id.con_branch_phone_rl).setVisibility(visibility);
		findViewById(R.id.con_branch_email_rl).setVisibility(visibility);
		if (branch == null) {
			return;
		}
		
		((TextView)findViewById(R.id.con_subtitle_2_tv)).setText(getString(R.string.con_subtitle_2) + " " + branch.getName());
		// Example: street "A 1", city "Praha" and postal code "11000" give "A 1,\nPraha, 11000";
		// with a null postal code the last part is left off.
		String add = branch.getStreet() + ",\n" + branch.getCity();
		if(branch.getPostalCode() != null)
		{	
			add += ", " + branch.getPostalCode();
		}
		((TextView)findViewById(R.id.con_address_text_tv)).setText(add);
		((TextView)findViewById(R.id.con_branch_phone_text_tv)).setText(branch.getPhone());
		((TextView)findViewById(R.id.con_branch_email_text_tv)).setText(branch.getEmail());
	}
	
	private void useAddress() {
		Intent i = new Intent(this, BranchMapActivity.class);
		// The map screen receives the whole branch detail under BranchMapActivity's key.
		i.putExtra(BranchMapActivity.INTENT_BRANCH_DETAIL, homeBranch);
		startChildActivity(i);
	}
	
	/**
	 * Same number handling as BranchDetailActivity: spaces and a leading "+" are dropped, only the
	 * leading digits are kept, and more than nine digits get the "+" back.
	 */
	private void usePhone(String phoneNumber) {
		// Example: "+420 123 456 789" becomes "420123456789", has 12 digits and is dialled as
		// "+420123456789"; "123 456 789/2" stops at the slash, keeps the 9 digits "123456789" and
		// gets no "+".
		String s = phoneNumber.replaceAll(" ", "");
		if (s.substring(0, 1).equals("+"))
			s = s.substring(1);
		
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < s.length(); i++) {
			// Characters are tested one at a time and the first non-digit ends the number, so
			// anything after it is dropped.
			if (!s.substring(i, i+1).matches("[0-9]+"))
				break;
			sb.append(s.substring(i, i + 1));
		}
		this.phoneNumber = sb.toString().length() > 9 ? "+" + sb.toString() : sb.toString();
		
		DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				switch (which)
				{
					// Only the positive button places the call; any other button does nothing
					// here.
					case DialogInterface.BUTTON_POSITIVE:
						// ACTION_CALL starts the call without the dialer screen, which is why the
						// user confirms first; it needs the CALL_PHONE permission.
						Intent callIntent = new Intent(Intent.ACTION_CALL);
						callIntent.setData(Uri.parse("tel:" + ContactActivity.this.phoneNumber));
						startActivity(callIntent);
						break;
				}
			}
		};

		// The "(:phone:)" placeholder is replaced by the normalised number, so the dialog shows
		// exactly what will be dialled.
		showYesNoDialog(getString(R.string.brn_phone_dialog_text).replace("(:phone:)", this.phoneNumber), dialogClickListener, getParent());
	}
	
	private void useEmail(String email){
		Intent emaili = new Intent(Intent.ACTION_SEND);
		// EXTRA_EMAIL takes a String array, so the single address goes in as a one-element array.
		emaili.putExtra(Intent.EXTRA_EMAIL, new String[] {email});
		emaili.putExtra(Intent.EXTRA_SUBJECT, "");
		emaili.putExtra(Intent.EXTRA_TEXT, "");
		// The message/rfc822 type limits the chooser to apps that handle e-mail.
		emaili.setType("message/rfc822");
		startActivity(Intent.createChooser(emaili, getString(R.string.choose_client)));
	}
	
	private void useWeb(String address){
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://" + address)));
	}
}
