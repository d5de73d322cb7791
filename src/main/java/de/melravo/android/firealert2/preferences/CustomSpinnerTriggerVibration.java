package de.melravo.android.firealert2.preferences;

import android.content.Context;
import android.util.AttributeSet;

import de.melravo.android.firealert2.R;

/**
 * Unlike the other trigger spinners, this one holds STRING values; all three constructors pass
 * them with the vibration arrays.
 */
public class CustomSpinnerTriggerVibration extends CustomSpinner {

	private static final int ID_NAMES = R.array.preference_triggervibration_entries;
	private static final int ID_VALUES = R.array.preference_triggervibration_values;

	public CustomSpinnerTriggerVibration(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle, ID_NAMES, ID_VALUES, STRING);
	}

	public CustomSpinnerTriggerVibration(Context context, AttributeSet attrs) {
		super(context, attrs, ID_NAMES, ID_VALUES, STRING);
	}

	public CustomSpinnerTriggerVibration(Context context) {
		super(context, ID_NAMES, ID_VALUES, STRING);
	}

}
