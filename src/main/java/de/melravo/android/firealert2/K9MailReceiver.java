/*
 * Gatekeeper for mail broadcasts. When both the app and its email module are enabled, it retargets
 * the received intent to K9MailReceiverService and starts that service with the original extras;
 * otherwise it only logs the two settings.
 */
package de.melravo.android.firealert2;

import android.content.Context;
import android.content.Intent;

import de.melravo.android.firealert2.preferences.EnableEmailPreference;
import de.melravo.android.firealert2.preferences.EnablePreference;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class K9MailReceiver extends BaseReceiver {

	private Logger LOG = LoggerFactory.getLogger(K9MailReceiver.class);
	
	@Override
	public void onReceive(Context context, Intent intent) {
		init(context);
		
		LOG.info(" -> Start K9 Mail Receiver");

		boolean fireAlert2Checked = EnablePreference.isFireAlert2Checked(context);
		boolean emailChecked = EnableEmailPreference.isEmailChecked(context);
		
		// FireAlert2 and email enable?
		if (fireAlert2Checked && emailChecked) {
			// Start Service
			intent.setClass(context, K9MailReceiverService.class);
			context.startService(intent);
		} 
		else {
			LOG.warn(" -> Mail Module is disabled (message will be not proceed)");
			LOG.warn("    App Status       : {}", fireAlert2Checked);
			LOG.warn("    K9 Modul Status  : {}", emailChecked);
		}
	}

}
