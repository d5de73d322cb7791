/*
 * Checkbox that ignores clicks while mEnabledAppearance is false; unlike the email and NMA
 * preferences it has no package to hand to startMarket.
 */
package de.melravo.android.firealert2.preferences;

import android.content.Context;
import android.preference.PreferenceManager;
import android.util.AttributeSet;

public class EnableMMSPreference extends EnableBasePreference {

	protected static final String KEY_MMS = "preference_mms_enable_key";

	public EnableMMSPreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public EnableMMSPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public EnableMMSPreference(Context context) {
		super(context);
	}

	@Override
	protected void onClick() {
		// With the flag false nothing happens on click, so the box keeps its state.
		if (mEnabledAppearance) {
			super.onClick();
		}
	}

	/**
	 * Absent value reads as true.
	 */
	public static boolean isMMSChecked(Context mContext) {
		return PreferenceManager.getDefaultSharedPreferences(mContext)
				.getBoolean(KEY_MMS, true);
	}
}
