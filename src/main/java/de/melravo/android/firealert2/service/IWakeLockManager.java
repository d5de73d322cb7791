/*
 * Callback invoked by WakeLockManager when its timed wake lock expires.
 */
package de.melravo.android.firealert2.service;

public interface IWakeLockManager {
	public void onAlertWakeLockFinished(boolean successful);
}
