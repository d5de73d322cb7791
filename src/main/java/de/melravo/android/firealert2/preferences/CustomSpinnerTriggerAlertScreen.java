/*
 * Spinner for the trigger alert screen setting, built from the entries and values arrays, with the
 * values read as integers.
 */
package de.melravo.android.firealert2.preferences;

import android.content.Context;
import android.util.AttributeSet;

import de.melravo.android.firealert2.R;

public class CustomSpinnerTriggerAlertScreen extends CustomSpinner {
	
	/**
	 * Display names and their values, paired by position by CustomSpinner; the values array must
	 * be at least as long.
	 */
	private static final int ID_NAMES = R.array.preference_triggeralertscreen_entries;
	private static final int ID_VALUES = R.array.preference_triggeralertscreen_values;

	public CustomSpinnerTriggerAlertScreen(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle, ID_NAMES, ID_VALUES, INTEGER);
	}

	public CustomSpinnerTriggerAlertScreen(Context context, AttributeSet attrs) {
		super(context, attrs, ID_NAMES, ID_VALUES, INTEGER);
	}

	public CustomSpinnerTriggerAlertScreen(Context context) {
		super(context, ID_NAMES, ID_VALUES, INTEGER);
	}
}
