/*
 * Publishes a broadcast with the RC_OUT action after a call or message was handled, so other apps
 * can read its details from extras. Each instance wraps one event: the constructor used decides
 * whether a CallVO or a MessageVO is held, and send() picks the matching builder.
 */
package de.melravo.android.firealert2;

import android.content.Context;
import android.content.Intent;

import de.melravo.android.firealert2.model.CallVO;
import de.melravo.android.firealert2.model.MessageVO;
import de.melravo.android.firealert2.utils.Constants;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Sends Broadcast Intents about received calls and messages
 * so other programs can catch the intent.
 * 
 */
public class RemoteControlSender implements Constants {

	private Logger LOG = LoggerFactory.getLogger(RemoteControlSender.class);
	
	private Context mContext;
	private CallVO mCall;
	private MessageVO mMessage;

	// Intent Variablen
	private static final String RC_INTENT = "de.melravo.android.firealert2.RC_OUT";
	/**
	 * Receivers use rc_event to know which extras to expect: 1 for a call carries only sender,
	 * received time and trigger, while 0 for a message carries all fields.
	 */
	private static final String RC_EVENT = "rc_event"; // 0=msg; 1=call;
	private static final String RC_SENDER = "rc_sender"; // sender (nummer)
	private static final String RC_SUBJECT = "rc_subject"; // betreff (mms)
	private static final String RC_TEXT = "rc_text"; // nachricht (sms/mms)
	private static final String RC_SENT = "rc_sent"; // versand-zeit (sms/mms)
	private static final String RC_RECEIVED = "rc_received"; // empfangs-zeit
																// (immer)
	private static final String RC_TRIGGER = "rc_trigger"; // trigger name
	
	public RemoteControlSender(Context context, CallVO call) {
		mContext = context;
		mCall = call;
	}

	public RemoteControlSender(Context context, MessageVO message) {
		mContext = context;
		mMessage = message;
	}

	public void send() {
		// A call takes precedence; with neither set, send() broadcasts nothing.
		if (mCall != null) {
			sendCall();
		} else if (mMessage != null) {
			sendMessage();
		}

	}

	private void sendCall() {
		Intent rc = new Intent(RC_INTENT);
		rc.putExtra(RC_EVENT, 1);
		rc.putExtra(RC_SENDER, mCall.CALL_SENDER);
		rc.putExtra(RC_RECEIVED, mCall.EVENT_TIMESTAMP);
		rc.putExtra(RC_TRIGGER, mCall.CALL_TRIGGER_NAME);
		mContext.sendBroadcast(rc);
		LOG.info(rc.toString());
	}

	private void sendMessage() {
		Intent rc = new Intent(RC_INTENT);
		rc.putExtra(RC_EVENT, 0);
		rc.putExtra(RC_SENDER, mMessage.MESSAGE_SENDER);
		rc.putExtra(RC_SUBJECT, mMessage.MESSAGE_SUBJECT);
		rc.putExtra(RC_TEXT, mMessage.MESSAGE_BODY);
		// For messages, rc_sent is the time taken from the message and rc_received the local
		// receipt time, both as long milliseconds.
		rc.putExtra(RC_SENT, mMessage.MESSAGE_SENT_TIME);
		rc.putExtra(RC_RECEIVED, mMessage.EVENT_TIMESTAMP);
		rc.putExtra(RC_TRIGGER, mMessage.MESSAGE_TRIGGER_NAME);
		mContext.sendBroadcast(rc);
		LOG.info(rc.toString());
	}

}
