/*
 * Checkbox that, after each toggle, broadcasts FireAlert2.LOG_LEVEL_CHANGED carrying the new
 * checked state under FireAlert2.LOG_LEVEL, so receivers learn the new state at once.
 */
package de.melravo.android.firealert2.preferences;

import android.content.Context;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceManager;
import android.util.AttributeSet;

import de.melravo.android.firealert2.FireAlert2;

public class EnableLogPreference extends CheckBoxPreference {

	/**
	 * Kept from whichever constructor ran, as the Context the broadcast is sent through.
	 */
	private final Context context;

	public EnableLogPreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}

	public EnableLogPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public EnableLogPreference(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	protected void onClick() {
		// Must run first: it flips the checked state, so isChecked below reports the value just
		// chosen; e.g. a box unchecked before the click puts true in the extra.
		super.onClick();
		Intent i = new Intent(FireAlert2.LOG_LEVEL_CHANGED);

		if (isChecked()) {
			i.putExtra(FireAlert2.LOG_LEVEL, true);
		} else {
			i.putExtra(FireAlert2.LOG_LEVEL, false);
		}
		context.sendBroadcast(i);
	}

	/**
	 * Reads preference_log_key, false when unset.
	 */
	public static boolean isLogChecked(Context mContext) {
		return PreferenceManager.getDefaultSharedPreferences(mContext)
				.getBoolean("preference_log_key", false);
	}

}
