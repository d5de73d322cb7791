package de.melravo.android.firealert2.preferences;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.preference.CheckBoxPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Toast;

/**
 * A check box preference that can look unavailable (greyed) and still take clicks, so that a
 * subclass can send the user to the market instead.
 */
public class EnableBasePreference extends CheckBoxPreference {

	protected boolean mEnabledAppearance = true;

	public EnableBasePreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public EnableBasePreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public EnableBasePreference(Context context) {
		super(context);
	}

	public void setEnabledAppearance(boolean enabledAppearance) {
		mEnabledAppearance = enabledAppearance;
		notifyChanged();
	}

	@Override
	protected void onBindView(View view) {
		super.onBindView(view);
		setAppearance(view.findViewById(android.R.id.title));
		setAppearance(view.findViewById(android.R.id.summary));
		setAppearance(view.findViewById(android.R.id.checkbox));
	}

	private void setAppearance(View view) {
		if (view != null) {
			view.setEnabled(mEnabledAppearance);
		}
	}

	/**
	 * Opens the market page of the package, or tells where to find it when nothing can show it.
	 */
	public static void startMarket(Context context, String packageName) {
		Uri uri = Uri.parse("market://details?id=" + packageName);
		try {
			context.startActivity(new Intent(Intent.ACTION_VIEW, uri).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		} catch (ActivityNotFoundException e) {
			Toast.makeText(context, "Market: " + packageName, Toast.LENGTH_LONG).show();
		}
	}
}
