/*
 * A started service that runs one alert at a time for an incoming message or call. It reads the
 * event and its trigger configuration from the start intent, logs the event, posts a status bar
 * notification, optionally forwards the event through RemoteControlSender, and starts a wake lock,
 * sound/vibration, the alert screen and the flashlight. The three managers report back through
 * callbacks that set finished flags. Once all three flags are set, handleReminder either replays
 * the message alert after a delay, up to a repeat limit, or calls stop. stop tears everything
 * down, releases the static wake lock acquired in onCreate and ends the service. It is reached
 * through a stop broadcast, a bound activity, a phone state change during a call alert, or an
 * unknown event type.
 */
package de.melravo.android.firealert2.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.telephony.TelephonyManager;

import de.melravo.android.firealert2.MainActivity;
import de.melravo.android.firealert2.R;
import de.melravo.android.firealert2.RemoteControlSender;
import de.melravo.android.firealert2.alertscreens.AlertScreen;
import de.melravo.android.firealert2.db.utils.DataHelperCall;
import de.melravo.android.firealert2.db.utils.DataHelperMessage;
import de.melravo.android.firealert2.model.CallConfigurationVO;
import de.melravo.android.firealert2.model.CallVO;
import de.melravo.android.firealert2.model.EventContainer;
import de.melravo.android.firealert2.model.MessageConfigurationVO;
import de.melravo.android.firealert2.model.MessageVO;
import de.melravo.android.firealert2.utils.CheckFlashlightAvailable;
import de.melravo.android.firealert2.utils.Constants;
import de.melravo.android.firealert2.utils.ContactServices;
import de.melravo.android.firealert2.utils.Utils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AlertService extends Service implements Constants, IWakeLockManager, IFlashLightManager, ISoundVibrationManager, CheckFlashlightAvailable.CheckFlashlightCompleteListener<Boolean> {
	private Logger LOG = LoggerFactory.getLogger(AlertService.class);

	/**
	 * This field is static, so later service instances reuse the same lock. The lock is not
	 * reference-counted, so one release undoes any number of acquires.
	 */
	private static PowerManager.WakeLock mServiceWakeLock = null;
	private Context mContext;
	private SharedPreferences mSharedPreference = null;
	private BroadcastReceiver mPhoneStateChangedListener = null;

	/**
	 * Holds the configuration of the running alert, either a MessageConfigurationVO or a
	 * CallConfigurationVO. Null means no alert is active, and startAlertMessage uses that to
	 * choose between starting at once and the priority check.
	 */
	private Object usingConfig = null;
	private MessageVO usingMessage = null;
	private CallVO usingCall = null;
	
	private SoundVibrationManager alertSoundVibration = null;
	private WakeLockManager alertWakeLock = null;
	private FlashLightManager alertFlashLight = null;
	/**
	 * Each flag is set by its manager's callback, or set directly when that part is disabled, and
	 * reset to false by the matching stop method. handleReminder acts only when all three are
	 * true.
	 */
	private boolean isAlertWakeLockFinished;
	private boolean isAlertFlashLightFinished;
	private boolean isAlertSoundVibrationFinished;

	/**
	 * Both handlers use the looper of the thread that creates the service, so the timer runnables
	 * run on that thread.
	 */
	private final Handler mReminderHandler = new Handler();
	private final Handler mCloseActivityHandler = new Handler();

	private long mStartTime;
	private long mCloseActivityStartTime;
	/**
	 * This is an absolute wall-clock time in ms; when mReminderTimer reaches it, the message alert
	 * is replayed.
	 */
	private long mTimeUntilEnd;
	/**
	 * Counts reminder replays. The counter returns to zero only when handleReminder reaches the
	 * repeat limit.
	 */
	private int mRepeatCounter = 0;
	/**
	 * Re-read from preference_out_in_key on every start command. When true, non-test events are
	 * also passed to RemoteControlSender.
	 */
	private boolean rcOut = false;

	private final IBinder mBinder = new LocalBinder();

	private BroadcastReceiver mStopListener = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			LOG.info("- STOP Intent received -");
			stop();
		}
	};

	/**
	 * Teardown order: the three alert parts, the current config and message, pending timers, both
	 * receivers, the service wake lock, and finally stopSelf.
	 */
	private void stop() {
		LOG.info(" -> SERVICE stopping service!");
		stopAlertSoundVibration();
		LOG.info(" -> SERVICE stopping service after Sound/Vibration");
		stopAlertFlashLight();
		LOG.info(" -> SERVICE stopping service after FlashLight");
		stopAlertWakeLock();
		LOG.info(" -> SERVICE stopping service after WakeLock");
		usingConfig = null;
		usingMessage = null;
		mReminderHandler.removeCallbacks(mReminderTimer);
		mCloseActivityHandler.removeCallbacks(mCloseActivityTimer);
		LOG.info(" -> SERVICE stopping service after removeCallbacks");
		unregisterStopListener();
		LOG.info(" -> SERVICE stopping service after StopListener");
		unregisterPhoneStateChangedListener();
		LOG.info(" -> SERVICE stopping service after PhoneStateChangedListener");

		// Because the lock is not reference-counted, a single release drops it no matter how often
		// onCreate acquired it.
		if (mServiceWakeLock != null) {
			mServiceWakeLock.release();
		}

		LOG.info(" -> SERVICE stopping service done");
		this.stopSelf();
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mContext = getApplicationContext();
		LOG.info(" -> SERVICE (onCreate)");

		// The lock is created once per process and then kept in the static field.
		if (mServiceWakeLock == null) {
			mServiceWakeLock = ((PowerManager) mContext
					.getSystemService(Context.POWER_SERVICE)).newWakeLock(
					PowerManager.PARTIAL_WAKE_LOCK, "FireAlert2Service");
			mServiceWakeLock.setReferenceCounted(false);
		}

		// Keeps the CPU awake from service creation until stop releases the lock.
		mServiceWakeLock.acquire();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		LOG.info(" -> SERVICE (onStartCommand)");
		handleOnStartCommand(intent);

		// With START_NOT_STICKY, a killed process does not bring the service back until a new
		// start intent arrives.
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/*
	 * binding stuff for direct stopping when calling from activity
	 */

	public class LocalBinder extends Binder {
		/**
		 * Lets a bound activity reach this instance and call stopAlertFromActivity directly.
		 */
		public AlertService getService() {
			return AlertService.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		LOG.info(" -> SERVICE (onBind)");

		return mBinder;
	}

	@Override
	public void onRebind(Intent intent) {
		LOG.info(" -> SERVICE (onRebind)");
		super.onRebind(intent);
	}

	/*
	 * END binding stuff
	 */

	private synchronized void handleOnStartCommand(Intent intent) {
		LOG.info(" -> SERVICE (handleOnStartCommand)");

		if (mSharedPreference == null) {
			mSharedPreference = PreferenceManager
					.getDefaultSharedPreferences(mContext);
		}

		rcOut = mSharedPreference.getBoolean("preference_out_in_key", false);

		// K-9 mails and push messages arrive with the MMS type.
		switch (intent.getIntExtra(FIREALERT2_EXTRA_EVENT_TYPE, 0)) {
		case FIREALERT2_MESSAGE_TYPE_SMS:
			startAlertMessage(
					(MessageConfigurationVO) intent
							.getSerializableExtra(FIREALERT2_EXTRA_TRIGGER_CONFIGURATION),
					(EventContainer) intent.getSerializableExtra(FIREALERT2_EXTRA_MESSAGE), false);
			break;
		case FIREALERT2_MESSAGE_TYPE_MMS:
			startAlertMessage(
					(MessageConfigurationVO) intent
							.getSerializableExtra(FIREALERT2_EXTRA_TRIGGER_CONFIGURATION),
					(EventContainer) intent.getSerializableExtra(FIREALERT2_EXTRA_MESSAGE), false);
			break;
		case FIREALERT2_MESSAGE_TYPE_CALL:
			startAlertCall(
					(CallConfigurationVO) intent
							.getSerializableExtra(FIREALERT2_EXTRA_TRIGGER_CONFIGURATION),
					(EventContainer) intent.getSerializableExtra(FIREALERT2_EXTRA_MESSAGE), false);
			break;
		case FIREALERT2_MESSAGE_TYPE_MESSAGE_TEST:
			startAlertMessage(
					(MessageConfigurationVO) intent
							.getSerializableExtra(FIREALERT2_EXTRA_TRIGGER_CONFIGURATION),
					(EventContainer) intent.getSerializableExtra(FIREALERT2_EXTRA_MESSAGE), true);
			break;
		case FIREALERT2_MESSAGE_TYPE_CALL_TEST:
			startAlertCall(
					(CallConfigurationVO) intent
							.getSerializableExtra(FIREALERT2_EXTRA_TRIGGER_CONFIGURATION),
					(EventContainer) intent.getSerializableExtra(FIREALERT2_EXTRA_MESSAGE), true);
			break;
		default:
			stop();
			break;
		}
	}

	/*
	 * PhoneStateChangedListener stuff
	 */

	synchronized private void registerPhoneStateChangedListener() {
		// Each call creates and registers a new receiver instance and replaces the one held in the
		// field.
		mPhoneStateChangedListener = new PhoneStateChangedListener();

		registerReceiver(
				mPhoneStateChangedListener,
				new IntentFilter(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
	}

	synchronized private void unregisterPhoneStateChangedListener() {
		if (mPhoneStateChangedListener != null) {
			try {
				unregisterReceiver(mPhoneStateChangedListener);
			} catch (Exception e) {
				LOG.error("unregisterReceiver unsuccessful", e);
			}
			// Clearing the field makes later unregister calls do nothing.
			mPhoneStateChangedListener = null;
		}
	}

	public class PhoneStateChangedListener extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The alert ends as soon as the phone goes idle or off-hook; the ringing state is
			// ignored. Only the off-hook case with usingCall set records the call as answered,
			// before stop runs.
			if (intent.getStringExtra(TelephonyManager.EXTRA_STATE).equals(
					TelephonyManager.EXTRA_STATE_IDLE)
					|| intent.getStringExtra(TelephonyManager.EXTRA_STATE)
							.equals(TelephonyManager.EXTRA_STATE_OFFHOOK)) {
				if (intent.getStringExtra(TelephonyManager.EXTRA_STATE).equals(
						TelephonyManager.EXTRA_STATE_OFFHOOK) && usingCall != null) {
					updateCall();
				}
				stop();
			}
		}
	}

	/*
	 * END PhoneStateChangedListener stuff
	 */

	/*
	 * StopListener stuff
	 */

	synchronized private void registerStopListener() {
		registerReceiver(mStopListener, new IntentFilter(
				FIREALERT2_STOP_SERVICE_ACTION));
	}

	synchronized private void unregisterStopListener() {
		// mStopListener is never cleared, so this always attempts the unregister. An exception
		// from a receiver that was not registered is caught and logged.
		if (mStopListener != null) {
			try {
				unregisterReceiver(mStopListener);
			} catch (Exception e) {
				LOG.error("unregisterReceiver unsuccessful", e);
			}
		}
	}

	/*
	 * END StopListener stuff
	 */

	private synchronized void startAlertMessage(MessageConfigurationVO mConfig,
			EventContainer mEvent, boolean isTest) {

		MessageVO message = (MessageVO) mEvent;
		registerStopListener();

		// The correction is in minutes, e.g. a correction of 2 adds 2*1000*60 = 120000 ms to the
		// sent time.
		if (mConfig.TRIGGER_TIME_CORRECTION != 0) {
			message.MESSAGE_SENT_TIME += mConfig.TRIGGER_TIME_CORRECTION * 1000 * 60;
		}
		
		// Saving first lets saveMessage set MESSAGE_ID, which the status bar notification below
		// uses.
		if (!isTest) {
			saveMessage(mConfig.TRIGGER_LOG, message);
		}

		// While an alert runs, a new message replaces it only if the running alert is also a
		// message alert and its priority value is greater than or equal to the new one's. E.g.
		// running 3 and new 2 replaces it, while new 4 is ignored here but still logged and
		// notified. A running call alert is never replaced by a message.
		if (usingConfig != null) {
			if (usingConfig instanceof MessageConfigurationVO && ((MessageConfigurationVO) usingConfig).TRIGGER_PRIORITY >= mConfig.TRIGGER_PRIORITY) {

				usingConfig = mConfig;
				usingMessage = message;
				// The replay is not immediate: mCloseActivityTimer starts the notifications about
				// 2 s after this time.
				mCloseActivityStartTime = System.currentTimeMillis();
				mCloseActivityHandler.post(mCloseActivityTimer);
			}

		} else {
			usingConfig = mConfig;
			usingMessage = message;
			// No alert is active, so all parts start at once.
			startNotificationsMessage(mConfig);
		}

		if (!isTest) {
			if (mConfig.TRIGGER_NOTIFICATION_BAR) {
				createStatusBarNotification(mContext, mConfig.TRIGGER_NAME,
						message.MESSAGE_SENDER,
						message.EVENT_TIMESTAMP, message.MESSAGE_ID,
						0, mConfig.TRIGGER_LOG);
			}

			if (rcOut) {
				new RemoteControlSender(mContext, message).send();
			}
		}
	}

	/**
	 * Checks once a second until mTimeUntilEnd is reached, then replays the whole message alert
	 * from usingConfig.
	 */
	final Runnable mReminderTimer = new Runnable() {
		public void run() {
			long mCurrentTime = System.currentTimeMillis();
			
			if (mCurrentTime >= mTimeUntilEnd) {
				startNotificationsMessage((MessageConfigurationVO) usingConfig);
			} else {
				mReminderHandler.postDelayed(this, 1000);
			}
		}
	};

	/**
	 * post() runs this immediately. E.g. posted at 0 ms, it checks at about 0, 1000 and 2000 ms
	 * and fires on the last check if the delays are exact, otherwise one check later.
	 */
	final Runnable mCloseActivityTimer = new Runnable() {
		public void run() {
			long mCurrentTime = System.currentTimeMillis();

			if (mCurrentTime >= mCloseActivityStartTime + 2000) {
				
				startNotificationsMessage((MessageConfigurationVO) usingConfig);
				// Also drops any other pending post of this timer, so overlapping replacements
				// lead to one replay.
				mCloseActivityHandler.removeCallbacks(mCloseActivityTimer);
			} else {
				mCloseActivityHandler.postDelayed(this, 1000);
			}
		}
	};

	private synchronized void startNotificationsMessage(
			MessageConfigurationVO mConfig) {
		// Each start method stops its previous manager first, so calling this again restarts the
		// wake lock, sound/vibration and flashlight and opens the alert screen again.
		startAlertWakeLock(mConfig.TRIGGER_SCREEN_ON,
				mConfig.TRIGGER_SCREEN_DIM, mConfig.TRIGGER_DURATION_SCREEN);

		// Type 0 marks a message alert for the sound manager; calls pass 1.
		startAlertSoundVibration(0, mConfig.TRIGGER_SOUND,
				mConfig.TRIGGER_DEVICE_SETTINGS, mConfig.TRIGGER_VOLUME,
				mConfig.TRIGGER_SILENT_MODE, mConfig.TRIGGER_TTS,
				mConfig.TRIGGER_VIBRATION, mConfig.TRIGGER_PLAY_SOUND_ONCE,
				mConfig.TRIGGER_DURATION_SOUND_VIBRATION);

		startAlertActivity(mConfig.TRIGGER_NAME, mConfig.getTriggerColor(), mConfig.TRIGGER_ALERT_SCREEN,
				mConfig.TRIGGER_ANSWER, mConfig.TRIGGER_POSITIVE_ANSWER,
				mConfig.TRIGGER_NEGATIVE_ANSWER);

		startAlertFlashLight(mConfig.TRIGGER_FLASHLIGHT,
				mConfig.TRIGGER_DURATION_FLASHLIGHT, false);
	}

	private synchronized void startAlertCall(CallConfigurationVO mConfig,
			EventContainer mEvent, boolean isTest) {
		// A real call is kept in usingCall for logging and the off-hook update. A test event is
		// kept as usingMessage, whose subject and body go to the sound manager and alert screen.
		if (!isTest) {
			usingCall = (CallVO) mEvent;
		} else {
			usingMessage = (MessageVO) mEvent;
		}
		// Replaces any running alert without the priority check used for messages.
		usingConfig = mConfig;

		// Call alerts end on a phone state change, since handleReminder only acts on a
		// MessageConfigurationVO.
		registerPhoneStateChangedListener();

		startAlertWakeLock(mConfig.TRIGGER_SCREEN_ON,
				mConfig.TRIGGER_SCREEN_DIM, 0);

		startAlertSoundVibration(1, mConfig.TRIGGER_SOUND,
				mConfig.TRIGGER_DEVICE_SETTINGS, mConfig.TRIGGER_VOLUME,
				mConfig.TRIGGER_SILENT_MODE, false, mConfig.TRIGGER_VIBRATION,
				false, 0);

		if (isTest) {
			// A test call opens the alert screen with screen 0 and no answer texts. A real call
			// opens no alert screen here.
			startAlertActivity(mConfig.TRIGGER_NAME, mConfig.getTriggerColor(), 0, false,
					null, null);
		} else {
			// Saved before the notification so that CALL_ID holds the new row id when logging is
			// on.
			saveCall(mConfig.TRIGGER_LOG);
			
			if (mConfig.TRIGGER_NOTIFICATION_BAR) {
				createStatusBarNotification(mContext, mConfig.TRIGGER_NAME, usingCall.CALL_SENDER,
						usingCall.EVENT_TIMESTAMP, usingCall.CALL_ID, 1, mConfig.TRIGGER_LOG);
			}

			if (rcOut) {
				new RemoteControlSender(mContext, usingCall).send();
			}
		}

		startAlertFlashLight(mConfig.TRIGGER_FLASHLIGHT, 0, true);
	}

	private synchronized void startAlertWakeLock(boolean mScreenOn,
			boolean mDimScreen, int mDuration) {

		if (alertWakeLock != null) {
			alertWakeLock.stopWakeLock();
		}

		// With the screen option off, no new manager is created, so the wake-lock part is marked
		// finished at once.
		if (mScreenOn) {
			alertWakeLock = new WakeLockManager(this, mContext, mDimScreen,
					mDuration);
		} else {
			isAlertWakeLockFinished = true;
		}
	}

	private synchronized void startAlertSoundVibration(int mType,
			String mSound, boolean mDeviceSettings, int mVolume,
			boolean mSilentMode, boolean mTts, String mVibration,
			boolean mPlaySoundOnce, int mDuration) {
		if (alertSoundVibration != null) {
			alertSoundVibration.stopSoundVibration();
			alertSoundVibration = null;
		}
		String mSubject = null;
		String mBody = null;
		// Without a current message, the sound manager gets null subject and body.
		if (usingMessage != null) {
			mSubject = usingMessage.MESSAGE_SUBJECT;
			mBody = usingMessage.MESSAGE_BODY;
		}

		alertSoundVibration = new SoundVibrationManager(this, mContext,
				mSubject, mBody, mType, mSound, mDeviceSettings, mVolume,
				mSilentMode, mTts, mVibration, mPlaySoundOnce, mDuration);
	}

	private synchronized void startAlertFlashLight(String mFlashLight,
			int mDuration, boolean isCall) {
		if (alertFlashLight != null) {
			alertFlashLight.stopFlashLight();
		}
		// The manager is created even for the off pattern. It only starts flashing in
		// onCheckFlashlightComplete, after the availability check reports success.
		alertFlashLight = new FlashLightManager(mContext, this,
				Utils.parseVibratePattern(mFlashLight), mDuration, isCall);

		// For the off pattern no check runs, and the part is marked finished directly.
		if (!mFlashLight.equals(FIREALERT2_TRIGGER_PATTERN_OFF)) {
			// check for flashlight (slow operation, so it should be called (and
			// finished) before starting thread to avoid lag)
			CheckFlashlightAvailable flashlightCheck = new CheckFlashlightAvailable(
					this, this);
			flashlightCheck.execute();
		} else {
			// no flashlight pattern set
			isAlertFlashLightFinished = true;
		}
	}

	private synchronized void startAlertActivity(String mTriggerName,
			int mTriggerColor, int mAlertScreen, boolean isAnswer, String mPositiveAnswer,
			String mNegativeAnswer) {
		AlertScreen.startActivity(mContext, usingMessage, mTriggerName, mTriggerColor, mAlertScreen,
				isAnswer, mPositiveAnswer,
				mNegativeAnswer);
	}

	public synchronized void stopAlertFromActivity() {
		LOG.info("- STOP received over bind -");
		stop();
	}

	private synchronized void stopAlertSoundVibration() {
		if (alertSoundVibration != null) {
			LOG.info(" -> SERVICE: SoundVibration");
			alertSoundVibration.stopSoundVibration();
			LOG.info(" -> SERVICE: SoundVibration stopped");
			alertSoundVibration = null;
		}
		// Clearing the flag means a replay must report completion again before handleReminder
		// acts.
		isAlertSoundVibrationFinished = false;
	}

	private synchronized void stopAlertFlashLight() {
		if (alertFlashLight != null) {
			LOG.info(" -> SERVICE: FlashLight");
			alertFlashLight.stopFlashLight();
			LOG.info(" -> SERVICE: FlashLight stopped");
			alertFlashLight = null;
		}
		isAlertFlashLightFinished = false;
	}

	private synchronized void stopAlertWakeLock() {
		if (alertWakeLock != null) {
			LOG.info(" -> SERVICE: WakeLock");
			alertWakeLock.stopWakeLock();
			LOG.info(" -> SERVICE: WakeLock stopped");
			alertWakeLock = null;
		}
		isAlertWakeLockFinished = false;
	}

	private synchronized void handleReminder() {
		// Runs after each finished callback, but acts only once all three parts are done and a
		// message alert is running.
		if (isAlertSoundVibrationFinished && isAlertFlashLightFinished
				&& isAlertWakeLockFinished && usingConfig != null
				&& usingConfig instanceof MessageConfigurationVO) {
			MessageConfigurationVO mConfig = (MessageConfigurationVO) usingConfig;

			// A repeat setting of 0 means no limit. E.g. with repeat 2, the first two completions
			// replay (counter 0, then 1), and the third finds 2 <= 2, resets the counter and
			// stops.
			int maxRepeat = (mConfig.TRIGGER_REMINDER_REPEATER == 0) ? Integer.MAX_VALUE
					: mConfig.TRIGGER_REMINDER_REPEATER;

			if (maxRepeat <= mRepeatCounter) {
				// reset reminder counter
				mRepeatCounter = 0;
				LOG.info(" -> SERVICE: Reminder reached it's max");
				stop();
			} else {
				// TRIGGER_REMINDER is the wait in seconds before a replay, e.g. 30 gives
				// mTimeUntilEnd = start + 30000 ms. A value of 0 stops the service instead.
				if (mConfig.TRIGGER_REMINDER != 0) {
					LOG.info(" -> SERVICE: start Reminder. {} time(s) left",
							mRepeatCounter);
					
					// Stopping the finished parts also resets their flags, so the next round
					// starts from false.
					stopAlertSoundVibration();
					stopAlertFlashLight();
					stopAlertWakeLock();
					
					mStartTime = System.currentTimeMillis();
					mTimeUntilEnd = mStartTime + mConfig.TRIGGER_REMINDER * 1000;
					
					mRepeatCounter++;
					mReminderHandler.post(mReminderTimer);
				} else {
					LOG.info(" -> SERVICE: no Reminder, service will be stopped");
					stop();
				}
			}
		}
	}

	/**
	 * With logging on, the last path segment of the insert URI becomes MESSAGE_ID. Otherwise the
	 * id stays as received.
	 */
	private synchronized void saveMessage(boolean log, MessageVO message) {
		if (log) {
			Uri uri = DataHelperMessage.insertMessage(this, message);
			message.MESSAGE_ID = Long.parseLong(uri.getLastPathSegment());
		}
	}

	private synchronized void saveCall(boolean log) {
		if (log) {
			Uri uri = DataHelperCall.insertCall(this, usingCall);
			usingCall.CALL_ID = Long.parseLong(uri.getLastPathSegment());
		}
	}

	private synchronized void updateCall() {
		// Marks the logged call as read and stores the current time as its pick-up time, using the
		// CALL_ID set by saveCall.
		DataHelperCall.updateCallReadStatus(this, usingCall.CALL_ID, true);
		DataHelperCall.updateCallPickUpTime(this, usingCall.CALL_ID,
				System.currentTimeMillis());
	}

	@SuppressLint("NewApi")
	private synchronized void createStatusBarNotification(Context mContext,
			String mTriggerName, String mSender, long mTimestamp, long mId,
			int mType, boolean log) {
		int icon;
		// type 0 = message, 1 = call
		switch (mType) {
		case 0:
			icon = R.drawable.ic_listview_message_ics;
			break;
		case 1:
			icon = R.drawable.ic_listview_call_ics;
			break;
		default:
			return;
		}

		String sender = ContactServices.getContactNameFromNumberWithNumber(
				getContentResolver(), mSender);

		CharSequence tickerText = getString(R.string.app_name) + "\n" + mTriggerName + "\n"
				+ sender;

		Intent notificationIntent = new Intent(mContext, MainActivity.class);
		notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);
		notificationIntent.putExtra(FIREALERT2_EXTRA_EVENT_TYPE, mType);
		// Passes -1 instead of the id when the event was not logged.
		notificationIntent.putExtra(FIREALERT2_EXTRA_EVENT_ID, log ? mId : -1L);

		// The request code and notification id are both the type, so a new message notification
		// replaces the previous message one, and the same holds for calls. FLAG_UPDATE_CURRENT
		// refreshes the extras of the shared PendingIntent.
		PendingIntent contentIntent = PendingIntent.getActivity(this, mType,
				notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		
		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		Notification notification = new NotificationCompat.Builder(mContext)
					.setContentIntent(contentIntent)
					.setAutoCancel(true)
					.setSmallIcon(icon)
					.setContentTitle(getString(R.string.app_name))
					.setContentText(sender + ": " + mTriggerName)
					.setTicker(tickerText).setWhen(mTimestamp).build();

		// This assignment overwrites the flags set by the builder, keeping only lights and
		// auto-cancel.
		notification.flags = Notification.FLAG_SHOW_LIGHTS
				| Notification.FLAG_AUTO_CANCEL;
		notificationManager.notify(mType, notification);
	}

	@Override
	public synchronized void onAlertWakeLockFinished(boolean isAlertWakeLockFinished) {
		this.isAlertWakeLockFinished = isAlertWakeLockFinished;
		handleReminder();
	}

	@Override
	public synchronized void onAlertFlashLightFinished(boolean isAlertFlashLightFinished) {
		this.isAlertFlashLightFinished = isAlertFlashLightFinished;
		handleReminder();
	}

	@Override
	public synchronized void onAlertSoundVibrationFinished(boolean isAlertSoundVibrationFinished) {
		this.isAlertSoundVibrationFinished = isAlertSoundVibrationFinished;
		handleReminder();
	}

	@Override
	public void onCheckFlashlightComplete(Boolean result) {
		// If no flashlight is available, or stop has already cleared the manager, the part is
		// marked finished instead of started.
		if (result) {
			if (alertFlashLight != null) {
				alertFlashLight.startFlashLight();
			} else {
				isAlertFlashLightFinished = true;
			}
		} else {
			isAlertFlashLightFinished = true;
		}
	}
}
