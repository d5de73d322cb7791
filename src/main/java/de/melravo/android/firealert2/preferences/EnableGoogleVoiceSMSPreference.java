/*
 * Follows the email preference's pattern for PACKAGE_GOOGLE_VOICE: a click toggles only while
 * mEnabledAppearance holds, otherwise startMarket receives the package name. GeneralSettings calls
 * setEnabledAppearance depending on whether getPackageInfo finds that package.
 */
package de.melravo.android.firealert2.preferences;

import android.content.Context;
import android.preference.PreferenceManager;
import android.util.AttributeSet;

public class EnableGoogleVoiceSMSPreference extends EnableBasePreference {

	protected static final String KEY_GOOGLE_VOICE = "preference_google_voice_sms_enable_key";
	protected static final String PACKAGE_GOOGLE_VOICE = "com.google.android.apps.googlevoice";

	public EnableGoogleVoiceSMSPreference(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public EnableGoogleVoiceSMSPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public EnableGoogleVoiceSMSPreference(Context context) {
		super(context);
	}

	@Override
	protected void onClick() {
		// Skipping super.onClick here leaves both the checked state and the stored value
		// untouched.
		if (mEnabledAppearance) {
			super.onClick();
		} else {
			startMarket(getContext(), PACKAGE_GOOGLE_VOICE);
		}
	}

	/**
	 * Stored under KEY_GOOGLE_VOICE; with nothing stored it reads as false.
	 */
	public static boolean isGoogleVoiceSMSChecked(Context mContext) {
		return PreferenceManager.getDefaultSharedPreferences(mContext)
				.getBoolean(KEY_GOOGLE_VOICE, false);
	}

}
