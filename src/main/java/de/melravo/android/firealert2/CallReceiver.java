/*
 * Reacts to phone-state broadcasts. When the phone starts ringing and both the app and its call
 * module are enabled, it builds a CallVO from the caller number and the current time. Matcher
 * looks up a trigger configuration for that call. On a match, the call is tagged with the
 * trigger's id, name and color and handed, together with the configuration, to the alert service
 * through an explicit intent. Every other case (a disabled setting, a hidden caller or an
 * unmatched number) ends with only a log line.
 */
package de.melravo.android.firealert2;

import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import de.melravo.android.firealert2.model.CallConfigurationVO;
import de.melravo.android.firealert2.model.CallVO;
import de.melravo.android.firealert2.preferences.EnableCallPreference;
import de.melravo.android.firealert2.preferences.EnablePreference;
import de.melravo.android.firealert2.utils.Constants;
import de.melravo.android.firealert2.utils.Matcher;
import de.melravo.android.firealert2.utils.Utils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CallReceiver extends BaseReceiver implements Constants {

	private Logger LOG = LoggerFactory.getLogger(CallReceiver.class);
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// state for incoming call
		if (intent.getStringExtra(TelephonyManager.EXTRA_STATE).equals(TelephonyManager.EXTRA_STATE_RINGING)) {
			// Preferences are loaded only for the ringing state; other phone states return without
			// touching them.
			init(context);
			
			LOG.info(" -> Start Call Receiver");
			
			boolean fireAlert2Checked = EnablePreference.isFireAlert2Checked(context);
			boolean callChecked = EnableCallPreference.isCallChecked(context);

			// FireAlert2 and calls enable?
			if (fireAlert2Checked && callChecked) {
				CallVO mCall = new CallVO();

				mCall.EVENT_TIMESTAMP = System.currentTimeMillis();
				mCall.CALL_SENDER = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);

				LOG.info(" -> Call -> Event Timestamp  : {}", mCall.EVENT_TIMESTAMP);
				LOG.info(" -> Call -> Sender           : {}", mCall.CALL_SENDER);

				// The number extra is absent when the caller withholds it, so no matching is
				// tried.
				if (mCall.CALL_SENDER == null) {
					// invalid sender
					LOG.warn(" -> Caller unknown!");
				} else {
					Matcher matcher = new Matcher(context);
					// Matching for call
					CallConfigurationVO mConfig = matcher.isCallMatch(mCall);
					// if not empty start service
					if (mConfig != null) {
						mCall.CALL_TRIGGER_ID = mConfig.TRIGGER_ID;
						mCall.CALL_TRIGGER_NAME = mConfig.TRIGGER_NAME;
						mCall.CALL_TRIGGER_COLOR = mConfig.getTriggerColor();

						LOG.warn(" -> Starting Alarm Service -RECEIVER STOP-");
						
						// Start AlertService
						Intent serviceIntent = new Intent();
						// The event type extra tells the service that the payload is a call rather
						// than a message.
						serviceIntent.setAction(FIREALERT2_SERVICE_ACTION);
						serviceIntent.putExtra(FIREALERT2_EXTRA_EVENT_TYPE, FIREALERT2_MESSAGE_TYPE_CALL);
						serviceIntent.putExtra(FIREALERT2_EXTRA_MESSAGE, mCall);
						serviceIntent.putExtra(FIREALERT2_EXTRA_TRIGGER_CONFIGURATION, mConfig);
						// The intent is built with only an action; the helper turns it into an
						// explicit intent before startService.
						context.startService(Utils.createExplicitFromImplicitIntent(context, serviceIntent));
					} 
					else {
						LOG.warn(" -> Call does not match any trigger -RECEIVER STOP-");
					}
				}
			}
			else {
				LOG.warn(" -> Call Module is disabled (message will be not proceed)");
				LOG.warn("    App Status        : {}", fireAlert2Checked);
				LOG.warn("    Call Modul Status : {}", callChecked);
			}
		}
	}

}
