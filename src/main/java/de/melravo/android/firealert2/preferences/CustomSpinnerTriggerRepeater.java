package de.melravo.android.firealert2.preferences;

import android.content.Context;
import android.util.AttributeSet;

import de.melravo.android.firealert2.R;

/**
 * Each constructor hands CustomSpinner the same reminder-repeater arrays and INTEGER values, so
 * XML-inflated and code-built instances behave alike.
 */
public class CustomSpinnerTriggerRepeater extends CustomSpinner {

	private static final int ID_NAMES = R.array.preference_triggerreminderrepeater_entries;
	private static final int ID_VALUES = R.array.preference_triggerreminderrepeater_values;

	public CustomSpinnerTriggerRepeater(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle, ID_NAMES, ID_VALUES, INTEGER);
	}

	public CustomSpinnerTriggerRepeater(Context context, AttributeSet attrs) {
		super(context, attrs, ID_NAMES, ID_VALUES, INTEGER);
	}

	public CustomSpinnerTriggerRepeater(Context context) {
		super(context, ID_NAMES, ID_VALUES, INTEGER);
	}
}
