package de.melravo.android.firealert2.utils;

public interface ITTSService {

	/**
	 * Called once the TTS service has finished; result carries its outcome.
	 */
	public void onTTSServiceDone(boolean result);
	
}
