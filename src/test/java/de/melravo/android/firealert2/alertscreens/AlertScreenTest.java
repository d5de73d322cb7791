/*
 * Runs the alert screen end to end under Robolectric. Each test first calls open, which starts
 * AlertService with an SMS and a trigger configuration, binds the screen to that same service
 * instance, and builds the activity the service launched. The tests then work the confirm
 * controls, recreate the activity, deliver a new intent or press back. They check the results
 * through the service's stopped-by-self flag, the confirm time stored for the logged message, and
 * the broadcasts the app sent. open has to run before confirmTime and the assertions, since it
 * sets both service and sms.
 */
package de.melravo.android.firealert2.alertscreens;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import de.melravo.android.firealert2.R;
import de.melravo.android.firealert2.db.utils.DataHelperMessage;
import de.melravo.android.firealert2.enums.MessageTyp;
import de.melravo.android.firealert2.model.MessageConfigurationVO;
import de.melravo.android.firealert2.model.MessageVO;
import de.melravo.android.firealert2.service.AlertService;
import de.melravo.android.firealert2.utils.Utils;
import de.melravo.android.firealert2.widgets.SlideSwitch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The alert screen as AlertService opens it for a logged SMS, bound to that running service.
 */
@RunWith(RobolectricTestRunner.class)
public class AlertScreenTest {
	final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Service from the latest open; its shadow reports whether a confirm made it stop itself.
	 */
	ServiceController<AlertService> service;
	/**
	 * Message handed to the service by the latest open; confirmTime reads the stored row by its
	 * MESSAGE_ID.
	 */
	MessageVO sms;

	/**
	 * Builds a fresh service and screen on every call, so a test may open twice and get two
	 * independent screens; the argument becomes the trigger's TRIGGER_ALERT_SCREEN.
	 */
	ActivityController<AlertScreen> open(int alertScreen) {
		// Gives every media source a 3000 ms duration and no preparation delay, so the shadow
		// player can handle the trigger's sound.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(3000, 0));
		MessageConfigurationVO fire = new MessageConfigurationVO();
		fire.TRIGGER_NAME = "Fire";
		// Logging is on so the service stores the message and confirmTime has a row to read.
		fire.TRIGGER_LOG = true;
		fire.TRIGGER_ALERT_SCREEN = alertScreen;
		fire.TRIGGER_SOUND = "content://media/external/audio/media/7";
		fire.TRIGGER_VIBRATION = fire.TRIGGER_FLASHLIGHT = "0,0";
		sms = new MessageVO();
		sms.MESSAGE_SENDER = "112";
		sms.MESSAGE_BODY = "FW B3";
		sms.MESSAGE_TYPE = MessageTyp.SMS;
		// The helper turns the action-only intent into one that names the service component, which
		// the service controller needs.
		Intent start = Utils.createExplicitFromImplicitIntent(app, new Intent("de.melravo.android.firealert2.service.AlertService")
				.putExtra("event_type", 1).putExtra("message", sms).putExtra("trigger_configuration", fire));
		// Starts the command with flags 0 and start id 1, so the service handles the alert before
		// the screen exists.
		service = Robolectric.buildService(AlertService.class, start).create().startCommand(0, 1);
		// Routes the screen's bindService to this service's binder; without it the screen could
		// not reach the running service.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AlertService.class), service.get().onBind(start));
		// The screen is built from the intent the service started, so it sees the same extras the
		// real launch passes.
		ActivityController<AlertScreen> screen = Robolectric.buildActivity(AlertScreen.class, shadowOf(app).getNextStartedActivity()).setup();
		// Runs posted main-thread work, such as service connection callbacks, before the test
		// inspects the screen.
		shadowOf(Looper.getMainLooper()).idle();
		return screen;
	}

	/** Drags the thumb from the switch's left end to the right end, as a finger does. */
	static void slideOn(SlideSwitch slider) {
		// Width minus the right compound padding plus the switch padding is the track's left edge,
		// and 2 px more lands inside it; e.g. width 300, padding 120, gap 20 gives 202.
		int from = slider.getWidth() - slider.getCompoundPaddingRight() + slider.getSwitchPadding() + 2;
		int to = slider.getWidth(), y = slider.getHeight() / 2;
		long t = SystemClock.uptimeMillis();
		slider.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, y, 0));
		// The midway move splits the drag into steps, as a real finger would, before the final
		// move and the release at the right end.
		slider.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_MOVE, (from + to) / 2, y, 0));
		slider.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_MOVE, to, y, 0));
		slider.dispatchTouchEvent(MotionEvent.obtain(t, t + 90, MotionEvent.ACTION_UP, to, y, 0));
	}

	/**
	 * Returns 0 while the alert is unconfirmed, as backDoesNothing expects.
	 */
	long confirmTime() {
		return DataHelperMessage.getMessage(app, sms.MESSAGE_ID).MESSAGE_CONFIRM_TIME;
	}

	boolean stopSent() {
		for (Intent i : shadowOf(app).getBroadcastIntents())
			if ("de.melravo.android.firealert2.service.STOP".equals(i.getAction()))
				return true;
		return false;
	}

	@Test
	public void showsTheDialogOrFullScreenLayoutPerTheTriggersValue() {
		AlertScreen dialog = open(0).get();
		assertEquals("Fire", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
		assertEquals("112", ((TextView) dialog.findViewById(R.id.sender)).getText().toString());
		// In the dialog layout the border view is not a direct child of the content frame; in the
		// full-screen layout it is.
		assertNotEquals(android.R.id.content, ((View) dialog.findViewById(R.id.border).getParent()).getId());

		AlertScreen full = open(2).get();
		assertEquals(android.R.id.content, ((View) full.findViewById(R.id.border).getParent()).getId());
	}

	@Test
	public void slideStopsTheAlertAndRecordsTheConfirmTimeThenCloses() {
		AlertScreen screen = open(0).get();
		SlideSwitch slider = screen.findViewById(R.id.button_confirm_close);
		assertEquals(View.VISIBLE, slider.getVisibility());
		assertEquals(View.GONE, screen.findViewById(R.id.button_confirm_close_classic).getVisibility());

		// The first confirm records the time, stops the service and relabels the switch to Close,
		// but leaves the screen open.
		slideOn(slider);
		assertTrue(slider.isChecked());
		assertTrue(confirmTime() > 0);
		assertTrue(shadowOf(service.get()).isStoppedBySelf());
		assertEquals(app.getString(R.string.buttonClose), slider.getText().toString());
		assertFalse(screen.isFinishing());

		slider.performClick(); // tapped back off: nothing to do
		assertFalse(screen.isFinishing());
		// The second check closes the screen and broadcasts STOP.
		slider.performClick();
		assertTrue(screen.isFinishing());
		assertTrue(stopSent());
	}

	@Test
	public void restoringTheSwitchFromCodeDoesNotCloseTheScreen() {
		ActivityController<AlertScreen> controller = open(0);
		slideOn(controller.get().findViewById(R.id.button_confirm_close));
		controller.recreate(); // restores the checked "Close" switch through setChecked
		SlideSwitch restored = controller.get().findViewById(R.id.button_confirm_close);
		assertTrue(restored.isChecked());
		assertEquals(app.getString(R.string.buttonClose), restored.getText().toString());
		// Toggling from code must not behave like a user slide, so the screen stays open.
		restored.setChecked(false);
		restored.setChecked(true);
		assertFalse(controller.get().isFinishing());
	}

	@Test
	public void classicButtonInItsColourStopsThenCloses() {
		// With colour value "1" the classic button uses the red drawable, as the assertion below
		// shows.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("preference_classic_confirm_button_key", true)
				.putString("preference_alert_screen_confirm_button_color_key", "1").commit();
		AlertScreen screen = open(0).get();
		Button stop = screen.findViewById(R.id.button_confirm_close_classic);
		assertEquals(View.VISIBLE, stop.getVisibility());
		assertEquals(View.GONE, screen.findViewById(R.id.button_confirm_close).getVisibility());
		assertEquals(R.drawable.custom_button_red, shadowOf(stop.getBackground()).getCreatedFromResId());

		stop.performClick();
		assertTrue(confirmTime() > 0);
		assertTrue(shadowOf(service.get()).isStoppedBySelf());
		assertEquals(app.getString(R.string.buttonClose), stop.getText().toString());
		assertFalse(screen.isFinishing());
		stop.performClick();
		assertTrue(screen.isFinishing());
	}

	@Test
	public void theCounterKeepsRunningWhenANewAlertArrives() {
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("preference_counter_key", true).commit();
		ActivityController<AlertScreen> controller = open(0);
		// Sets the event 65 s in the past, so the counter reads 01:05 give or take, and any value
		// from 60 to 69 s passes the "01:0" prefix check.
		sms.EVENT_TIMESTAMP = System.currentTimeMillis() - 65000;
		// Re-delivers the screen's own intent with the back-dated message; the counter must take
		// the new timestamp and keep counting.
		controller.newIntent(new Intent(controller.get().getIntent()).putExtra("message", sms));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(((TextView) controller.get().findViewById(R.id.time_since_alert)).getText().toString().startsWith("01:0"));
	}

	@Test
	public void backDoesNothing() {
		AlertScreen screen = open(2).get();
		// Sends a full back press, down then up, to the full-screen layout.
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(screen.isFinishing());
		assertEquals(0, confirmTime());
	}
}
