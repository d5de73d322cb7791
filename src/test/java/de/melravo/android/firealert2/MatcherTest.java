package de.melravo.android.firealert2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;
import android.text.format.Time;

import de.melravo.android.firealert2.db.contract.CallConfigurationContract;
import de.melravo.android.firealert2.db.contract.MessageConfigurationContract;
import de.melravo.android.firealert2.db.utils.DataHelperCallConfiguration;
import de.melravo.android.firealert2.db.utils.DataHelperMessageConfiguration;
import de.melravo.android.firealert2.model.CallConfigurationVO;
import de.melravo.android.firealert2.model.CallVO;
import de.melravo.android.firealert2.model.MessageConfigurationVO;
import de.melravo.android.firealert2.model.MessageVO;
import de.melravo.android.firealert2.preferences.TriggerDialogsTest;
import de.melravo.android.firealert2.utils.ContactServices;
import de.melravo.android.firealert2.utils.Matcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules of utils.Matcher over the active triggers stored through the DataHelper classes. */
@RunWith(RobolectricTestRunner.class)
public class MatcherTest {

	static final String ALL_DAYS = "true;true;true;true;true;true;true";
	private final Application app = RuntimeEnvironment.getApplication();

	/** An active, logged SMS/MMS trigger, all day on every day, without sound, vibration or light. */
	static MessageConfigurationVO trigger(String name, String sender, String include) {
		MessageConfigurationVO c = new MessageConfigurationVO();
		c.TRIGGER_NAME = name;
		c.TRIGGER_STATUS = true;
		c.TRIGGER_LOG = true;
		c.TRIGGER_SENDER = sender;
		c.TRIGGER_SUBJECT_BODY_INCL = include;
		c.TRIGGER_PRIORITY = 3;
		c.TRIGGER_SCHEDULER_WEEKDAYS = ALL_DAYS;
		c.TRIGGER_SOUND = "";
		c.TRIGGER_VIBRATION = "0,0";
		c.TRIGGER_FLASHLIGHT = "0,0";
		return c;
	}

	static CallConfigurationVO callTrigger(String name, String sender) {
		CallConfigurationVO c = new CallConfigurationVO();
		c.TRIGGER_NAME = name;
		c.TRIGGER_STATUS = true;
		c.TRIGGER_LOG = true;
		c.TRIGGER_SENDER = sender;
		c.TRIGGER_SCHEDULER_WEEKDAYS = ALL_DAYS;
		c.TRIGGER_SOUND = "";
		c.TRIGGER_VIBRATION = "0,0";
		c.TRIGGER_FLASHLIGHT = "0,0";
		return c;
	}

	/** Replaces the stored SMS/MMS triggers and names the one that matches the message, or null. */
	private String match(String sender, String subject, String body, MessageConfigurationVO... triggers) {
		app.getContentResolver().delete(MessageConfigurationContract.CONTENT_URI, null, null);
		for (MessageConfigurationVO t : triggers) {
			DataHelperMessageConfiguration.insertMessageTrigger(app, t);
		}
		MessageVO m = new MessageVO();
		m.MESSAGE_SENDER = sender;
		m.MESSAGE_SUBJECT = subject;
		m.MESSAGE_BODY = body;
		MessageConfigurationVO hit = new Matcher(app).isSMSMatch(m);
		return hit == null ? null : hit.TRIGGER_NAME;
	}

	private String callMatch(String sender, CallConfigurationVO t) {
		app.getContentResolver().delete(CallConfigurationContract.CONTENT_URI, null, null);
		DataHelperCallConfiguration.insertCallTrigger(app, t);
		CallVO call = new CallVO();
		call.CALL_SENDER = sender;
		CallConfigurationVO hit = new Matcher(app).isCallMatch(call);
		return hit == null ? null : hit.TRIGGER_NAME;
	}

	private static MessageConfigurationVO wildcard(MessageConfigurationVO t) {
		t.TRIGGER_WILDCARD = true;
		return t;
	}

	@Test
	public void senderKeywordsAndWildcards() {
		// classic: a part of the sender, case and umlauts folded
		assertEquals("T", match("+49 112", "", "", trigger("T", "112", "")));
		assertNull(match("+49 113", "", "", trigger("T", "112", "")));
		assertEquals("T", match("x", "", "UEBUNG heute", trigger("T", "", "Übung")));
		// AND needs every keyword (in subject or body), OR any one
		MessageConfigurationVO and = trigger("T", "", "fire; school");
		assertEquals("T", match("x", "Fire", "at the School", and));
		assertNull(match("x", "Fire", "at the station", and));
		MessageConfigurationVO or = trigger("T", "", "fire;flood");
		or.TRIGGER_SEARCH_CONDITION_SUBJECT_BODY_INCL = 1;
		assertEquals("T", match("x", "", "Flood warning", or));
		assertNull(match("x", "", "Storm warning", or));
		// sender and keywords together: both must match
		assertNull(match("0815", "", "Fire", trigger("T", "112", "fire")));
		assertEquals("T", match("0112", "", "Fire", trigger("T", "112", "fire")));
		// wildcards: the whole text must fit, '*' any run, '?' one character
		assertEquals("T", match("+49112", "", "", wildcard(trigger("T", "+49*", ""))));
		assertNull(match("0049112", "", "", wildcard(trigger("T", "+49*", ""))));
		assertEquals("T", match("+49112", "", "", wildcard(trigger("T", "+4911?", ""))));
		assertNull(match("+491123", "", "", wildcard(trigger("T", "+4911?", ""))));
		assertNull(match("x", "", "Fire at school", wildcard(trigger("T", "", "fire"))));
		assertEquals("T", match("x", "", "Fire at school", wildcard(trigger("T", "", "*fire*"))));
		// a trigger with neither sender nor keywords never matches
		assertNull(match("112", "", "Fire", trigger("T", "", "")));
		// calls: the sender only, classic or wildcard
		assertEquals("C", callMatch("+49112", callTrigger("C", "112")));
		assertNull(callMatch("+49113", callTrigger("C", "112")));
		CallConfigurationVO wild = callTrigger("C", "*112");
		wild.TRIGGER_WILDCARD = true;
		assertEquals("C", callMatch("+49112", wild));
		assertNull(callMatch("+491120", wild));
	}

	@Test
	public void priorityOrderExcludeWordsAndInactiveTriggers() {
		MessageConfigurationVO low = trigger("Low", "", "fire");
		low.TRIGGER_PRIORITY = 5;
		MessageConfigurationVO high = trigger("High", "", "fire");
		high.TRIGGER_PRIORITY = 1;
		high.TRIGGER_SUBJECT_BODY_EXCL = "drill;test";
		high.TRIGGER_SEARCH_CONDITION_SUBJECT_BODY_EXCL = 1;
		// the highest priority (lowest number) wins; equal priorities go by name
		assertEquals("High", match("x", "", "Fire", low, high));
		assertEquals("A", match("x", "", "Fire", trigger("B", "", "fire"), trigger("A", "", "fire")));
		// an exclude word drops only that trigger; the next one still matches
		assertEquals("Low", match("x", "", "Fire drill", low, high));
		high.TRIGGER_SEARCH_CONDITION_SUBJECT_BODY_EXCL = 0;
		assertEquals("High", match("x", "", "Fire drill", low, high));
		assertNull(match("x", "", "Fire drill test", high));
		// a disabled trigger is not tried
		high.TRIGGER_STATUS = false;
		assertEquals("Low", match("x", "", "Fire", low, high));
	}

	@Test
	public void contactLookUpsCloseTheirCursors() {
		Robolectric.setupContentProvider(TriggerDialogsTest.Contacts.class, "com.android.contacts");
		TriggerDialogsTest.Contacts.served.clear();
		assertEquals("Station", ContactServices.getContactNameFromNumber(app.getContentResolver(), "112"));
		assertEquals("Station <112>", ContactServices.getContactNameFromNumberWithNumber(app.getContentResolver(), "112"));
		assertEquals(2, TriggerDialogsTest.Contacts.served.size());
		for (Cursor c : TriggerDialogsTest.Contacts.served)
			assertTrue(c.isClosed());
	}

	@Test
	public void schedulerWindowAndWeekdays() {
		Time now = new Time();
		now.setToNow();
		int minute = now.hour * 60 + now.minute;
		MessageConfigurationVO t = trigger("T", "112", "");
		// a window that starts in an hour
		t.TRIGGER_SCHEDULER_FROM = (minute + 60) % 1440;
		t.TRIGGER_SCHEDULER_TO = (minute + 120) % 1440;
		assertNull(match("112", "", "", t));
		// a window across midnight that leaves out only the half hour in thirty minutes
		t.TRIGGER_SCHEDULER_TO = (minute + 30) % 1440;
		assertEquals("T", match("112", "", "", t));
		// the window ends (exclusive) at this minute
		t.TRIGGER_SCHEDULER_FROM = (minute + 1380) % 1440;
		t.TRIGGER_SCHEDULER_TO = minute;
		assertNull(match("112", "", "", t));
		// all day, but not on this weekday
		t.TRIGGER_SCHEDULER_FROM = t.TRIGGER_SCHEDULER_TO = 0;
		StringBuilder days = new StringBuilder();
		for (int d = 0; d < 7; d++) {
			days.append(d == now.weekDay ? "false;" : "true;");
		}
		t.TRIGGER_SCHEDULER_WEEKDAYS = days.toString();
		assertNull(match("112", "", "", t));
		CallConfigurationVO call = callTrigger("C", "112");
		call.TRIGGER_SCHEDULER_WEEKDAYS = days.toString();
		assertNull(callMatch("112", call));
	}
}
