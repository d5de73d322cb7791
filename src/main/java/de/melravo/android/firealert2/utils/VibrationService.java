/*
 * Vibrates in a pattern, given as a comma-separated string of milliseconds, repeating until stop
 * is called.
 */
package de.melravo.android.firealert2.utils;

import android.content.Context;
import android.os.Vibrator;

public class VibrationService {   

	/**
	 * Repeat index 0 loops the pattern from its first entry until cancel.
	 */
	private static final int VIBRATE_LOOP = 0;
	private Vibrator mVibrator;
	
	private Context mContext;
	private String mPattern;

	public VibrationService(Context mContext, String pattern) {
		this.mContext = mContext;
        this.mPattern = pattern;
	}
	
	public void start() {
        mVibrator = (Vibrator)mContext.getSystemService(Context.VIBRATOR_SERVICE);
        try {
        	// parseVibratePattern returns null for a bad pattern; any exception from vibrate is
        	// swallowed, so start then has no effect.
        	mVibrator.vibrate(Utils.parseVibratePattern(mPattern), VIBRATE_LOOP);	
        } catch (Exception e) { }
	}
	
	public void stop() {
		if (mVibrator != null) {
			mVibrator.cancel();
			mVibrator = null;			
		}
	}
	
}
