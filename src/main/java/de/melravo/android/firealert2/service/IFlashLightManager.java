/*
 * Callback invoked by FlashLightManager when blinking ends.
 */
package de.melravo.android.firealert2.service;

public interface IFlashLightManager {
	public void onAlertFlashLightFinished(boolean successful);
}
