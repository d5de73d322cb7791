/*
 * Spinner for the trigger flashlight setting, built from the entries and values arrays, with the
 * values kept as strings.
 */
package de.melravo.android.firealert2.preferences;

import android.content.Context;
import android.util.AttributeSet;

import de.melravo.android.firealert2.R;

public class CustomSpinnerTriggerFlashlight extends CustomSpinner {
	
	/**
	 * Display names and their values, paired by position by CustomSpinner; the values array must
	 * be at least as long.
	 */
	private static final int ID_NAMES = R.array.preference_triggerflashlight_entries;
	private static final int ID_VALUES = R.array.preference_triggerflashlight_values;

	public CustomSpinnerTriggerFlashlight(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle, ID_NAMES, ID_VALUES, STRING);
	}

	public CustomSpinnerTriggerFlashlight(Context context, AttributeSet attrs) {
		super(context, attrs, ID_NAMES, ID_VALUES, STRING);
	}

	public CustomSpinnerTriggerFlashlight(Context context) {
		super(context, ID_NAMES, ID_VALUES, STRING);
	}
}
