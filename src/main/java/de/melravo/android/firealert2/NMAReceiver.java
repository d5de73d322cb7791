/*
 * Handles broadcasts that carry a notification as intent extras and turns them into an alarm when
 * a trigger matches. It acts only when both the app-wide and the NMA enable preferences are set.
 * It then builds a MessageVO from the app, event, desc, prio and url extras and hands it to
 * Matcher. Only when a trigger configuration comes back are the trigger fields and message type
 * filled in and the alarm service started with the message and configuration as extras. In every
 * other case the receiver only logs why it stopped.
 */
package de.melravo.android.firealert2;

import android.content.Context;
import android.content.Intent;
import android.text.Html;

import de.melravo.android.firealert2.enums.MessageTyp;
import de.melravo.android.firealert2.model.MessageConfigurationVO;
import de.melravo.android.firealert2.model.MessageVO;
import de.melravo.android.firealert2.preferences.EnableNMAPreference;
import de.melravo.android.firealert2.preferences.EnablePreference;
import de.melravo.android.firealert2.utils.Constants;
import de.melravo.android.firealert2.utils.Matcher;
import de.melravo.android.firealert2.utils.Utils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This Class receive, check and broadcast notification messages
 * of the notifymyandroid App (API)
 * 
 */
public class NMAReceiver extends BaseReceiver implements Constants {

	private Logger LOG = LoggerFactory.getLogger(NMAReceiver.class);

	/**
	 * Triggers the message service to render the message
	 * Only if the NMA module is enabled and the message
	 * match one of the trigger definitions
	 */
	@Override
	public void onReceive(Context context, Intent intent) {

		init(context);
		LOG.info(" -> Start NMA Receiver");

		// check, if enabled
		boolean mEnable = EnablePreference.isFireAlert2Checked(context);
		boolean mEnableNMA = EnableNMAPreference.isNMAChecked(context);
		// Both switches must be on; if either is off, nothing is read from the intent and only the
		// two flag values are logged.
		if (mEnable && mEnableNMA) {

			// read intent extra's
			String app = Utils.nullCheck(intent.getStringExtra("app"));
			String event = Utils.nullCheck(intent.getStringExtra("event"));
			String desc = Utils.nullCheck(intent.getStringExtra("desc"));
			// A missing prio extra yields 0, so the subject always carries a number.
			int priority = intent.getIntExtra("prio", 0);
			String url = Utils.nullCheck(intent.getStringExtra("url"));

			// create a message object
			MessageVO mMessage = new MessageVO();
			mMessage.MESSAGE_SENT_TIME = System.currentTimeMillis();
			// Both timestamps come from the local clock at receipt, since no sender-side time is
			// read from the intent.
			mMessage.EVENT_TIMESTAMP = System.currentTimeMillis();
			mMessage.MESSAGE_SENDER = app;
			// The priority is appended in brackets, e.g. event "Fire" with prio 2 gives the
			// subject "Fire (2)".
			mMessage.MESSAGE_SUBJECT = event + " (" + priority + ")";
			// Carriage returns are dropped and the url follows on its own line, e.g. desc "A\r\nB"
			// and url "u" give "A\nB\nu" before HTML parsing.
			mMessage.MESSAGE_BODY = desc.replace("\r", "") + "\n" + url;
			// The combined body is parsed as HTML and kept as plain text, so tags and entities are
			// resolved before the matcher sees the body.
			mMessage.MESSAGE_BODY = Html.fromHtml(mMessage.MESSAGE_BODY).toString();

			LOG.info(" -> NMA -> Message Timestamp: {}", mMessage.MESSAGE_SENT_TIME);
			LOG.info(" -> NMA -> Event Timestamp  : {}", mMessage.EVENT_TIMESTAMP);
			LOG.info(" -> NMA -> Sender           : {}", mMessage.MESSAGE_SENDER);
			LOG.info(" -> NMA -> Subject          : {}", mMessage.MESSAGE_SUBJECT);
			LOG.info(" -> NMA -> Body             : {}", mMessage.MESSAGE_BODY);

			Matcher matcher = new Matcher(context);

			// test if the current message match one of the modules
			MessageConfigurationVO mConfig = matcher.isMMSMatch(mMessage);
			// A null result means no trigger matched, and then no service is started.
			if (mConfig != null) {

				// set some default values
				mMessage.MESSAGE_TRIGGER_ID = mConfig.TRIGGER_ID;
				mMessage.MESSAGE_TRIGGER_NAME = mConfig.TRIGGER_NAME;
				mMessage.MESSAGE_TRIGGER_COLOR = mConfig.getTriggerColor();
				mMessage.MESSAGE_TYPE = MessageTyp.NOTIFY_MY_ANDROID;

				LOG.warn(" -> Starting Alarm Service -RECEIVER STOP-");
				// create an intent to start the service...
				Intent serviceIntent = new Intent();
				serviceIntent.setAction(FIREALERT2_SERVICE_ACTION);
				serviceIntent.putExtra(FIREALERT2_EXTRA_EVENT_TYPE, FIREALERT2_MESSAGE_TYPE_MMS);
				serviceIntent.putExtra(FIREALERT2_EXTRA_MESSAGE, mMessage);
				serviceIntent.putExtra(FIREALERT2_EXTRA_TRIGGER_CONFIGURATION, mConfig);
				context.startService(Utils.createExplicitFromImplicitIntent(context, serviceIntent));

			} else {
				LOG.warn(" -> Message does not match any trigger -RECEIVER STOP-");
			}

		} else {

			LOG.warn(" -> NMA Module is disabled (message will be not proceed)");
			LOG.warn("    App Status       : {}", mEnable);
			LOG.warn("    NMA Modul Status : {}", mEnableNMA);

		}

	}

}
