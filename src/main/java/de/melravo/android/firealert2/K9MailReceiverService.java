/*
 * Turns a new-mail broadcast from K9 into an alarm request. onHandleIntent holds a wake lock
 * around handleMailReceived. That method reads the header extras from the intent and finds the
 * body preview by scanning K9's message provider for the row whose uri equals the intent's data
 * URI. The result is a MessageVO, which the Matcher checks against the configured triggers. Only a
 * match in the INBOX folder starts the alarm service, with the message and the matching
 * configuration as extras.
 */
package de.melravo.android.firealert2;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.widget.Toast;

import de.melravo.android.firealert2.enums.MessageTyp;
import de.melravo.android.firealert2.model.MessageConfigurationVO;
import de.melravo.android.firealert2.model.MessageVO;
import de.melravo.android.firealert2.utils.Constants;
import de.melravo.android.firealert2.utils.Matcher;
import de.melravo.android.firealert2.utils.Utils;

import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class K9MailReceiverService extends BaseReceiverService {
	// Log Constant
	private Logger LOG = LoggerFactory.getLogger(K9MailReceiverService.class);

	/**
	 * Extra keys of the incoming broadcast; each header value is read from the intent under one of
	 * these names.
	 */
	private static final String K9_SENT_DATE = "com.fsck.k9.intent.extra.SENT_DATE";
	private static final String K9_FROM = "com.fsck.k9.intent.extra.FROM";
	private static final String K9_TO = "com.fsck.k9.intent.extra.TO";
	private static final String K9_CC = "com.fsck.k9.intent.extra.CC";
	private static final String K9_SUBJECT = "com.fsck.k9.intent.extra.SUBJECT";
	private static final String K9_FOLDER = "com.fsck.k9.intent.extra.FOLDER";
	/**
	 * Provider listing inbox messages; it is queried for the preview and uri columns only, and the
	 * uri column identifies which row belongs to the broadcast.
	 */
	private static final String K9_CONTENT_URI = "content://com.fsck.k9.messageprovider/inbox_messages/";
	private static final Uri k9uri = Uri.parse(K9_CONTENT_URI);
	private static final String K9_COLUMN_PREVIEW = "preview";
	private static final String K9_COLUMN_URI = "uri";

	/**
	 * Built when the service is constructed, so it posts to that thread's looper; the permission
	 * toast is shown through it rather than from the thread handling the intent.
	 */
	Handler mainThreadHandler = new Handler();

	public K9MailReceiverService() {
		super(".K9MailReceiverService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		LOG.info(" -> K9 Mail SERVICE (onHandleIntent)");

		// The wake lock is released in finally, so an exception while reading or matching the mail
		// does not leave the device held awake.
		startWakeLock(this);
		try {
			handleMailReceived(intent);
		} finally {
			stopWakeLock();
		}
	}

	/**
	 * Every local starts empty or 0. A null intent therefore still yields a message with empty
	 * sender, subject and body and sent time 0, which goes through matching, but without a folder
	 * it can never start the alarm.
	 */
	private synchronized void handleMailReceived(Intent intent) {

		MessageVO mMessage = new MessageVO();
		long mTimestamp = 0;
		String mOriginatingAddress = "";
		String mReceiverTO = "";
		String mReceiverCC = "";
		String mSubject = "";
		String mMessageBody = "";
		String mFolder = "";

		if (intent != null) {
			LOG.info(" -> START getMailDetails");
			String[] messages_projection = new String[] { K9_COLUMN_PREVIEW,
					K9_COLUMN_URI };

			// Timestamp
			Date sentDate = (Date) intent.getSerializableExtra(K9_SENT_DATE);
			// Without a sent date the sent time stays 0.
			if (sentDate != null)
				mTimestamp = sentDate.getTime();

			mOriginatingAddress = Utils.getEmailAddress(intent
					.getStringExtra(K9_FROM));
			mReceiverTO = Utils.getEmailAddress(intent.getStringExtra(K9_TO));
			mReceiverCC = Utils.getEmailAddress(intent.getStringExtra(K9_CC));
			mSubject = intent.getStringExtra(K9_SUBJECT);

			// Folder
			mFolder = intent.getStringExtra(K9_FOLDER);
			// Uri
			Uri messageUri = intent.getData();

			// Header Info Logging
			LOG.info(" -> Mail HEADER (Timestamp): {}", mTimestamp);
			LOG.info(" -> Mail HEADER (Folder)   : {}", mFolder);
			LOG.info(" -> Mail HEADER (From)     : {}", mOriginatingAddress);
			LOG.info(" -> Mail HEADER (To)       : {}", mReceiverTO);
			LOG.info(" -> Mail HEADER (CC)       : {}", mReceiverCC);
			LOG.info(" -> Mail HEADER (Subject)  : {}", mSubject);
			LOG.info(" -> Mail HEADER (Uri)      : {}", messageUri);

			// The body is looked up only when the broadcast carries a data URI; otherwise it stays
			// empty.
			if (messageUri != null) {
				Cursor cur;
				try {
					// Reading K9's provider needs its permission. A SecurityException ends
					// handling after a toast telling the user, so nothing is matched.
					cur = getContentResolver().query(k9uri,
							messages_projection, null, null, null);
				} catch (SecurityException e) {
					LOG.error("Fehlende Berechtigung für K9!", e);
					mainThreadHandler.post(new Runnable() {
						public void run() {
							Toast.makeText(getApplicationContext(),
									R.string.k9PermissionInfo,
									Toast.LENGTH_LONG).show();
						}
					});
					return;
				}
				// A null cursor means the provider could not be reached; handling ends without
				// matching.
				if (cur == null) {
					LOG.warn("K9 Mail cannot be found");
					return;
				}
				LOG.info(cur.toString());
				LOG.info(Integer.toString(cur.getCount()));
				// Rows are compared by their uri string to the intent URI. The first equal row
				// supplies its preview as the body and stops the scan; with no equal row the body
				// stays empty.
				if (cur.getCount() > 0) {
					if (cur.moveToFirst()) {
						do {
							LOG.info("Cursor URI: "
									+ cur.getString(cur
											.getColumnIndex(K9_COLUMN_URI)));
							LOG.info("Intent URI: "
									+ messageUri.toString());
							if (cur.getString(
									cur.getColumnIndex(K9_COLUMN_URI)).equals(
									messageUri.toString())) {
								mMessageBody = cur.getString(cur
										.getColumnIndex(K9_COLUMN_PREVIEW));
								break;
							}
						} while (cur.moveToNext());
					}
				}
				if (cur != null && !cur.isClosed()) {
					cur.close();
				}
			}

			LOG.info(" -> END getMailDetails");
		}

		mMessage.MESSAGE_SENT_TIME = mTimestamp;
		mMessage.EVENT_TIMESTAMP = System.currentTimeMillis();
		mMessage.MESSAGE_SENDER = mOriginatingAddress;
		mMessage.MESSAGE_SUBJECT = mSubject;
		// Carriage returns are stripped, e.g. "Alarm\r\nLevel 2" becomes "Alarm\nLevel 2"; a null
		// preview becomes an empty body.
		mMessage.MESSAGE_BODY = mMessageBody == null ? "" : mMessageBody.replace("\r", "");

		LOG.info(" -> Mail -> Message Timestamp: {}",
				mMessage.MESSAGE_SENT_TIME);
		LOG.info(" -> Mail -> Event Timestamp  : {}",
				mMessage.EVENT_TIMESTAMP);
		LOG.info(" -> Mail -> Sender           : {}",
				mMessage.MESSAGE_SENDER);
		LOG.info(" -> Mail -> Subject          : {}",
				mMessage.MESSAGE_SUBJECT);
		LOG.info(" -> Mail -> Body             : {}",
				mMessage.MESSAGE_BODY);

		// Check Header Conditions
		Matcher matcher = new Matcher(this);
		// The MMS matching rules are applied to the mail; null means no configured trigger fits.
		MessageConfigurationVO mConfig = matcher.isMMSMatch(mMessage);

		if (mConfig != null) {
			// A matched mail from any other folder is ignored; the comparison is written so a
			// missing folder extra counts as no match.
			if ("INBOX".equals(mFolder)) {
				LOG.info(" -> Mail -> Matching Config  : {}",
						mConfig.toString());
				mMessage.MESSAGE_TRIGGER_ID = mConfig.TRIGGER_ID;
				mMessage.MESSAGE_TRIGGER_NAME = mConfig.TRIGGER_NAME;
				mMessage.MESSAGE_TRIGGER_COLOR = mConfig.getTriggerColor();
				mMessage.MESSAGE_TYPE = MessageTyp.K9_MAIL;

				LOG.warn(" -> Starting Alarm Service");
				Intent serviceIntent = new Intent();
				serviceIntent
						.setAction(Constants.FIREALERT2_SERVICE_ACTION);
				// The event type sent is the MMS constant, while the message itself is tagged
				// K9_MAIL.
				serviceIntent.putExtra(Constants.FIREALERT2_EXTRA_EVENT_TYPE, Constants.FIREALERT2_MESSAGE_TYPE_MMS);
				serviceIntent.putExtra(Constants.FIREALERT2_EXTRA_MESSAGE, mMessage);
				serviceIntent.putExtra(Constants.FIREALERT2_EXTRA_TRIGGER_CONFIGURATION, mConfig);
				// The implicit action is turned into an explicit intent before the alarm service
				// is started.
				startService(Utils.createExplicitFromImplicitIntent(this,
						serviceIntent));
				LOG.warn(" -> Alarm Service started -RECEIVER STOP-");
			}
		}
	}

}
