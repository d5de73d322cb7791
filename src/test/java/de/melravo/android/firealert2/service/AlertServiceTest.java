/*
 * Drives AlertService through Robolectric the way alert senders do, then checks what it leaves
 * behind: stored messages and calls, the alert screen activity, the media player, vibrator, wake
 * lock, camera torch, text-to-speech, notifications and RC_OUT broadcasts. Each test builds an
 * event and a trigger with the static helpers, changes a few fields and calls start. start reuses
 * one ServiceController, so a second start reaches the service that is already running. Timed
 * behaviour is checked by advancing the paused main looper with idle, whose clock the instrumented
 * app also reads.
 */
package de.melravo.android.firealert2.service;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.os.PowerManager;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.telephony.TelephonyManager;

import de.melravo.android.firealert2.MainActivity;
import de.melravo.android.firealert2.R;
import de.melravo.android.firealert2.alertscreens.AlertScreen;
import de.melravo.android.firealert2.db.utils.DataHelperCall;
import de.melravo.android.firealert2.db.utils.DataHelperMessage;
import de.melravo.android.firealert2.db.utils.DataHelperTranslation;
import de.melravo.android.firealert2.enums.MessageTyp;
import de.melravo.android.firealert2.model.CallConfigurationVO;
import de.melravo.android.firealert2.model.CallVO;
import de.melravo.android.firealert2.model.MessageConfigurationVO;
import de.melravo.android.firealert2.model.MessageVO;
import de.melravo.android.firealert2.model.TranslationVO;
import de.melravo.android.firealert2.utils.Utils;

import java.io.IOException;
import java.io.Serializable;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.util.DataSource;

/**
 * AlertService started as the senders start it (action intent made explicit, event_type,
 * "message", "trigger_configuration"). The app's timers read System.currentTimeMillis, so the app
 * package is instrumented to let Robolectric's clock drive them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "de.melravo.android.firealert2")
public class AlertServiceTest {
	/**
	 * Sound URI used by every trigger the helpers build; tests compare the player's source against
	 * it.
	 */
	static final String SOUND = "content://media/external/audio/media/7";
	final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Every MediaPlayer the shadow creates, in creation order, so the last one belongs to the
	 * newest alert.
	 */
	final List<MediaPlayer> players = new ArrayList<>();
	/**
	 * Null until the first start; after that, each start delivers a new start command to the same
	 * service instance.
	 */
	ServiceController<AlertService> service;

	@Before
	public void setUp() {
		ShadowMediaPlayer.setCreateListener((p, s) -> players.add(p));
		// Gives every data source a 3000 ms duration and no preparation delay, so any sound URI or
		// raw resource can be set on a player.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(3000, 0));
	}

	/**
	 * Baseline message trigger: logged, shown in the notification bar, sound at volume 80,
	 * vibration "100,200", and sound and vibration lasting 10 seconds (the reminder test sees the
	 * sound stop by 10 s).
	 */
	static MessageConfigurationVO trigger(String name, int priority) {
		MessageConfigurationVO c = new MessageConfigurationVO();
		c.TRIGGER_NAME = name;
		c.TRIGGER_PRIORITY = priority;
		c.TRIGGER_LOG = true;
		c.TRIGGER_NOTIFICATION_BAR = true;
		c.TRIGGER_SOUND = SOUND;
		c.TRIGGER_VOLUME = 80;
		c.TRIGGER_VIBRATION = "100,200";
		c.TRIGGER_FLASHLIGHT = "0,0";
		c.TRIGGER_DURATION_SOUND_VIBRATION = 10;
		return c;
	}

	/**
	 * SMS event; sent time and event time are the same fixed epoch milliseconds, so
	 * time-correction results can be worked out exactly.
	 */
	static MessageVO message(String sender, String body) {
		MessageVO m = new MessageVO();
		m.MESSAGE_SENDER = sender;
		m.MESSAGE_BODY = body;
		m.MESSAGE_TYPE = MessageTyp.SMS;
		m.EVENT_TIMESTAMP = m.MESSAGE_SENT_TIME = 1700000000000L;
		return m;
	}

	/**
	 * Call trigger with no priority set and no vibration or flashlight pattern.
	 */
	static CallConfigurationVO callTrigger() {
		CallConfigurationVO c = new CallConfigurationVO();
		c.TRIGGER_NAME = "Call";
		c.TRIGGER_LOG = true;
		c.TRIGGER_NOTIFICATION_BAR = true;
		c.TRIGGER_SOUND = SOUND;
		c.TRIGGER_VIBRATION = "0,0";
		c.TRIGGER_FLASHLIGHT = "0,0";
		return c;
	}

	static CallVO call(String sender) {
		CallVO c = new CallVO();
		c.CALL_SENDER = sender;
		c.EVENT_TIMESTAMP = 1700000000000L;
		return c;
	}

	/** Starts (or starts again) the service with the intent a sender builds. */
	AlertService start(int type, Serializable event, Serializable trigger) {
		// Turns the action intent into an explicit one, as the senders do, then adds the three
		// extras the service reads.
		Intent intent = Utils.createExplicitFromImplicitIntent(app,
				new Intent("de.melravo.android.firealert2.service.AlertService").putExtra("event_type", type)
						.putExtra("message", event).putExtra("trigger_configuration", trigger));
		if (service == null)
			service = Robolectric.buildService(AlertService.class, intent).create();
		// Start flags 0 and start id 1 on every call, including restarts.
		service.withIntent(intent).startCommand(0, 1);
		return service.get();
	}

	/**
	 * Advances the main looper's clock by millis and runs the tasks that fall due; idle(0) runs
	 * only tasks that are already due.
	 */
	void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/**
	 * Throws IndexOutOfBoundsException if no player has been created yet.
	 */
	MediaPlayer player() {
		return players.get(players.size() - 1);
	}

	/**
	 * Takes the next started activity off the shadow's queue. Each call consumes one, so null
	 * means no further activity has started since the last call.
	 */
	MessageVO startedAlertScreen() {
		Intent next = shadowOf(app).getNextStartedActivity();
		if (next == null)
			return null;
		assertEquals(AlertScreen.class.getName(), next.getComponent().getClassName());
		return (MessageVO) next.getSerializableExtra("message");
	}

	/**
	 * Returns the intent held by the content PendingIntent of notification id; the tests use 0 for
	 * message alerts and 1 for call alerts.
	 */
	Intent notificationIntent(int id) {
		Notification n = shadowOf((NotificationManager) app.getSystemService(NotificationManager.class)).getNotification(id);
		return shadowOf(n.contentIntent).getSavedIntent();
	}

	void setPreference(String key, boolean value) {
		// commit writes synchronously, so the service sees the value on its next start.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(key, value).commit();
	}

	void sendPhoneState(String state) {
		// idle(0) delivers the broadcast to receivers on the main looper before the caller
		// asserts.
		app.sendBroadcast(new Intent("android.intent.action.PHONE_STATE").putExtra(TelephonyManager.EXTRA_STATE, state));
		idle(0);
	}

	@Test
	public void storesTheEventWhenTheTriggerLogs() {
		MessageVO sms = message("112", "FW B3");
		MessageConfigurationVO fire = trigger("Fire", 1);
		// TRIGGER_TIME_CORRECTION is in minutes: -60 gives 1700000000000 - 60 * 60000 =
		// 1699996400000 as the stored sent time.
		fire.TRIGGER_TIME_CORRECTION = -60;
		start(1, sms, fire);
		List<MessageVO> stored = DataHelperMessage.getMessageList(app);
		assertEquals(1, stored.size());
		assertEquals(sms.MESSAGE_ID, stored.get(0).MESSAGE_ID);
		assertEquals("FW B3", stored.get(0).MESSAGE_BODY);
		assertEquals(1700000000000L - 3600000, stored.get(0).MESSAGE_SENT_TIME);

		// Event type 3 is a call; with a logging trigger it goes to the call table.
		start(3, call("0151"), callTrigger());
		assertEquals("0151", DataHelperCall.getCallList(app).get(0).CALL_SENDER);
	}

	@Test
	public void noStoreWithoutLogOrForTestsAndTheNotificationThenOpensNoEvent() {
		MessageConfigurationVO noLog = trigger("Quiet", 1);
		noLog.TRIGGER_LOG = false;
		// Type 2 with TRIGGER_LOG off: nothing is stored, so the notification carries event_id -1.
		start(2, message("112", "not logged"), noLog);
		assertEquals(-1L, notificationIntent(0).getLongExtra("event_id", 0));
		// Types 4 and 5 are test messages and test calls; even logging triggers store nothing for
		// them.
		start(4, Utils.generateTestMessage(app), trigger("Test", 1));
		start(5, Utils.generateTestMessage(app), callTrigger());
		assertTrue(DataHelperMessage.getMessageList(app).isEmpty());
		assertTrue(DataHelperCall.getCallList(app).isEmpty());
	}

	@Test
	public void showsTheAlertScreenWithTheTriggersScreenValue() {
		MessageConfigurationVO fire = trigger("Fire", 1);
		fire.TRIGGER_ALERT_SCREEN = 3;
		start(1, message("112", "FW B3"), fire);
		Intent screen = shadowOf(app).getNextStartedActivity();
		assertEquals(AlertScreen.class.getName(), screen.getComponent().getClassName());
		assertEquals(3, screen.getIntExtra("trigger_alert_screen", -1));
		// The alert screen is started animated.
		assertTrue(screen.getBooleanExtra("alert_screen_animated", false));
		assertEquals("Fire", screen.getStringExtra("trigger_name"));
		assertEquals("FW B3", ((MessageVO) screen.getSerializableExtra("message")).MESSAGE_BODY);
	}

	@Test
	public void playsTheTriggersSoundOrTheBundledBeep() {
		start(1, message("112", "FW B3"), trigger("Fire", 1));
		assertEquals(Uri.parse(SOUND), shadowOf(player()).getSourceUri());
		assertTrue(player().isPlaying());
		assertTrue(player().isLooping());

		String broken = "content://media/external/audio/media/404";
		// Setting this URI as a data source now throws IOException, so the service has to fall
		// back. Preference value "1" selects the bundled short beep, and idle(3000) gives the
		// fallback time to run.
		ShadowMediaPlayer.addException(DataSource.toDataSource(app, Uri.parse(broken)), new IOException());
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("preference_default_sound_key", "1").commit();
		MessageConfigurationVO other = trigger("Other", 1);
		other.TRIGGER_SOUND = broken;
		start(1, message("112", "again"), other);
		idle(3000);
		assertEquals(R.raw.firealert_beep_short, shadowOf(player()).getSourceResId());
		assertTrue(player().isPlaying());
	}

	@Test
	public void staysSilentInMuteModeOrDuringACallButStillVibrates() {
		// Volume mode "1" keeps the player silent but still vibrates.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("preference_volume_mode_key", "1").commit();
		start(1, message("112", "FW B3"), trigger("Fire", 1));
		assertFalse(player().isPlaying());
		assertTrue(shadowOf(app.getSystemService(Vibrator.class)).isVibrating());

		// With volume mode "3" and the phone off hook, the second alert is still silent after 3 s.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("preference_volume_mode_key", "3").commit();
		shadowOf(app.getSystemService(TelephonyManager.class)).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
		start(1, message("112", "again"), trigger("Fire", 1));
		idle(3000);
		assertFalse(player().isPlaying());
	}

	@Test
	public void vibratesWithTheTriggersPattern() {
		start(1, message("112", "FW B3"), trigger("Fire", 1));
		Vibrator vibrator = app.getSystemService(Vibrator.class);
		assertTrue(shadowOf(vibrator).isVibrating());
		assertArrayEquals(new long[] { 100, 200 }, shadowOf(vibrator).getPattern());
		// Repeat index 0 means the pattern loops from its start until the alert ends.
		assertEquals(0, shadowOf(vibrator).getRepeat());
	}

	@Test
	public void wakesTheScreenForItsDuration() {
		MessageConfigurationVO fire = trigger("Fire", 1);
		fire.TRIGGER_SCREEN_ON = true;
		// Screen duration is in seconds: the lock is still held at 29 s and released by 31 s.
		fire.TRIGGER_DURATION_SCREEN = 30;
		start(1, message("112", "FW B3"), fire);
		PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
		assertTrue(lock.isHeld());
		idle(29000);
		assertTrue(lock.isHeld());
		idle(2000);
		assertFalse(lock.isHeld());
	}

	@Test
	public void blinksTheFlashlight() {
		// Runs the service's AsyncTasks at once on the posting thread, so each idle step shows the
		// torch state directly.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		Camera.Parameters torch = Camera.open().getParameters();
		shadowOf(torch).setSupportedFlashModes(Camera.Parameters.FLASH_MODE_TORCH, Camera.Parameters.FLASH_MODE_OFF);
		MessageConfigurationVO fire = trigger("Fire", 1);
		// "200,800" means torch on 200 ms, then off 800 ms: on at 0, off at 200, on again at 1000.
		fire.TRIGGER_FLASHLIGHT = "200,800";
		start(1, message("112", "FW B3"), fire);
		idle(0);
		assertEquals(Camera.Parameters.FLASH_MODE_TORCH, torch.getFlashMode());
		idle(200);
		assertEquals(Camera.Parameters.FLASH_MODE_OFF, torch.getFlashMode());
		idle(800);
		assertEquals(Camera.Parameters.FLASH_MODE_TORCH, torch.getFlashMode());
	}

	@Test
	public void speaksSubjectAndBodyWithTheTranslations() throws Exception {
		TranslationVO fw = new TranslationVO();
		fw.SHORT = "FW";
		fw.LONG = "Feuerwehr";
		// The same VO is inserted twice with new values; the test expects two rules, FW to
		// Feuerwehr and HLF to HLF 20.
		DataHelperTranslation.insertTranslation(app, fw);
		fw.SHORT = "HLF";
		fw.LONG = "HLF 20";
		DataHelperTranslation.insertTranslation(app, fw);
		MessageConfigurationVO fire = trigger("Fire", 1);
		fire.TRIGGER_TTS = true;
		MessageVO sms = message("112", "FW B3 at school HLF");
		sms.MESSAGE_SUBJECT = "Alarm";
		start(1, sms, fire);
		idle(5000);
		// While speech is pending the alarm sound is not playing; it resumes only after the engine
		// shuts down.
		assertFalse(player().isPlaying());
		TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
		// The test calls onInit itself; without this call nothing is spoken.
		shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
		for (int i = 0; i < 500 && shadowOf(tts).getLastSpokenText() == null; i++)
			Thread.sleep(10); // the service speaks from its own thread
		// Spoken text is the subject, "! ", then the body with each SHORT replaced by its LONG:
		// "FW B3 at school HLF" becomes "Feuerwehr B3 at school HLF 20". The polling above waits
		// at most 500 * 10 ms = 5 s.
		assertEquals("Alarm! Feuerwehr B3 at school HLF 20", shadowOf(tts).getLastSpokenText());
		for (int i = 0; i < 500 && !shadowOf(tts).isShutdown(); i++) {
			Thread.sleep(10); // the end of the utterance is posted from that thread
			idle(0);
		}
		assertTrue(shadowOf(tts).isShutdown());
		assertTrue(player().isPlaying());
	}

	@Test
	public void aSpeechErrorEndsTheSpeechToo() throws Exception {
		MessageConfigurationVO fire = trigger("Fire", 1);
		fire.TRIGGER_TTS = true;
		start(1, message("112", "FW B3"), fire);
		idle(5000);
		TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
		shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
		UtteranceProgressListener listener = shadowOf(tts).getUtteranceProgressListener();
		tts.setOnUtteranceProgressListener(null); // the engine reports no end, only the error below
		for (int i = 0; i < 500 && shadowOf(tts).getLastSpokenText() == null; i++)
			Thread.sleep(10);
		// Only the error callback reaches the service; it must shut the engine down and resume the
		// sound just as a normal end does.
		listener.onError("TTS DONE");
		idle(0);
		assertTrue(shadowOf(tts).isShutdown());
		assertTrue(player().isPlaying());
	}

	@Test
	public void postsTheNotificationThatOpensTheEvent() {
		MessageVO sms = message("112", "FW B3");
		start(1, sms, trigger("Fire", 1));
		Notification n = shadowOf((NotificationManager) app.getSystemService(NotificationManager.class)).getNotification(0);
		// Notification text is "sender: trigger name". The intent opens MainActivity with
		// event_type 0 for messages and the stored id.
		assertEquals("112: Fire", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		Intent open = notificationIntent(0);
		assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(0, open.getIntExtra("event_type", -1));
		assertEquals(sms.MESSAGE_ID, open.getLongExtra("event_id", 0));
	}

	@Test
	public void messageAndCallNotificationsKeepTheirOwnEvents() {
		MessageVO sms = message("112", "FW B3");
		start(1, sms, trigger("Fire", 1));
		CallVO phone = call("0151");
		start(3, phone, callTrigger());
		// A later call notification (id 1, event_type 1) must not overwrite the message's
		// notification (id 0).
		assertEquals(0, notificationIntent(0).getIntExtra("event_type", -1));
		assertEquals(sms.MESSAGE_ID, notificationIntent(0).getLongExtra("event_id", 0));
		assertEquals(1, notificationIntent(1).getIntExtra("event_type", -1));
		assertEquals(phone.CALL_ID, notificationIntent(1).getLongExtra("event_id", 0));
	}

	@Test
	public void remindsAfterTheReminderTimeAsOftenAsTheRepeaterSays() {
		MessageConfigurationVO fire = trigger("Fire", 1);
		fire.TRIGGER_REMINDER = 30;
		fire.TRIGGER_REMINDER_REPEATER = 2;
		AlertService alert = start(1, message("112", "FW B3"), fire);
		assertNotNull(startedAlertScreen());
		idle(10000);
		assertFalse(player().isPlaying());
		idle(29000);
		assertNull(startedAlertScreen());
		idle(1000);
		assertNotNull(startedAlertScreen());
		assertTrue(player().isPlaying());
		idle(40000);
		assertNotNull(startedAlertScreen());
		assertFalse(shadowOf(alert).isStoppedBySelf());
		idle(10000);
		assertTrue(shadowOf(alert).isStoppedBySelf());
		idle(60000);
		assertNull(startedAlertScreen());
	}

	@Test
	public void broadcastsRcOutWhenTheSettingIsOn() {
		start(1, message("112", "silent"), trigger("Fire", 1));
		// The preference is off by default, so no RC_OUT is sent. When it is on, rc_event is 0 for
		// a message and 1 for a call.
		assertNull(rcOut());
		setPreference("preference_out_in_key", true);
		start(1, message("112", "FW B3"), trigger("Fire", 1));
		assertEquals("FW B3", rcOut().getStringExtra("rc_text"));
		assertEquals(0, rcOut().getIntExtra("rc_event", -1));
		start(3, call("0151"), callTrigger());
		assertEquals("0151", rcOut().getStringExtra("rc_sender"));
		assertEquals(1, rcOut().getIntExtra("rc_event", -1));
	}

	Intent rcOut() {
		// Keeps the last RC_OUT broadcast seen, or null if none was sent.
		Intent last = null;
		for (Intent i : shadowOf(app).getBroadcastIntents())
			if ("de.melravo.android.firealert2.RC_OUT".equals(i.getAction()))
				last = i;
		return last;
	}

	@Test
	public void aMessageOfEqualOrHigherPriorityTakesOver() {
		start(1, message("112", "first"), trigger("Fire", 2));
		assertEquals("first", startedAlertScreen().MESSAGE_BODY);
		start(1, message("112", "second"), trigger("Flood", 2));
		idle(2000);
		assertEquals("second", startedAlertScreen().MESSAGE_BODY);
		start(1, message("112", "third"), trigger("Storm", 1));
		idle(2000);
		assertEquals("third", startedAlertScreen().MESSAGE_BODY);
		assertTrue(player().isPlaying());
	}

	@Test
	public void aMessageDuringACallAlertLeavesTheCallAlerting() {
		// A running call alert is not replaced: no message screen appears, but the message still
		// gets notification 0 and the call's sound keeps playing.
		start(3, call("0151"), callTrigger());
		MessageVO sms = message("112", "FW B3");
		start(1, sms, trigger("Fire", 1));
		idle(3000);
		assertNull(startedAlertScreen());
		assertEquals(sms.MESSAGE_ID, notificationIntent(0).getLongExtra("event_id", 0));
		assertTrue(player().isPlaying());
	}

	@Test
	public void aLowerPriorityMessageKeepsTheAlertButGetsItsOwnNotificationAndRcOut() {
		setPreference("preference_out_in_key", true);
		start(1, message("112", "first"), trigger("Fire", 1));
		startedAlertScreen();
		MessageVO low = message("0800", "later");
		// Priority 5 ranks below the running priority 1. The alert and screen stay, but
		// notification 0 and RC_OUT now describe the newer message.
		start(1, low, trigger("Info", 5));
		idle(3000);
		assertNull(startedAlertScreen());
		Intent open = notificationIntent(0);
		assertEquals(low.MESSAGE_ID, open.getLongExtra("event_id", 0));
		Notification n = shadowOf((NotificationManager) app.getSystemService(NotificationManager.class)).getNotification(0);
		assertEquals("0800: Info", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals("0800", rcOut().getStringExtra("rc_sender"));
		assertEquals("later", rcOut().getStringExtra("rc_text"));
	}

	@Test
	public void stopEndsItAll() {
		MessageConfigurationVO fire = trigger("Fire", 1);
		fire.TRIGGER_SCREEN_ON = true;
		fire.TRIGGER_REMINDER = 30;
		AlertService alert = start(1, message("112", "FW B3"), fire);
		startedAlertScreen();
		MediaPlayer sound = player();
		// The STOP broadcast stops the service, releases the player, stops vibration, releases the
		// wake lock and cancels the pending reminder.
		app.sendBroadcast(new Intent("de.melravo.android.firealert2.service.STOP"));
		idle(0);
		assertTrue(shadowOf(alert).isStoppedBySelf());
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(sound).getState());
		assertFalse(shadowOf(app.getSystemService(Vibrator.class)).isVibrating());
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
		idle(120000);
		assertNull(startedAlertScreen());
	}

	@Test
	public void aCallGoingOffHookRecordsThePickUpTime() {
		CallVO phone = call("0151");
		AlertService alert = start(3, phone, callTrigger());
		assertTrue(player().isPlaying());
		// Going off hook stores a pickup time, marks the call read and stops the service.
		sendPhoneState(TelephonyManager.EXTRA_STATE_OFFHOOK);
		CallVO stored = DataHelperCall.getCall(app, phone.CALL_ID);
		assertTrue(stored.CALL_PICKUP_TIME > 0);
		assertTrue(stored.CALL_READ);
		assertTrue(shadowOf(alert).isStoppedBySelf());

		CallVO missed = call("0152");
		start(3, missed, callTrigger());
		// Going idle without pickup leaves CALL_PICKUP_TIME at 0 and silences the call alert.
		sendPhoneState(TelephonyManager.EXTRA_STATE_IDLE);
		assertEquals(0, DataHelperCall.getCall(app, missed.CALL_ID).CALL_PICKUP_TIME);
		assertFalse(player().isPlaying());
	}
}
