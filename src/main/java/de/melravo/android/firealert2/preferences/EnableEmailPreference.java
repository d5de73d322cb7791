/*
 * Checkbox whose click either toggles normally or, while the base-class flag mEnabledAppearance is
 * false, passes PACKAGE_K9_MAIL to startMarket instead. GeneralSettings calls setEnabledAppearance
 * depending on whether that package is installed.
 */
package de.melravo.android.firealert2.preferences;

import android.content.Context;
import android.preference.PreferenceManager;
import android.util.AttributeSet;

public class EnableEmailPreference extends EnableBasePreference {

	protected static final String KEY_K9_MAIL = "preference_email_enable_key";
	protected static final String PACKAGE_K9_MAIL = "com.fsck.k9";

	public EnableEmailPreference(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public EnableEmailPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public EnableEmailPreference(Context context) {
		super(context);
	}

	@Override
	protected void onClick() {
		// With the flag false the super call is skipped, so the box neither toggles nor persists.
		if (mEnabledAppearance) {
			super.onClick();
		} else {
			startMarket(getContext(), PACKAGE_K9_MAIL);
		}
	}

	/**
	 * Absent value reads as false.
	 */
	public static boolean isEmailChecked(Context mContext) {
		return PreferenceManager.getDefaultSharedPreferences(mContext)
				.getBoolean(KEY_K9_MAIL, false);
	}

}
