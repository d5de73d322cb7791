package de.melravo.android.firealert2.preferences;

import android.content.Context;
import android.util.AttributeSet;

import de.melravo.android.firealert2.R;

/**
 * Spinner for the trigger search condition; every constructor passes the same condition arrays and
 * INTEGER values, so all creation paths agree.
 */
public class CustomSpinnerTriggerSearchCondition extends CustomSpinner {

	private static final int ID_NAMES = R.array.preference_triggercondition_entries;
	private static final int ID_VALUES = R.array.preference_triggercondition_values;

	public CustomSpinnerTriggerSearchCondition(Context context,
			AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle, ID_NAMES, ID_VALUES, INTEGER);
	}

	public CustomSpinnerTriggerSearchCondition(Context context,
			AttributeSet attrs) {
		super(context, attrs, ID_NAMES, ID_VALUES, INTEGER);
	}

	public CustomSpinnerTriggerSearchCondition(Context context) {
		super(context, ID_NAMES, ID_VALUES, INTEGER);
	}
}
