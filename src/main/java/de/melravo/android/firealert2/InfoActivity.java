package de.melravo.android.firealert2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.util.Linkify;
import android.widget.TextView;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Shows the app's name, version and website.
 */
public class InfoActivity extends Activity {

	private Logger LOG = LoggerFactory.getLogger(InfoActivity.class);

	/**
	 * The context may be the application context, so the screen starts in a new task.
	 */
	public static void startActivity(Context context) {
		Intent intent = new Intent(context, InfoActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.app_name);
		String versionName = "";
		try {
			versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			LOG.error("Version name not found", e);
		}
		TextView info = new TextView(this);
		int padding = (int) (16 * getResources().getDisplayMetrics().density);
		info.setPadding(padding, padding, padding, padding);
		info.setText(getString(R.string.app_name) + " " + versionName + "\n\n" + getString(R.string.app_website));
		Linkify.addLinks(info, Linkify.WEB_URLS);
		setContentView(info);
	}
}
