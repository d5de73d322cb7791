package de.melravo.android.firealert2.utils;

public interface ITTSService {

	/**
	 * Called once the TTS service has finished; continueSound is the flag given to TTSService.
	 */
	public void onTTSServiceDone(boolean continueSound);
	
}
