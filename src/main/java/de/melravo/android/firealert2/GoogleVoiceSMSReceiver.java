/*
 * Turns a text message delivered by a voice app's broadcast into a MessageVO and, when the app and
 * this module are enabled, matches it against the SMS triggers. On a match, it stamps the message
 * with the trigger id, name, color and its channel type, then sends the message and configuration
 * to the alert service as an SMS event. Otherwise it only logs why it stopped. Unlike the call
 * receiver, it runs for every broadcast it gets, without checking a state extra.
 */
package de.melravo.android.firealert2;

import android.content.Context;
import android.content.Intent;

import de.melravo.android.firealert2.enums.MessageTyp;
import de.melravo.android.firealert2.model.MessageConfigurationVO;
import de.melravo.android.firealert2.model.MessageVO;
import de.melravo.android.firealert2.preferences.EnableGoogleVoiceSMSPreference;
import de.melravo.android.firealert2.preferences.EnablePreference;
import de.melravo.android.firealert2.utils.Constants;
import de.melravo.android.firealert2.utils.Matcher;
import de.melravo.android.firealert2.utils.Utils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GoogleVoiceSMSReceiver extends BaseReceiver implements Constants {

	/**
	 * Extra keys under which the sending app puts the sender number and the message text.
	 */
	private static final String PHONE_NUMBER = "com.google.android.apps.googlevoice.PHONE_NUMBER";
	private static final String TEXT = "com.google.android.apps.googlevoice.TEXT";
	
	private Logger LOG = LoggerFactory.getLogger(GoogleVoiceSMSReceiver.class);
	
	@Override
	public void onReceive(Context context, Intent intent) {
		init(context);

		LOG.info(" -> Start Google Voice SMS Receiver");

		// Module enabled?
		boolean fireAlert2Checked = EnablePreference.isFireAlert2Checked(context);
		boolean googleVoiceSMSChecked = EnableGoogleVoiceSMSPreference.isGoogleVoiceSMSChecked(context);

		// FireAlert2 and Google Voice SMS enabled?
		if (fireAlert2Checked && googleVoiceSMSChecked) {
			MessageVO mMessage = new MessageVO();

			// The broadcast carries no send time, so both timestamps use the moment of receipt,
			// read by two separate calls.
			mMessage.MESSAGE_SENT_TIME = System.currentTimeMillis(); // sent time is set to the received time
			mMessage.EVENT_TIMESTAMP = System.currentTimeMillis();
			// Each extra passes through nullCheck before it is stored. Carriage returns are then
			// stripped from the body, so "a\r\nb" becomes "a\nb".
			mMessage.MESSAGE_SENDER = Utils.nullCheck(intent.getExtras().getString(PHONE_NUMBER));
			mMessage.MESSAGE_BODY = Utils.nullCheck(intent.getExtras().getString(TEXT)).replace("\r","");

			LOG.info(" -> Google Voice SMS -> Message Timestamp: {}", mMessage.MESSAGE_SENT_TIME);
			LOG.info(" -> Google Voice SMS -> Event Timestamp  : {}", mMessage.EVENT_TIMESTAMP);
			LOG.info(" -> Google Voice SMS -> Sender           : {}", mMessage.MESSAGE_SENDER);
			LOG.info(" -> Google Voice SMS -> Body             : {}", mMessage.MESSAGE_BODY);

			Matcher matcher = new Matcher(context);
			
			// trigger matching
			MessageConfigurationVO mConfig = matcher.isSMSMatch(mMessage);
			// if not empty ... start the service
			if (mConfig != null) {
				mMessage.MESSAGE_TRIGGER_ID = mConfig.TRIGGER_ID;
				mMessage.MESSAGE_TRIGGER_NAME = mConfig.TRIGGER_NAME;
				mMessage.MESSAGE_TRIGGER_COLOR = mConfig.getTriggerColor();
				// Records the channel, which the detail screen later shows as the origin.
				mMessage.MESSAGE_TYPE = MessageTyp.GOOGLE_VOICE_SMS;

				LOG.warn(" -> Starting Alarm Service -RECEIVER STOP-");
				
				// Start AlertService
				Intent serviceIntent = new Intent();
				serviceIntent.setAction(FIREALERT2_SERVICE_ACTION);
				// The event type is the SMS constant, while MESSAGE_TYPE above keeps the actual
				// channel.
				serviceIntent.putExtra(FIREALERT2_EXTRA_EVENT_TYPE, FIREALERT2_MESSAGE_TYPE_SMS);
				serviceIntent.putExtra(FIREALERT2_EXTRA_MESSAGE, mMessage);
				serviceIntent.putExtra(FIREALERT2_EXTRA_TRIGGER_CONFIGURATION, mConfig);
				context.startService(Utils.createExplicitFromImplicitIntent(context, serviceIntent));
			} 
			else {
				LOG.warn(" -> Message does not match any trigger -RECEIVER STOP-");
			}
			
		}
		else { // FireAlert2 or googleVoice disabled
			LOG.warn(" -> Google Voice SMS Module is disabled (message will be not proceed)");
			LOG.warn("    App Status                : {}", fireAlert2Checked);
			LOG.warn("    Google Voice Modul Status : {}", googleVoiceSMSChecked);
		}
	}

}
