/*
 * Blinks the flash in a repeating on/off pattern for a set number of seconds, then reports the end
 * through a callback. startFlashLight opens the camera when the new flashlight mode is off or the
 * alert is a call; otherwise it sends on/off broadcast intents instead of touching the camera. It
 * then computes an end time and posts a timer that reschedules itself. Each timer run toggles the
 * light and waits for the next entry of the pattern, wrapping around at the end. stopFlashLight
 * notifies the callback, cancels the timer and either broadcasts "off" or releases the camera.
 */
package de.melravo.android.firealert2.service;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.os.Handler;
import android.preference.PreferenceManager;

import de.melravo.android.firealert2.utils.Constants;

@SuppressWarnings("deprecation")
public class FlashLightManager {

	/**
	 * Notified from stopFlashLight, which also runs when the camera cannot be opened.
	 */
	private final IFlashLightManager callback;
	private Camera mCamera;
	private Camera.Parameters mParameters;
	/**
	 * Flipped on every tick, so the first tick switches the light on.
	 */
	private boolean mbTorchEnabled = false;
	private final Handler mHandler = new Handler();
	private long mStartTime;
	/**
	 * Absolute wall-clock end in milliseconds, or Long.MAX_VALUE for an endless duration.
	 */
	private long mTimeUntilEnd;
	private final int mDuration;
	/**
	 * Delays in milliseconds between toggles, used cyclically; pattern[0] is read on the first
	 * tick, so it must not be empty.
	 */
	private final long[] pattern;
	private final boolean isCall;
	private Context mContext;
	private SharedPreferences mSharedPreference = null;
	private boolean useNewFlashLightMode = false;

	final Runnable mTimer = new Runnable() {
		// Index into pattern; it lives in this runnable and is not reset by startFlashLight.
		int arrayCounter = 0;
		@Override
		public void run() {
			final long mCurrentTime = System.currentTimeMillis();
			if (mCurrentTime >= mTimeUntilEnd) {
				stopFlashLight();
			} else {
				if (mbTorchEnabled) {
					// Calls always drive the camera directly; only non-call alerts in the new mode
					// use broadcasts.
					if(useNewFlashLightMode && !isCall)
						mContext.sendBroadcast(new Intent(Constants.FIREALERT2_FLASHLIGHT_OFF));
					else
						mParameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
				} else {
					if(useNewFlashLightMode && !isCall)
						mContext.sendBroadcast(new Intent(Constants.FIREALERT2_FLASHLIGHT_ON));
					else
						mParameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
				}
				// Same condition under which startFlashLight set mCamera and mParameters, so they
				// are non-null here.
				if(!useNewFlashLightMode || isCall)
					mCamera.setParameters(mParameters);
				mbTorchEnabled = !mbTorchEnabled;
				// Example: pattern {200, 800} gives on, wait 200 ms, off, wait 800 ms, then
				// repeats.
				mHandler.postDelayed(this, pattern[arrayCounter]);
				if(arrayCounter < (pattern.length-1))
					arrayCounter++;
				else
					arrayCounter=0;
			}
		}
	};

	public FlashLightManager(Context context, IFlashLightManager callback, long[] pattern, int mDuration, boolean isCall) {
		this.mContext = context;
		this.callback = callback;
		this.pattern = pattern;
		this.mDuration = mDuration;
		this.isCall = isCall;
		if (mSharedPreference == null)
			mSharedPreference = PreferenceManager.getDefaultSharedPreferences(context);
		// Read once here; later preference changes do not affect this instance.
		this.useNewFlashLightMode = mSharedPreference.getBoolean("preference_flashlight_mode_key", false);
	}

	public synchronized void startFlashLight() {
		if(!useNewFlashLightMode || isCall) {
			try {
				mCamera = Camera.open();
				mCamera.startPreview();
				mParameters = mCamera.getParameters();
			} catch (final RuntimeException e) {
				stopFlashLight();
				return;
			}
		}

		mStartTime = System.currentTimeMillis();
		// Example: a duration of 30 started at time T gives an end of T + 30000 ms.
		mTimeUntilEnd = (mDuration == Constants.FIREALERT2_DURATION_ENDLESS) ? Long.MAX_VALUE : mStartTime + (mDuration * 1000);

		// First tick runs at once, switching the light on immediately.
		mHandler.post(mTimer);
	}

	public synchronized void stopFlashLight() {
		// The callback always receives true, including after a failed camera open.
		this.callback.onAlertFlashLightFinished(true);
		// Removes any pending tick so no further toggles happen.
		mHandler.removeCallbacks(mTimer);
		if(useNewFlashLightMode && !isCall)
			mContext.sendBroadcast(new Intent(Constants.FIREALERT2_FLASHLIGHT_OFF));
		else if(mCamera != null)
			mCamera.release();
	}
}
