/*
 * Shows the about screen: after loading the layout, title and icon, it reads the installed
 * package's version name and puts it into the version text view after the localized version label
 * and a space. If the version name is null or the package lookup fails, the text view keeps its
 * layout text and only a warning is logged.
 */
package cz.nordevio.fio;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import cz.nordevio.framework.activity.BaseActivity;
import cz.tordara.android.smartbroker.R;

public class AboutAppActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.abt_main_layout);

		setTitle(R.string.abt_title);
		setTitleBarIcon(R.drawable.title_bar_icon_oapplikaci);

		TextView tvAbout = (TextView) findViewById(R.id.abt_top_version_text_tv);
		try {
			String version = this.getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			if (version != null) {
				String versionToDisplay = new StringBuilder(getString(R.string.info_version)).append(" ")
						.append(version).toString();
				tvAbout.setText(versionToDisplay);
			}
		} catch (PackageManager.NameNotFoundException e) {
			Log.w("AboutAppActivity", "Nelze urcit package name");
		}
	}

}
