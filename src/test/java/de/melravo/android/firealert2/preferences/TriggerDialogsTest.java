/*
 * Robolectric tests that drive the two trigger dialogs (message and call), the time picker and the
 * weekday picker as real activities: they type into fields, click buttons or wheels, and check the
 * Serializable result that the finished activity returns. Helpers open an activity, type text,
 * press a button and unwrap its result. pick() chains a trigger dialog to the time picker it
 * starts and feeds the picker's answer back through the shadow activity, as Android would. The
 * Contacts provider stands in for the contacts look-up. Several helpers (ctx, click, dialog, idle)
 * come from TriggerSettingsTest, so both classes share one way of settling the main looper and
 * tapping list rows.
 */
package de.melravo.android.firealert2.preferences;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.provider.Settings;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import de.melravo.android.firealert2.R;
import de.melravo.android.firealert2.model.CallConfigurationVO;
import de.melravo.android.firealert2.model.MessageConfigurationVO;
import de.melravo.android.firealert2.model.MessageVO;
import de.melravo.android.firealert2.service.AlertService;
import de.melravo.android.firealert2.widgets.wheel.WheelView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

@RunWith(RobolectricTestRunner.class)
public class TriggerDialogsTest {

	/**
	 * These extra keys are taken from the activities' own constants, so the tests follow any
	 * renaming. KEY is the extra under which a dialog both receives a trigger for editing and
	 * returns the edited one.
	 */
	private static final String TYPE = ConfigDialogTimePicker.EXTRA_TIME_PICKER_TYPE;
	private static final String VALUE = ConfigDialogTimePicker.EXTRA_TIME_PICKER_VALUE;
	private static final String KEY = "trigger_configuration";
	private static final String DAYS = ConfigDialogWeekDaysPicker.EXTRA_WEEKDAYS_PICKER_VALUE;

	/**
	 * setup() runs create, start, resume and visible, so layouts and listeners exist before the
	 * test touches any view.
	 */
	static <T extends Activity> T open(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/**
	 * The dialogs show whether the form is valid only through the enabled state of their save
	 * button.
	 */
	static boolean saveOn(Activity a) {
		return a.findViewById(R.id.button_save).isEnabled();
	}

	/** Clicks the button and returns the Serializable result under the given key. */
	static Serializable press(Activity a, int button, String key) {
		a.findViewById(button).performClick();
		ShadowActivity s = shadowOf(a);
		// Checking finish and RESULT_OK first makes an invalid or cancelled form fail here with an
		// assertion, instead of failing later on a missing extra.
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_OK, s.getResultCode());
		return s.getResultIntent().getSerializableExtra(key);
	}

	static WheelView wheel(Activity a, int id) {
		return a.findViewById(id);
	}

	static String shown(Activity a, int id) {
		WheelView w = wheel(a, id);
		// getCurrentItem is an index into the wheel's labels, so this returns the text the user
		// sees, such as "02", and not the numeric value.
		return w.getDisplayedValues()[w.getCurrentItem()];
	}

	/**
	 * The type selects the picker mode used in the tests below. Type 1 is minutes and seconds with
	 * the value in seconds, type 2 is a time of day in minutes after midnight, and type 3 is a
	 * signed correction in minutes.
	 */
	static ConfigDialogTimePicker timePicker(int type, int value) {
		return open(ConfigDialogTimePicker.class, new Intent().putExtra(TYPE, type).putExtra(VALUE, value));
	}

	/**
	 * The picker returns its value as an int extra under the same VALUE key it was opened with.
	 */
	static int ok(Activity picker) {
		return (Integer) press(picker, R.id.button_ok, VALUE);
	}

	/**
	 * A fully filled stored call trigger lets the editing tests check that every field survives
	 * the dialog, not just the fields the user typed into.
	 */
	static CallConfigurationVO call(int id) {
		CallConfigurationVO c = new CallConfigurationVO();
		c.TRIGGER_ID = id;
		c.TRIGGER_NAME = "Old";
		c.TRIGGER_SENDER = "0815";
		c.TRIGGER_STATUS = true;
		c.TRIGGER_COLOR_RED = 200;
		c.TRIGGER_SOUND = "";
		c.TRIGGER_VIBRATION = "500,500";
		c.TRIGGER_FLASHLIGHT = "0,0";
		c.TRIGGER_SCHEDULER_FROM = 480;
		c.TRIGGER_SCHEDULER_WEEKDAYS = "false;true;true;true;true;true;false";
		return c;
	}

	/**
	 * Saving needs a non-blank name plus either a non-blank sender or keywords that hold more than
	 * separators, which is why " ; " still counts as empty. Values are trimmed and empty keyword
	 * entries dropped: "fire;; alarm " is saved as "fire; alarm". A new trigger gets id -1,
	 * priority 3 and all seven weekdays.
	 */
	@Test
	public void smsMmsDialogSavesOnlyWithNameAndSenderOrKeywords() {
		TriggerConfigDialogSmsMms d = open(TriggerConfigDialogSmsMms.class, new Intent());
		assertFalse(saveOn(d));
		type(d, R.id.trigger_name, "Fire");
		assertFalse(saveOn(d));
		type(d, R.id.trigger_subject_body_incl, " ; ");
		assertFalse(saveOn(d));
		type(d, R.id.trigger_subject_body_incl, "fire;; alarm ");
		assertTrue(saveOn(d));
		// Clearing the keywords while typing a sender keeps save enabled, so either field alone is
		// enough.
		type(d, R.id.trigger_subject_body_incl, "");
		type(d, R.id.trigger_sender, " 112 ");
		assertTrue(saveOn(d));
		// A blank name turns save off even though a sender is set.
		type(d, R.id.trigger_name, "  ");
		assertFalse(saveOn(d));
		type(d, R.id.trigger_name, "Fire");
		type(d, R.id.trigger_subject_body_incl, "fire;; alarm ");

		// The sender " 112 " typed earlier is still in place, so the result carries both the
		// trimmed sender and the re-entered keywords.
		MessageConfigurationVO r = (MessageConfigurationVO) press(d, R.id.button_save, KEY);
		assertEquals(-1, r.TRIGGER_ID);
		assertEquals("Fire", r.TRIGGER_NAME);
		assertEquals("112", r.TRIGGER_SENDER);
		assertEquals("fire; alarm", r.TRIGGER_SUBJECT_BODY_INCL);
		assertEquals(3, r.TRIGGER_PRIORITY);
		assertEquals("true;true;true;true;true;true;true", r.TRIGGER_SCHEDULER_WEEKDAYS);
	}

	@Test
	public void callDialogSavesOnlyWithNameAndSender() {
		TriggerConfigDialogCall d = open(TriggerConfigDialogCall.class, new Intent());
		assertFalse(saveOn(d));
		type(d, R.id.trigger_name, "Station");
		assertFalse(saveOn(d));
		type(d, R.id.trigger_sender, "0815");
		assertTrue(saveOn(d));
		type(d, R.id.trigger_name, "");
		assertFalse(saveOn(d));

		// Editing: the stored trigger comes back with its id and values and the new name.
		d = open(TriggerConfigDialogCall.class, new Intent().putExtra(KEY, call(7)));
		// A loaded trigger already has a name and a sender, so save is enabled as soon as the
		// dialog opens.
		assertTrue(saveOn(d));
		type(d, R.id.trigger_name, "New");
		CallConfigurationVO r = (CallConfigurationVO) press(d, R.id.button_save, KEY);
		assertEquals(7, r.TRIGGER_ID);
		assertEquals("New", r.TRIGGER_NAME);
		assertEquals("0815", r.TRIGGER_SENDER);
		assertEquals(200, r.TRIGGER_COLOR_RED);
		assertEquals("500,500", r.TRIGGER_VIBRATION);
		assertEquals(480, r.TRIGGER_SCHEDULER_FROM);
		assertEquals("false;true;true;true;true;true;false", r.TRIGGER_SCHEDULER_WEEKDAYS);
	}

	@Test
	public void timePickerReturnsADuration() {
		// 125 seconds is split into 2 minutes and 5 seconds. Moving the minute wheel to item 10
		// then gives 10*60+5 = 605.
		ConfigDialogTimePicker p = timePicker(1, 125);
		assertEquals("02", shown(p, R.id.wheel1));
		assertEquals("05", shown(p, R.id.wheel2));
		wheel(p, R.id.wheel1).setCurrentItem(10);
		assertEquals(605, ok(p));
	}

	@Test
	public void timePickerReturnsATimeOfDayIn24And12HourMode() {
		// The picker reads the 12/24-hour choice from system settings, so this value must be set
		// before the activity opens. In 24-hour mode 785 minutes is 13:05, and hour item 23 gives
		// 23*60+5 = 1385.
		Settings.System.putString(TriggerSettingsTest.ctx().getContentResolver(), Settings.System.TIME_12_24, "24");
		ConfigDialogTimePicker p = timePicker(2, 785);
		assertEquals("13", shown(p, R.id.wheel1));
		assertEquals("05", shown(p, R.id.wheel2));
		wheel(p, R.id.wheel1).setCurrentItem(23);
		assertEquals(23 * 60 + 5, ok(p));

		// In 12-hour mode 785 shows as 01 PM and comes back unchanged, because no wheel was moved.
		Settings.System.putString(p.getContentResolver(), Settings.System.TIME_12_24, "12");
		p = timePicker(2, 785);
		assertEquals("01", shown(p, R.id.wheel1));
		assertEquals("PM", shown(p, R.id.wheel3));
		assertEquals(785, ok(p));
		// 10 minutes after midnight shows as 12 AM, so hour 0 is labelled "12".
		p = timePicker(2, 10);
		assertEquals("12", shown(p, R.id.wheel1));
		assertEquals("AM", shown(p, R.id.wheel3));
		assertEquals(10, ok(p));
		// wheel3 item 1 is PM, which adds twelve hours: 12*60+10 = 730.
		p = timePicker(2, 10);
		wheel(p, R.id.wheel3).setCurrentItem(1);
		assertEquals(730, ok(p));
		// The hour wheel runs 01 to 12, so item 8 is 09 and the result is 9*60+10 = 550.
		p = timePicker(2, 10);
		wheel(p, R.id.wheel1).setCurrentItem(8);
		assertEquals(550, ok(p));
	}

	@Test
	public void timePickerReturnsATimeCorrection() {
		// -90 is shown as magnitude 01:30 with a "-" sign on wheel3.
		ConfigDialogTimePicker p = timePicker(3, -90);
		assertEquals("01", shown(p, R.id.wheel1));
		assertEquals("30", shown(p, R.id.wheel2));
		assertEquals("-", shown(p, R.id.wheel3));
		assertEquals(-90, ok(p));
		p = timePicker(3, -90);
		// The minute wheel here moves in 15-minute steps, so item 3 is 45, and sign item 0 is
		// plus: 60+45 = 105.
		wheel(p, R.id.wheel2).setCurrentItem(3);
		wheel(p, R.id.wheel3).setCurrentItem(0);
		assertEquals(105, ok(p));
	}

	@Test
	public void weekDaysPickerReturnsTheDaysAndNeedsOne() {
		// a shorter array leaves the other days unchecked; the edits outlast a turn of the device
		ActivityController<ConfigDialogWeekDaysPicker> turned = Robolectric.buildActivity(ConfigDialogWeekDaysPicker.class,
				new Intent().putExtra(DAYS, new boolean[] { false, true })).setup();
		// The controller is kept so the same activity can be recreated later in this test.
		ConfigDialogWeekDaysPicker p = turned.get();
		ListView days = p.findViewById(R.id.listViewWeekdays);
		Button ok = p.findViewById(R.id.button_ok);
		// Index 1 (Monday) starts checked. Tapping it leaves no day checked, so OK must turn off.
		TriggerSettingsTest.click(days, "Monday");
		assertFalse(ok.isEnabled());
		((CheckBox) days.getChildAt(6).findViewById(R.id.rowCheckBox)).performClick();
		// Ticking the checkbox of row 6 directly enables OK again.
		assertTrue(ok.isEnabled());
		// recreate() rebuilds the activity. The final array still has index 6 set, which shows the
		// ticks are restored.
		p = turned.recreate().get();
		TriggerSettingsTest.click(p.findViewById(R.id.listViewWeekdays), "Sunday");
		// Index 0 is Sunday and index 1 is Monday, as the two row taps show.
		assertArrayEquals(new boolean[] { true, false, false, false, false, false, true }, (boolean[]) press(p, R.id.button_ok, DAYS));
	}

	/**
	 * The test button starts AlertService with the trigger as it is currently in the form (not
	 * saved) and a canned message from string resources. Event type 4 marks a message trigger and
	 * 5 a call trigger.
	 */
	@Test
	public void testButtonStartsTheAlertServiceWithTheTestMessage() {
		TriggerConfigDialogSmsMms sms = open(TriggerConfigDialogSmsMms.class, new Intent());
		type(sms, R.id.trigger_name, "Fire");
		sms.findViewById(R.id.button_test).performClick();
		// getNextStartedService pops the oldest queued start, so each dialog's start is read right
		// after its click.
		Intent started = shadowOf(sms.getApplication()).getNextStartedService();
		assertEquals(AlertService.class.getName(), started.getComponent().getClassName());
		assertEquals(4, started.getIntExtra("event_type", 0));
		assertEquals("Fire", ((MessageConfigurationVO) started.getSerializableExtra(KEY)).TRIGGER_NAME);
		MessageVO message = (MessageVO) started.getSerializableExtra("message");
		assertEquals(sms.getString(R.string.trigger_test_message_sender), message.MESSAGE_SENDER);
		assertEquals(sms.getString(R.string.trigger_test_message_body), message.MESSAGE_BODY);

		TriggerConfigDialogCall call = open(TriggerConfigDialogCall.class, new Intent().putExtra(KEY, call(7)));
		call.findViewById(R.id.button_test).performClick();
		started = shadowOf(call.getApplication()).getNextStartedService();
		assertEquals(5, started.getIntExtra("event_type", 0));
		assertEquals(7, ((CallConfigurationVO) started.getSerializableExtra(KEY)).TRIGGER_ID);
		// The call test message is checked by its subject string, while the message test checks
		// sender and body.
		assertEquals(sms.getString(R.string.trigger_test_message_subject), ((MessageVO) started.getSerializableExtra("message")).MESSAGE_SUBJECT);
	}

	/** Runs the picker the trigger dialog started on its button and hands the picker's result back. */
	static IntentForResult pick(Activity d, int button, int wheel, int item) {
		d.findViewById(button).performClick();
		// The request intent is both the picker's input and the key that receiveResult matches
		// against the dialog's pending request.
		IntentForResult started = shadowOf(d).getNextStartedActivityForResult();
		Activity p = open(ConfigDialogTimePicker.class, started.intent);
		// A wheel id of 0 leaves the picker at the value the dialog sent.
		if (wheel != 0) wheel(p, wheel).setCurrentItem(item);
		p.findViewById(R.id.button_ok).performClick();
		// The picker's own result code and intent are delivered, so the dialog handles exactly
		// what the picker produced.
		shadowOf(d).receiveResult(started.intent, shadowOf(p).getResultCode(), shadowOf(p).getResultIntent());
		return started;
	}

	@Test
	public void pickerResultsComeBackIntoTheTrigger() {
		// 12-hour mode makes the scheduler buttons show AM/PM labels, as checked at the "08:00 AM"
		// assertion.
		Settings.System.putString(TriggerSettingsTest.ctx().getContentResolver(), Settings.System.TIME_12_24, "12");
		TriggerConfigDialogSmsMms d = open(TriggerConfigDialogSmsMms.class, new Intent());
		type(d, R.id.trigger_name, "Fire");
		type(d, R.id.trigger_sender, "112");
		// Seconds item 30 on a new trigger gives 30 seconds, shown as "0 min  30 sec".
		IntentForResult started = pick(d, R.id.triggerdurationsoundvibration, R.id.wheel2, 30);
		assertEquals(1, started.intent.getIntExtra(TYPE, 0));
		assertEquals("0 min  30 sec", ((Button) d.findViewById(R.id.triggerdurationsoundvibration)).getText().toString());
		// Minute item 2 becomes 120 seconds, the TRIGGER_DURATION_SCREEN asserted at save.
		pick(d, R.id.triggerdurationscreen, R.id.wheel1, 2);
		pick(d, R.id.triggerdurationflashlight, R.id.wheel2, 9);
		// Hour item 7 is 08 in 12-hour mode, so the from-time becomes 8*60 = 480.
		started = pick(d, R.id.triggerschedulerfrom, R.id.wheel1, 7);
		assertEquals(2, started.intent.getIntExtra(TYPE, 0));
		assertEquals("08:00 AM", ((Button) d.findViewById(R.id.triggerschedulerfrom)).getText().toString());
		// Only the AM/PM wheel moves, so the to-time becomes 12:00 PM, which is 720.
		pick(d, R.id.triggerschedulerto, R.id.wheel3, 1);
		// The first pick sets the correction to +2 hours. The second reopens the picker with 120
		// and flips only the sign, giving -120.
		pick(d, R.id.triggertimecorrection, R.id.wheel1, 2);
		started = pick(d, R.id.triggertimecorrection, R.id.wheel3, 1);
		assertEquals(3, started.intent.getIntExtra(TYPE, 0));
		assertEquals(120, started.intent.getIntExtra(VALUE, 0));

		d.findViewById(R.id.triggerschedulerweekdays).performClick();
		started = shadowOf(d).getNextStartedActivityForResult();
		// The dialog always sends a full seven-day array. The result is injected directly instead
		// of running the weekday picker.
		assertEquals(7, started.intent.getBooleanArrayExtra(DAYS).length);
		boolean[] days = { true, false, false, false, false, false, false };
		shadowOf(d).receiveResult(started.intent, Activity.RESULT_OK, new Intent().putExtra(DAYS, days));

		// a picker answer without a ringtone shows the bundled sound
		d.findViewById(R.id.triggerringtones).performClick();
		// An empty result intent stands for a ringtone picker answer that carries no chosen
		// ringtone.
		shadowOf(d).receiveResult(shadowOf(d).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent());
		assertEquals("FireAlert (Beep Long)", ((Button) d.findViewById(R.id.triggerringtones)).getText().toString());

		MessageConfigurationVO r = (MessageConfigurationVO) press(d, R.id.button_save, KEY);
		assertEquals(30, r.TRIGGER_DURATION_SOUND_VIBRATION);
		assertEquals(120, r.TRIGGER_DURATION_SCREEN);
		assertEquals(9, r.TRIGGER_DURATION_FLASHLIGHT);
		assertEquals(480, r.TRIGGER_SCHEDULER_FROM);
		assertEquals(720, r.TRIGGER_SCHEDULER_TO);
		assertEquals(-120, r.TRIGGER_TIME_CORRECTION);
		assertEquals("true;false;false;false;false;false;false", r.TRIGGER_SCHEDULER_WEEKDAYS);

		// call(7) stores an empty TRIGGER_SOUND, and after the same empty answer the call dialog
		// shows the same label.
		TriggerConfigDialogCall c = open(TriggerConfigDialogCall.class, new Intent().putExtra(KEY, call(7)));
		c.findViewById(R.id.triggerringtones).performClick();
		shadowOf(c).receiveResult(shadowOf(c).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent());
		assertEquals("FireAlert (Beep Long)", ((Button) c.findViewById(R.id.triggerringtones)).getText().toString());
		// Hour item 4 is 05, so the to-time saves as 5*60 = 300.
		started = pick(c, R.id.triggerschedulerto, R.id.wheel1, 4);
		assertEquals(2, started.intent.getIntExtra(TYPE, 0));
		assertEquals(300, ((CallConfigurationVO) press(c, R.id.button_save, KEY)).TRIGGER_SCHEDULER_TO);
	}

	/** The phone's contacts: every look-up finds the one contact. */
	public static class Contacts extends ContentProvider {
		/**
		 * Holds each cursor that query has returned, in order.
		 */
		public static final List<Cursor> served = new ArrayList<>();
		public boolean onCreate() { return true; }
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
			MatrixCursor c = new MatrixCursor(p);
			// A one-column projection gets only the name. Any other projection gets three values,
			// the last being a formatted number that the dialog strips to "+491121".
			c.addRow(p.length == 1 ? new Object[] { "Station" } : new Object[] { "k", "Station", "+49 (112) 1" });
			served.add(c);
			return c;
		}
		/**
		 * The remaining provider operations are inert, since the dialogs only query.
		 */
		public String getType(Uri u) { return null; }
		public Uri insert(Uri u, ContentValues v) { return null; }
		public int delete(Uri u, String s, String[] a) { return 0; }
		public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	@Test
	public void dialogControlsFeedTheTrigger() {
		Robolectric.setupContentProvider(Contacts.class, "com.android.contacts");
		TriggerConfigDialogSmsMms d = open(TriggerConfigDialogSmsMms.class, new Intent());
		type(d, R.id.trigger_name, "Fire");
		d.findViewById(R.id.contact_button_sender).performClick();
		// The message dialog first asks through an alert whose positive button leads to the
		// contact picker.
		TriggerSettingsTest.dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TriggerSettingsTest.idle();
		IntentForResult started = shadowOf(d).getNextStartedActivityForResult();
		// The contact is chosen through a GET_CONTENT request, answered below with a data URI.
		assertEquals(Intent.ACTION_GET_CONTENT, started.intent.getAction());
		Uri contact = Uri.parse("content://com.android.contacts/data/5");
		shadowOf(d).receiveResult(started.intent, Activity.RESULT_OK, new Intent().setData(contact));
		// The field shows the name with the number in angle brackets, and that is enough to enable
		// save.
		assertEquals("Station <+491121>", ((EditText) d.findViewById(R.id.trigger_sender)).getText().toString());
		assertTrue(saveOn(d));

		((SeekBar) d.findViewById(R.id.ColorR)).setProgress(255);
		((SeekBar) d.findViewById(R.id.ColorG)).setProgress(128);
		// Blue is left at 0 and alpha is opaque, so red 255 and green 128 give 0xFFFF8000.
		assertEquals(0xFFFF8000, ((ColorDrawable) d.findViewById(R.id.color_preview).getBackground()).getColor());
		assertTrue(((TextView) d.findViewById(R.id.trigger_color)).getText().toString().contains("R:255"));

		((Spinner) d.findViewById(R.id.flashlight)).setSelection(1);
		((Spinner) d.findViewById(R.id.triggerpriority)).setSelection(0);
		// Spinner selections reach their listeners only after the looper runs. Flashlight item 1
		// then enables its duration button.
		TriggerSettingsTest.idle();
		assertTrue(d.findViewById(R.id.triggerdurationflashlight).isEnabled());

		MessageConfigurationVO r = (MessageConfigurationVO) press(d, R.id.button_save, KEY);
		// The saved sender is the contact URI, not the text shown in the field.
		assertEquals(contact.toString(), r.TRIGGER_SENDER);
		assertEquals(255, r.TRIGGER_COLOR_RED);
		assertEquals(128, r.TRIGGER_COLOR_GREEN);
		assertEquals("1000,1000", r.TRIGGER_FLASHLIGHT);
		// Priority selection 0 is saved as 1.
		assertEquals(1, r.TRIGGER_PRIORITY);

		// The call dialog's contact button; typing another sender drops the contact.
		TriggerConfigDialogCall c = open(TriggerConfigDialogCall.class, new Intent());
		type(c, R.id.trigger_name, "Station");
		// The call dialog's contact button starts the picker at once, with no confirming alert.
		c.findViewById(R.id.contact_button_sender).performClick();
		started = shadowOf(c).getNextStartedActivityForResult();
		shadowOf(c).receiveResult(started.intent, Activity.RESULT_OK, new Intent().setData(contact));
		assertTrue(saveOn(c));
		assertEquals(contact.toString(), ((CallConfigurationVO) press(c, R.id.button_save, KEY)).TRIGGER_SENDER);
		// Typing a sender replaces the contact, so the next save returns the typed text.
		type(c, R.id.trigger_sender, "0815");
		assertEquals("0815", ((CallConfigurationVO) press(c, R.id.button_save, KEY)).TRIGGER_SENDER);
	}
}
