package de.melravo.android.firealert2.preferences;

import android.content.Context;
import android.util.AttributeSet;

import de.melravo.android.firealert2.R;

/**
 * Every constructor passes the same reminder arrays and INTEGER values, so the spinner matches
 * whether it is inflated from XML or built in code.
 */
public class CustomSpinnerTriggerReminder extends CustomSpinner {

	private static final int ID_NAMES = R.array.preference_triggerreminder_entries;
	private static final int ID_VALUES = R.array.preference_triggerreminder_values;

	public CustomSpinnerTriggerReminder(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle, ID_NAMES, ID_VALUES, INTEGER);
	}

	public CustomSpinnerTriggerReminder(Context context, AttributeSet attrs) {
		super(context, attrs, ID_NAMES, ID_VALUES, INTEGER);
	}

	public CustomSpinnerTriggerReminder(Context context) {
		super(context, ID_NAMES, ID_VALUES, INTEGER);
	}

}
