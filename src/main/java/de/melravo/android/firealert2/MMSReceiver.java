package de.melravo.android.firealert2;

import android.content.Context;
import android.content.Intent;

import de.melravo.android.firealert2.preferences.EnableMMSPreference;
import de.melravo.android.firealert2.preferences.EnablePreference;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Receives all ongoing broadcast intents and translates all incoming MMS
 * requests to a service call.
 * 
 */
public class MMSReceiver extends BaseReceiver {
	// Log Constant
	private Logger LOG = LoggerFactory.getLogger(MMSReceiver.class);

	/**
	 * Filters incoming MMS messages and gives it to the services to parse the
	 * alert.
	 * 
	 * @param context
	 *            of the intent call
	 * @param intent
	 *            to handle
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		// Init Context and Preferences
		init(context);

		// The message is forwarded only when both the app switch and the MMS module switch are on.
		// Otherwise it is dropped and both states are logged.
		LOG.info(" -> Start MMS Receiver");
		// Should this Modul be active?
		boolean isFireAlert2Checked = EnablePreference
				.isFireAlert2Checked(context);
		boolean isMMSChecked = EnableMMSPreference.isMMSChecked(context);
		if (isFireAlert2Checked && isMMSChecked) {
			// The received broadcast intent is retargeted at the service. beginStartingService
			// takes the wake lock before starting it.
			intent.setClass(context, MMSReceiverService.class);
			MMSReceiverService.beginStartingService(context, intent);
		} else {
			LOG.warn(" -> MMS Module is disabled (message will be not proceed)");
			LOG.warn("    App Status       : {}", isFireAlert2Checked);
			LOG.warn("    MMS Modul Status : {}", isMMSChecked);
		}
	}
}
