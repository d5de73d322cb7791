/*
 * Same pattern as the email preference, keyed by KEY_NOTIFY_MY_ANDROID: a click toggles while
 * mEnabledAppearance is true and otherwise passes PACKAGE_NOTIFY_MY_ANDROID to startMarket.
 */
package de.melravo.android.firealert2.preferences;

import android.content.Context;
import android.preference.PreferenceManager;
import android.util.AttributeSet;

public class EnableNMAPreference extends EnableBasePreference {

	protected static final String KEY_NOTIFY_MY_ANDROID = "preference_nma_enable_key";
	protected static final String PACKAGE_NOTIFY_MY_ANDROID = "com.usk.app.notifymyandroid";

	public EnableNMAPreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public EnableNMAPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public EnableNMAPreference(Context context) {
		super(context);
	}

	@Override
	protected void onClick() {
		// GeneralSettings calls setEnabledAppearance(true) on this preference only when
		// getPackageInfo finds that package.
		if (mEnabledAppearance) {
			super.onClick();
		} else {
			startMarket(getContext(), PACKAGE_NOTIFY_MY_ANDROID);
		}
	}

	/**
	 * Absent value reads as false, so the option is off until the user ticks it.
	 */
	public static boolean isNMAChecked(Context mContext) {
		return PreferenceManager.getDefaultSharedPreferences(mContext)
				.getBoolean(KEY_NOTIFY_MY_ANDROID, false);
	}
}
