/*
 * Callback invoked when the sound, vibration and speech alert ends.
 */
package de.melravo.android.firealert2.service;

public interface ISoundVibrationManager {
	public void onAlertSoundVibrationFinished(boolean successful);
}
