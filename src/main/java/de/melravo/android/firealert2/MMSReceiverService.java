/*
 * Detects a newly arrived MMS, reads it from the MMS content provider and, if it matches a
 * trigger, starts the alarm service. beginStartingService takes a partial wake lock and starts the
 * service. Each start then registers one listener: a content observer on mms-sms on API 19 and
 * later, or a receiver for the transaction-completed broadcast on older versions. Either listener
 * posts a message to ServiceHandler on a background HandlerThread; the observer does so only after
 * 45 seconds without further changes. There handleMmsReceived fills static fields from the newest
 * unread MMS, builds a MessageVO and runs the Matcher. finishStartingService then stops the
 * service and releases the lock.
 */
package de.melravo.android.firealert2;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.os.Process;
import android.preference.PreferenceManager;

import de.melravo.android.firealert2.enums.MessageTyp;
import de.melravo.android.firealert2.model.MessageConfigurationVO;
import de.melravo.android.firealert2.model.MessageVO;
import de.melravo.android.firealert2.utils.Constants;
import de.melravo.android.firealert2.utils.Matcher;
import de.melravo.android.firealert2.utils.Utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MMSReceiverService extends Service implements Constants {

	private Logger LOG = LoggerFactory.getLogger(MMSReceiverService.class);

	/** Wake lock held while the service is starting. */
	private static PowerManager.WakeLock mStartingService;
	/**
	 * Guards creation, acquisition and release of the shared wake lock, so beginStartingService
	 * and finishStartingService never interleave.
	 */
	private static final Object mStartingServiceSync = new Object();

	private ServiceHandler mServiceHandler;
	private Looper mServiceLooper;
	/**
	 * Id of the latest start request. Each start overwrites it, and the timer and the transaction
	 * receiver copy it into the message they send, so finishing that message can stop the service.
	 */
	private int startId;
	private BroadcastReceiver mTransactionReceiver;
	private Context mContext;

	private static final String TRANSACTION_COMPLETED_ACTION = "android.intent.action.TRANSACTION_COMPLETED_ACTION";
	private static final String UNREAD_CONDITION = "read=0";
	/**
	 * Base of the system MMS provider; the inbox, part and per-message addr URIs are derived from
	 * it.
	 */
	private static final Uri MMS_CONTENT_URI = Uri.parse("content://mms");
	private static final Uri MMS_INBOX_CONTENT_URI = Uri.withAppendedPath(
			MMS_CONTENT_URI, "inbox");
	private static final Uri MMS_PART_CONTENT_URI = Uri.withAppendedPath(
			MMS_CONTENT_URI, "part");

	/**
	 * Message details shared between getMmsDetails, which writes them, and handleMmsReceived,
	 * which reads them, both on the handler thread. Only mMessageBody is cleared before each read.
	 * The other fields keep their previous values whenever a query finds no row, and being static
	 * they persist across service instances.
	 */
	private static long mTimestamp = 0;
	private static String mOriginatingAddress = "";
	private static String mSubject = "";
	private static String mMessageBody = "";
	private static long messageId = 0;
	private static long threadId = 0;

	/**
	 * Bound to the thread that creates the service; the debounce timer mTimer is posted and
	 * cancelled on it.
	 */
	private final Handler mHandler = new Handler();

	/**
	 * True on Android 4.4 (API 19) and later.
	 */
	private boolean isAndroidGreater43 = Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2;

	/**
	 * Handler the MMS observer's onChange callbacks are dispatched on.
	 */
	private Handler mmsHandler = new Handler();
	private ContentResolver resolver = null;
	private ContentObserver mmsObserver = null;

	/**
	 * Delay of 45 000 ms between the last provider change and reading the MMS, presumably to give
	 * the message time to finish arriving.
	 */
	private final int TIMER_WAIT = 45 * 1000;

	@Override
	public void onCreate() {
		// Start up the thread running the service. Note that we create a
		// separate thread because the service normally runs in the process's
		// main thread, which we don't want to block. We also make it
		// background priority so CPU-intensive work will not disrupt our UI.
		HandlerThread thread = new HandlerThread("MMSReceiverService",
				Process.THREAD_PRIORITY_BACKGROUND);
		thread.start();

		// Context
		mContext = getApplicationContext();

		LOG.info(" -> MMS SERVICE (onCreate)");

		mServiceLooper = thread.getLooper();
		// Messages sent to this handler run handleMessage on the background thread, so provider
		// queries stay off the main thread.
		mServiceHandler = new ServiceHandler(mServiceLooper, this);
	}

	@Override
	public void onStart(Intent intent, int startId) {
		LOG.info(" -> MMS SERVICE (onStart)");
		// Both start callbacks prepare the listener and record the start id; neither reads the MMS
		// directly.
		prepareService();
		this.startId = startId;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		LOG.info(" -> MMS SERVICE (onStartCommand)");
		prepareService();
		this.startId = startId;
		// Not sticky: if the process is killed, the service is not restarted without a new start
		// request.
		return Service.START_NOT_STICKY;
	}

	/**
	 * Called on every start; it replaces the previous listener instead of adding another, so only
	 * one observer or receiver is registered at a time.
	 */
	private void prepareService() {
		LOG.info(" -> MMS Service (prepareService); Android > 4.3: {}",
				isAndroidGreater43);
		// Init content observer or broadcast receiver
		if (isAndroidGreater43) {
			// Removing the old observer first prevents a second registration from doubling every
			// onChange and timer reset.
			if (mmsObserver != null)
				resolver.unregisterContentObserver(mmsObserver);
			mmsObserver = new MMSObserver(mmsHandler);
			resolver = getApplicationContext().getContentResolver();
			// Registered with descendants, so a change anywhere under mms-sms triggers onChange.
			resolver.registerContentObserver(Uri.parse("content://mms-sms"),
					true, mmsObserver);
		} else {
			unregisterBroadcastReceiver();

			IntentFilter mTransactionReceiverFilter = new IntentFilter(
					TRANSACTION_COMPLETED_ACTION);

			mTransactionReceiver = new TransactionCompletedActionReceiver();
			registerReceiver(mTransactionReceiver, mTransactionReceiverFilter);
		}
	}

	@Override
	public void onDestroy() {
		LOG.info(" -> MMS SERVICE (onDestroy)");

		// The observer is removed and any pending timer cancelled, so no read is posted to a
		// looper that is about to quit.
		if (isAndroidGreater43) {
			resolver.unregisterContentObserver(mmsObserver);
		}
		mHandler.removeCallbacks(mTimer);

		unregisterBroadcastReceiver();
		mServiceLooper.quit();
	}

	private void unregisterBroadcastReceiver() {
		// Any failure to unregister, such as a receiver that is no longer registered, is logged
		// instead of thrown.
		if (mTransactionReceiver != null) {
			LOG.info(" -> MMS SERVICE (unregisterBroadcastReceiver)");
			try {
				unregisterReceiver(mTransactionReceiver);
			} catch (Exception e) {
				LOG.error("unregisterReceiver unsuccessful", e);
			}
		}

	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Holds the service through a WeakReference, so the handler itself does not keep the service
	 * reachable.
	 */
	private static class ServiceHandler extends Handler {
		private final WeakReference<MMSReceiverService> mService;

		public ServiceHandler(Looper looper, MMSReceiverService service) {
			super(looper);
			mService = new WeakReference<MMSReceiverService>(service);
		}

		@Override
		public void handleMessage(Message msg) {
			MMSReceiverService service = mService.get();
			int startId = msg.arg1;
			// Reads and matches the MMS, then tries to stop the service for the start id carried
			// in arg1.
			service.handleMmsReceived();
			finishStartingService(service, startId);
		}
	}

	/**
	 * Reads the newest unread MMS into the static fields, then builds the message from them.
	 * Carriage returns are removed from the body, e.g. "A\r\nB" becomes "A\nB".
	 */
	private void handleMmsReceived() {

		getMmsDetails(mContext);

		MessageVO mMessage = new MessageVO();
		mMessage.MESSAGE_SENT_TIME = mTimestamp;
		mMessage.EVENT_TIMESTAMP = System.currentTimeMillis();
		mMessage.MESSAGE_SENDER = mOriginatingAddress;
		mMessage.MESSAGE_SUBJECT = mSubject;
		mMessage.MESSAGE_BODY = mMessageBody.replace("\r", "");

		LOG.info(" -> MMS -> Message Timestamp: {}", mMessage.MESSAGE_SENT_TIME);
		LOG.info(" -> MMS -> Event Timestamp  : {}", mMessage.EVENT_TIMESTAMP);
		LOG.info(" -> MMS -> Sender           : {}", mMessage.MESSAGE_SENDER);
		LOG.info(" -> MMS -> Subject          : {}", mMessage.MESSAGE_SUBJECT);
		LOG.info(" -> MMS -> Body             : {}", mMessage.MESSAGE_BODY);

		// Check Header Conditions
		Matcher matcher = new Matcher(mContext);
		MessageConfigurationVO mConfig = matcher.isMMSMatch(mMessage);

		// Only a matching configuration leads to an alarm; it supplies the trigger id, name and
		// color copied onto the message.
		if (mConfig != null) {
			mMessage.MESSAGE_TRIGGER_ID = mConfig.TRIGGER_ID;
			mMessage.MESSAGE_TRIGGER_NAME = mConfig.TRIGGER_NAME;
			mMessage.MESSAGE_TRIGGER_COLOR = mConfig.getTriggerColor();
			mMessage.MESSAGE_TYPE = MessageTyp.MMS;

			LOG.warn(" -> Starting Alarm Service -RECEIVER STOP-");
			Intent serviceIntent = new Intent();
			serviceIntent
					.setAction(FIREALERT2_SERVICE_ACTION);
			serviceIntent.putExtra(FIREALERT2_EXTRA_EVENT_TYPE, FIREALERT2_MESSAGE_TYPE_MMS);
			serviceIntent.putExtra(FIREALERT2_EXTRA_MESSAGE, mMessage);
			serviceIntent.putExtra(FIREALERT2_EXTRA_TRIGGER_CONFIGURATION, mConfig);
			mContext.startService(Utils.createExplicitFromImplicitIntent(
					mContext, serviceIntent));
		}
	}

	/**
	 * The wake lock is acquired before the service is started, so the device stays awake until
	 * finishStartingService releases it.
	 */
	public static void beginStartingService(Context context, Intent serviceIntent) {
		synchronized (mStartingServiceSync) {
			if (mStartingService == null) {
				PowerManager pm = (PowerManager) context
						.getSystemService(Context.POWER_SERVICE);
				mStartingService = pm.newWakeLock(
						PowerManager.PARTIAL_WAKE_LOCK, ".MMSReceiverService");
				// Not reference counted: any number of acquires is undone by a single release.
				mStartingService.setReferenceCounted(false);
			}
			mStartingService.acquire();
			context.startService(Utils.createExplicitFromImplicitIntent(
					context, serviceIntent));
		}
	}

	/**
	 * stopSelfResult returns true only when startId is the latest start, and only then is the lock
	 * released. With starts 1 and 2, finishing 1 keeps the service and lock, and finishing 2 stops
	 * the service and releases the lock.
	 */
	public static void finishStartingService(Service service, int startId) {
		synchronized (mStartingServiceSync) {
			if (mStartingService != null) {
				if (service.stopSelfResult(startId)) {
					mStartingService.release();
				}
			}
		}
	}

	/**
	 * Reads header, sender and body of the newest unread MMS.
	 * 
	 * @param context
	 *            context
	 */
	private synchronized void getMmsDetails(Context context) {

		LOG.info(" -> START getMmsDetails");

		// Body parts of a previous message must not be appended again
		mMessageBody = "";

		// Only unread inbox rows are considered; sorted by date descending, the first row is the
		// newest.
		String selection = UNREAD_CONDITION;
		Cursor cursor = context.getContentResolver().query(
				MMS_INBOX_CONTENT_URI, null, selection, null, "date DESC");

		if (cursor != null) {
			try {
				if (cursor.getCount() > 0) {
					cursor.moveToFirst();

					LOG.info(" -> MMS Header: {}", cursor.toString());
					messageId = cursor.getLong(cursor
							.getColumnIndex("_id"));
					threadId = cursor
							.getLong(cursor
									.getColumnIndex("thread_id"));
					// The provider stores the date in seconds; e.g. 120 becomes 120000 ms.
					mTimestamp = cursor
							.getLong(cursor
									.getColumnIndex("date")) * 1000;
					mSubject = cursor.getString(cursor
							.getColumnIndex("sub"));

					LOG.info(" -> MMS HEADER (mID)      : {}", messageId);
					LOG.info(" -> MMS HEADER (tID)      : {}", threadId);
					LOG.info(" -> MMS HEADER (Timestamp): {}", mTimestamp);
					LOG.info(" -> MMS HEADER (Subject)  : {}", mSubject);
				}
			} catch (Exception e) {
				LOG.error("Error reading Header", e);
			} finally {
				cursor.close();
			}

			// Parts and sender are read only once a message id is known. Because messageId is
			// static, a value from an earlier read also passes this check.
			if (messageId != 0) {
				Uri uriAddr = Uri.parse(MMS_CONTENT_URI + "/" + messageId + "/addr");
				Cursor curAddr = context.getContentResolver().query(uriAddr,
						null, null, null, null);

				try {
					// The first address row is taken as the sender.
					if (curAddr.moveToNext()) {
						LOG.info(" -> MMS Address: {}", curAddr.toString());
						mOriginatingAddress = curAddr.getString(curAddr
								.getColumnIndex("address"));
						LOG.info(" -> MMS Address (Value): {}",
								mOriginatingAddress);
					}
				} catch (Exception e) {
					LOG.error("Error reading Address", e);
				} finally {
					curAddr.close();
				}

				// Check old or new MMS Format
				if (PreferenceManager.getDefaultSharedPreferences(context)
						.getBoolean("preference_use_new_mms_key", false)) {
					getMmsDetailsNew(context);
				} else {
					getMmsDetailsOld(context);
				}
			}
		}
		LOG.info(" -> END getMmsDetails");
	}

	/**
	 * Reads the MMS body from the text parts, identified by their content id.
	 * 
	 * @param context
	 *            context
	 */
	private synchronized void getMmsDetailsOld(Context context) {
		LOG.info(" -> START getMmsDetails OLD");
		// Selects all parts of the message, e.g. mid='42'.
		String selectionPartText = "mid='" + messageId + "'";
		Cursor curText = context.getContentResolver().query(
				MMS_PART_CONTENT_URI, null, selectionPartText, null, null);
		try {
			while (curText.moveToNext()) {
				LOG.info(" -> MMS Details Old: {}", curText.toString());
				String cid = curText.getString(curText
						.getColumnIndex("cid"));
				LOG.info(" -> MMS Details Old (CID): {}", cid);
				if (cid != null) {
					String text = curText.getString(curText
							.getColumnIndex("text"));
					LOG.info(" -> MMS Details (Text): {}", text);
					if (text != null) {
						// Only text parts count: the listed ids, plus any id ending in .txt>.
						if (cid.equals("<text_0>")
								|| cid.equals("<text0.txt>")
								|| cid.equals("<text01.txt>")
								|| cid.equals("<textplain_2.txt>")
								|| cid.equals("<AAA.txt>") || cid.endsWith(".txt>")) {
							// Several text parts are joined with a space, e.g. "Alarm" and "Level
							// 2" give "Alarm Level 2".
							if (!mMessageBody.equals("")) {
								mMessageBody = mMessageBody + " " + text;
							} else {
								mMessageBody = text;
							}
						}
					}
				}
			}
		} catch (Exception e) {
			LOG.error("Error reading Details OLD", e);
		} finally {
			curText.close();
		}
	}

	/**
	 * Reads the MMS body from the parts of content type text/plain.
	 * 
	 * @param context
	 *            context
	 */
	private synchronized void getMmsDetailsNew(Context context) {
		LOG.info(" -> START getMmsDetails NEW");

		String selectionPartText = "mid='" + messageId + "'";
		Cursor cursor = getContentResolver().query(MMS_PART_CONTENT_URI, null,
				selectionPartText, null, null);

		String type = null;
		String data = null;
		String partId = null;

		try {
			if (cursor.moveToFirst()) {
				do {
					partId = cursor.getString(cursor.getColumnIndex("_id"));
					type = cursor.getString(cursor.getColumnIndex("ct"));

					LOG.info(" -> MMS Details New (_id): {}", partId);
					LOG.info(" -> MMS Details New (ct) : {}", type);

					// Each text/plain part overwrites the body, so the last such part wins.
					if ("text/plain".equals(type)) {
						data = cursor.getString(cursor.getColumnIndex("_data"));
						LOG.info(" -> MMS Details New (data): {}", data);
						// A part with a _data file is read through its part URI; otherwise its
						// text is stored inline in the text column.
						if (data != null) {
							mMessageBody = getMmsText(partId);
						} else {
							mMessageBody = cursor.getString(cursor
									.getColumnIndex("text"));
						}
					}
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			LOG.error("Error reading Details NEW", e);
		} finally {
			cursor.close();
		}
	}

	/**
	 * Reads the text content of an MMS part.
	 * 
	 * @param id
	 *            id
	 */
	private synchronized String getMmsText(String id) {
		Uri partURI = Uri.parse("content://mms/part/" + id);
		InputStream is = null;
		StringBuilder sb = new StringBuilder();
		try {
			is = getContentResolver().openInputStream(partURI);
			if (is != null) {
				InputStreamReader isr = new InputStreamReader(is, "UTF-8");
				BufferedReader reader = new BufferedReader(isr);
				String temp = reader.readLine();
				// Lines are appended without separators, so "Alarm\nLevel 2" is returned as
				// "AlarmLevel 2"; a null stream or an IOException leaves the text read so far,
				// possibly empty.
				while (temp != null) {
					sb.append(temp);
					temp = reader.readLine();
				}
			}
		} catch (IOException e) {
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
				}
			}
		}
		return sb.toString();
	}

	/**
	 * Debounces provider changes: every change restarts the wait, so the MMS is read only after
	 * changes stop.
	 */
	class MMSObserver extends ContentObserver {

		public MMSObserver(Handler handler) {
			super(handler);

		}

		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);

			LOG.info("MMSObserver onChanged");
			mHandler.removeCallbacks(mTimer);
			// Cancelling before posting keeps a single pending timer, which fires TIMER_WAIT after
			// the latest change.
			mHandler.postDelayed(mTimer, TIMER_WAIT);
		}
	}

	final Runnable mTimer = new Runnable() {
		public void run() {
			LOG.info("MMS Timer executed");

			// Sends the latest start id so ServiceHandler can stop the service once this read is
			// done.
			Message msg = mServiceHandler.obtainMessage();
			msg.arg1 = startId;
			mServiceHandler.sendMessage(msg);
		}
	};

	/**
	 * Used below API 19; each transaction-completed broadcast triggers an immediate read, with no
	 * delay.
	 */
	public class TransactionCompletedActionReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(final Context context, final Intent intent) {
			LOG.info(" -> MMS Transaction Completed");

			Message msg = mServiceHandler.obtainMessage();
			msg.arg1 = startId;
			msg.obj = intent;
			mServiceHandler.sendMessage(msg);
		}
	}
}
