package de.melravo.android.firealert2.preferences;

import android.content.Context;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceManager;
import android.util.AttributeSet;

public class EnableSMSPreference extends CheckBoxPreference {

	public EnableSMSPreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public EnableSMSPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public EnableSMSPreference(Context context) {
		super(context);
	}

	/**
	 * Reads preference_sms_enable_key; with nothing stored it returns true, so SMS counts as
	 * enabled by default.
	 */
	public static boolean isSMSChecked(Context mContext) {
		return PreferenceManager.getDefaultSharedPreferences(mContext)
				.getBoolean("preference_sms_enable_key", true);
	}

}
