/*
 * Plain checkbox preference whose only addition is a static reader, so other code can query the
 * stored call setting without holding an instance.
 */
package de.melravo.android.firealert2.preferences;

import android.content.Context;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceManager;
import android.util.AttributeSet;

public class EnableCallPreference extends CheckBoxPreference {

	public EnableCallPreference(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public EnableCallPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public EnableCallPreference(Context context) {
		super(context);
	}

	/**
	 * Reads preference_call_enable_key from the default shared preferences; with nothing stored
	 * yet it returns true, so calling counts as enabled by default.
	 */
	public static boolean isCallChecked(Context mContext) {
		return PreferenceManager.getDefaultSharedPreferences(mContext)
				.getBoolean("preference_call_enable_key", true);
	}

}
