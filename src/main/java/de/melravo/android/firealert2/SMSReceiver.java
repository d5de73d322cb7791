package de.melravo.android.firealert2;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;

import de.melravo.android.firealert2.enums.MessageTyp;
import de.melravo.android.firealert2.model.MessageConfigurationVO;
import de.melravo.android.firealert2.model.MessageVO;
import de.melravo.android.firealert2.preferences.EnablePreference;
import de.melravo.android.firealert2.preferences.EnableSMSPreference;
import de.melravo.android.firealert2.utils.Constants;
import de.melravo.android.firealert2.utils.Matcher;
import de.melravo.android.firealert2.utils.Utils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This Class receive, check and broadcast SMS messages
 * 
 */
public class SMSReceiver extends BaseReceiver implements Constants {

	private static final String SPRINT_VOICE_MESSAGE = "//ANDROID:";

	private Logger LOG = LoggerFactory.getLogger(SMSReceiver.class);

	private boolean blockSMS;

	/**
	 * Triggers the message service to render the message
	 * Only if the SMS module is enabled and the message
	 * match one of the SMS trigger definitions
	 */
	@Override
	public void onReceive(Context context, Intent intent) {

		// get preferences
		init(context);
		this.blockSMS = mSharedPreference.getBoolean("preference_consume_sms_key", false);

		LOG.info("");
		LOG.info(" -> Start SMS Receiver");

		// check, if enabled
		boolean mEnable = EnablePreference.isFireAlert2Checked(context);
		boolean mEnableSMS = EnableSMSPreference.isSMSChecked(context);
		if (mEnable && mEnableSMS) {

			String mMessageBody = "";
			String mOriginatingAddress;
			long mTimestamp;

			// read the message objects
			Bundle extras = intent.getExtras();
			if (extras == null) {
				LOG.info("empty SMS");
			} else {
				Object[] pdu = (Object[]) extras.get("pdus");
				if (pdu != null) {
					SmsMessage message[] = new SmsMessage[pdu.length];
					for (int i = 0; i < pdu.length; i++) {
						message[i] = SmsMessage.createFromPdu((byte[]) pdu[i]);
						mMessageBody += message[i].getMessageBody();
					}
					mOriginatingAddress = message[0].getOriginatingAddress();
					mTimestamp = message[0].getTimestampMillis();

					// create a message object
					MessageVO mMessage = new MessageVO();
					mMessage.MESSAGE_SENT_TIME = mTimestamp;
					mMessage.EVENT_TIMESTAMP = System.currentTimeMillis();
					mMessage.MESSAGE_SENDER = mOriginatingAddress;
					mMessage.MESSAGE_BODY = mMessageBody.replace("\r", "");

					LOG.info(" -> SMS -> Message Timestamp: {}", mMessage.MESSAGE_SENT_TIME);
					LOG.info(" -> SMS -> Event Timestamp  : {}", mMessage.EVENT_TIMESTAMP);
					LOG.info(" -> SMS -> Sender           : {}", mMessage.MESSAGE_SENDER);
					LOG.info(" -> SMS -> Body             : {}", mMessage.MESSAGE_BODY);

					// check if it is the sprint voice message... if
					// it is we will ignore it
					if (mMessageBody.startsWith(SPRINT_VOICE_MESSAGE)) {
						LOG.warn(" -> Message is internal message of the Sprint Network (message will be not proceed)");
						return;
					}

					Matcher matcher = new Matcher(context);

					// test if the current message match one of the modules
					MessageConfigurationVO mConfig = matcher.isSMSMatch(mMessage);
					if (mConfig != null) {

						// set some default values
						mMessage.MESSAGE_TRIGGER_ID = mConfig.TRIGGER_ID;
						mMessage.MESSAGE_TRIGGER_NAME = mConfig.TRIGGER_NAME;
						mMessage.MESSAGE_TRIGGER_COLOR = mConfig.getTriggerColor();

						if (message[0].getMessageClass() == SmsMessage.MessageClass.CLASS_0) {
							// class 0 message is a flash SMS
							mMessage.MESSAGE_TYPE = MessageTyp.FLASH_SMS;
						} else {
							mMessage.MESSAGE_TYPE = MessageTyp.SMS;
						}

						// block sms message
						if (blockSMS) {
							LOG.info(" -> Message Broadcast aborted");
							abortBroadcast();
						}

						LOG.warn(" -> Starting Alarm Service -RECEIVER STOP-");
						// create an intent to start the service...
						Intent serviceIntent = new Intent();
						serviceIntent.setAction(FIREALERT2_SERVICE_ACTION);
						serviceIntent.putExtra(FIREALERT2_EXTRA_EVENT_TYPE, FIREALERT2_MESSAGE_TYPE_SMS);
						serviceIntent.putExtra(FIREALERT2_EXTRA_MESSAGE, mMessage);
						serviceIntent.putExtra(FIREALERT2_EXTRA_TRIGGER_CONFIGURATION, mConfig);
						context.startService(Utils.createExplicitFromImplicitIntent(context, serviceIntent));

					} else {
						LOG.warn(" -> Message does not match any trigger -RECEIVER STOP-");
					}

				} else {
					LOG.info("Message pdu's are null!");
				}
			}

		} else {

			LOG.warn(" -> SMS Module is disabled (message will be not proceed)");
			LOG.warn("    App Status       : {}", mEnable);
			LOG.warn("    SMS Modul Status : {}", mEnableSMS);

		}

	}

}
