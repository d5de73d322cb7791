/*
 * Wraps the inherited enable preference so that a click reaches the base behavior only while the
 * preference looks enabled.
 */
package de.melravo.android.firealert2.preferences;

import android.content.Context;
import android.util.AttributeSet;

public class BlockSMSPreference extends EnableBasePreference {
	
	protected static final String KEY_BLOCK_SMS = "preference_consume_sms_key";

	public BlockSMSPreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public BlockSMSPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BlockSMSPreference(Context context) {
		super(context);
	}

	@Override
	protected void onClick() {
		// A click while mEnabledAppearance is false is ignored instead of being passed to the
		// inherited handler.
		if (mEnabledAppearance) {
			super.onClick();
		}
	}
	
}
