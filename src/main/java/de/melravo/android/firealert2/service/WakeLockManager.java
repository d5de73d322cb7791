/*
 * Keeps the screen on and the keyguard disabled during an alert for a set number of seconds. The
 * constructor acquires both immediately. Unless the duration is endless, it posts a timer that
 * checks once a second whether the duration has passed, then reports to the callback and releases
 * both. stopWakeLock can also be called to end early; an endless alert holds the lock until it is.
 */
package de.melravo.android.firealert2.service;

import android.app.KeyguardManager;
import android.content.Context;
import android.os.Handler;
import android.os.PowerManager;

import de.melravo.android.firealert2.R;
import de.melravo.android.firealert2.utils.Constants;

public class WakeLockManager {

	private Context mContext;
	private PowerManager myPowerManager = null;
	private PowerManager.WakeLock myWakeLock = null;
	private KeyguardManager myKeyguardManager = null;
	private KeyguardManager.KeyguardLock myKeyguardLock = null;
	private final Handler mHandler = new Handler();
	/**
	 * Set only for finite durations, just before the timer is posted.
	 */
	private long mStartTime = 0;
	private boolean mDimScreen;
	private int mDuration;
	private IWakeLockManager callback;

	final Runnable mTimer = new Runnable() {
		@Override
		public void run() {
			final long mCurrentTime = System.currentTimeMillis();
			// Example: duration 60 started at T ends at T + 60000 ms.
			final long mTimeUntilEnd = (mDuration == Constants.FIREALERT2_DURATION_ENDLESS) ? Long.MAX_VALUE : mStartTime + (mDuration * 1000);
			if(mCurrentTime >= mTimeUntilEnd){
				// The callback is notified before the locks are released.
				callback.onAlertWakeLockFinished(true);
				stopWakeLock();
			}else{
				mHandler.postDelayed(this, 1000);
			}
		}
	};

	public WakeLockManager(IWakeLockManager callback, Context context, boolean dimScreen, int duration) {
		this.callback = callback;
		this.mContext = context;
		this.mDimScreen = dimScreen;
		this.mDuration = duration;
		startWakeLock();
		// Endless alerts get no timer and rely on an explicit stopWakeLock.
		if (this.mDuration != Constants.FIREALERT2_DURATION_ENDLESS) {
			mStartTime = System.currentTimeMillis();
			mHandler.post(mTimer);
		}
	}

	@SuppressWarnings("deprecation")
	private synchronized void startWakeLock() {
		// Prevents acquiring a second lock on repeated calls.
		if (myWakeLock == null) {
			String appTag = mContext.getString(R.string.app_name);
			// Turns the screen on when the lock is acquired.
			int flags = PowerManager.ACQUIRE_CAUSES_WAKEUP;
			// acquire a WakeLock
			if(myPowerManager == null)
				myPowerManager = (PowerManager) mContext
						.getSystemService(Context.POWER_SERVICE);
			if(myKeyguardManager == null)
				myKeyguardManager = (KeyguardManager) mContext
					.getSystemService(Context.KEYGUARD_SERVICE);

			// The app name serves as the tag for both the keyguard lock and the wake lock.
			myKeyguardLock = myKeyguardManager.newKeyguardLock(appTag);
			myKeyguardLock.disableKeyguard();

			if (mDimScreen)
				flags = flags | PowerManager.SCREEN_DIM_WAKE_LOCK;
			else
				flags = flags | PowerManager.SCREEN_BRIGHT_WAKE_LOCK;

			this.myWakeLock = myPowerManager.newWakeLock(flags,
					appTag);

			// Not reference-counted, so one release frees it.
			this.myWakeLock.setReferenceCounted(false);
			this.myWakeLock.acquire();
		}
	}
	
	private synchronized void stopTimer() {
		this.mHandler.removeCallbacks(mTimer);
	}

	public synchronized void stopWakeLock() {
		if (myKeyguardLock != null)
			this.myKeyguardLock.reenableKeyguard();
		if (myWakeLock != null) {
			// Releasing only a held lock avoids releasing twice when the timer and a manual stop
			// both run.
			if (myWakeLock.isHeld())
				this.myWakeLock.release();
		}
		// Cancels the timer so it cannot fire after a manual stop.
		stopTimer();
	}
}
