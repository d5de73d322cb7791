/*
 * Drives each event source of the app under Robolectric: SMS PDUs, MMS push messages read back
 * from a stubbed store, phone-state changes, and mail and push-notification broadcasts. Each test
 * stores its trigger through the DataHelper classes and sets the preference switches the sender
 * reads. It then delivers the event, either by broadcast with the main looper idled or by calling
 * the manifest-resolved receiver directly. Where a receiver hands off to an intermediate service,
 * the test runs that service by hand before reading the next started service. Started services are
 * popped in order, so assertions follow the order of events, and a final null from
 * getNextStartedService shows that nothing more was started.
 */
package de.melravo.android.firealert2;

import static de.melravo.android.firealert2.MatcherTest.callTrigger;
import static de.melravo.android.firealert2.MatcherTest.trigger;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

import de.melravo.android.firealert2.db.utils.DataHelperCall;
import de.melravo.android.firealert2.db.utils.DataHelperCallConfiguration;
import de.melravo.android.firealert2.db.utils.DataHelperMessageConfiguration;
import de.melravo.android.firealert2.enums.MessageTyp;
import de.melravo.android.firealert2.model.CallConfigurationVO;
import de.melravo.android.firealert2.model.CallVO;
import de.melravo.android.firealert2.model.MessageConfigurationVO;
import de.melravo.android.firealert2.model.MessageVO;
import de.melravo.android.firealert2.service.AlertService;
import de.melravo.android.firealert2.stubs.K9MessageProviderStub;
import de.melravo.android.firealert2.stubs.MmsStoreStub;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

/** Each sender matches its event against the stored triggers and starts AlertService on a match. */
@RunWith(RobolectricTestRunner.class)
public class SendersTest {

	private final Application app = RuntimeEnvironment.getApplication();

	private void pref(String key, boolean value) {
		// commit writes synchronously, so the receiver that runs right after reads the new value.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(key, value).commit();
	}

	private void send(Intent intent) {
		app.sendBroadcast(intent);
		// sendBroadcast only queues the delivery; idling the main looper runs the receivers before
		// the test asserts on what they started.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Hands a broadcast that carries data to the receiver that the manifest resolves for it (Robolectric's
	 * own delivery registers manifest receivers without their data filters).
	 */
	private void deliver(Intent intent) throws Exception {
		List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(intent, 0);
		// Exactly one receiver must resolve, so the intent's action, type or data picks a single
		// manifest entry and calling its onReceive stands in for the system's delivery.
		assertEquals(1, receivers.size());
		((BroadcastReceiver) Class.forName(receivers.get(0).activityInfo.name).getDeclaredConstructor().newInstance()).onReceive(app, intent);
	}

	private Intent nextService(Class<?> service) {
		// Each call consumes the oldest started service not yet read, so successive calls walk the
		// starts in the order they happened.
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(new ComponentName(app, service), started.getComponent());
		return started;
	}

	/** The AlertService start of the given event type for the trigger "Fire". */
	private Intent alert(int eventType) {
		Intent started = nextService(AlertService.class);
		// The default 0 matches none of the event types used here (1 for SMS-like texts, 2 for
		// MMS, mail and push, 3 for calls), so a missing extra fails.
		assertEquals(eventType, started.getIntExtra("event_type", 0));
		Object config = started.getSerializableExtra("trigger_configuration");
		// Call alerts carry a CallConfigurationVO and all others a MessageConfigurationVO; the
		// non-message branch casts without checking.
		assertEquals("Fire", config instanceof MessageConfigurationVO ? ((MessageConfigurationVO) config).TRIGGER_NAME
				: ((CallConfigurationVO) config).TRIGGER_NAME);
		return started;
	}

	private MessageVO message(int eventType, MessageTyp type) {
		MessageVO m = (MessageVO) alert(eventType).getSerializableExtra("message");
		assertEquals(type, m.MESSAGE_TYPE);
		assertEquals("Fire", m.MESSAGE_TRIGGER_NAME);
		return m;
	}

	/** A GSM SMS-DELIVER PDU from an international number, UCS-2 text, dcs 0x08 (no class) or 0x18 (class 0). */
	private static byte[] pdu(String digits, int dcs, String body) {
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		o.write(0); // no service centre
		o.write(4); // SMS-DELIVER
		// The address length counts digits, not bytes: "49171112" gives 8.
		o.write(digits.length());
		o.write(0x91);
		// Digits go in swapped pairs, the second one in the high nibble: "49171112" becomes 0x94
		// 0x71 0x11 0x21; an odd count pads the last high nibble with 15.
		for (int i = 0; i < digits.length(); i += 2) {
			int high = i + 1 < digits.length() ? digits.charAt(i + 1) - '0' : 15;
			o.write(high << 4 | digits.charAt(i) - '0');
		}
		o.write(0);
		o.write(dcs);
		o.writeBytes(new byte[] { 0x42, 0x21, 0x71, 0x11, 0, 0, 0 }); // 2024-12-17 11:00:00 UTC
		byte[] text = body.getBytes(StandardCharsets.UTF_16BE);
		// For UCS-2 the length byte counts octets, two per character: "Fire at school" is 14
		// characters, so 28; write keeps only the low byte, so bodies must stay under 256 octets.
		o.write(text.length);
		o.writeBytes(text);
		return o.toByteArray();
	}

	@Test
	public void smsAlertsFlashSmsAndBlocksTheBroadcastWhenSet() {
		DataHelperMessageConfiguration.insertMessageTrigger(app, trigger("Fire", "", "fire"));
		// An array so the anonymous receiver can increment a counter the test reads afterwards.
		final int[] laterReceivers = { 0 };
		IntentFilter filter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
		// Priority -1 places this receiver after the app's in the ordered broadcast, so it only
		// counts broadcasts the app let through.
		filter.setPriority(-1);
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				laterReceivers[0]++;
			}
		}, filter);
		String[] bodies = { "Storm warning", "Fire at school", "Fire at station" };
		for (int i = 0; i < 3; i++) {
			// Consuming is switched on only for the third message, the class 0 one.
			pref("preference_consume_sms_key", i == 2);
			Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED")
					.putExtra("pdus", new Object[] { pdu("49171112", i == 2 ? 0x18 : 0x08, bodies[i]) });
			// An ordered broadcast is needed so the app's receiver can stop it from reaching later
			// receivers.
			app.sendOrderedBroadcast(sms, null);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// "Storm warning" matches no trigger and starts nothing, so the first start read here is
		// the "Fire at school" alert.
		MessageVO m = message(1, MessageTyp.SMS);
		assertEquals("+49171112", m.MESSAGE_SENDER);
		assertEquals("Fire at school", m.MESSAGE_BODY);
		assertEquals(1734433200000L, m.MESSAGE_SENT_TIME);
		assertEquals("Fire at station", message(1, MessageTyp.FLASH_SMS).MESSAGE_BODY);
		assertNull(shadowOf(app).getNextStartedService());
		// the blocked flash SMS did not reach the receivers after this app
		assertEquals(2, laterReceivers[0]);
	}

	@Test
	public void mmsServiceReadsTheNewestUnreadMmsInOldAndNewFormat() throws Exception {
		Robolectric.setupContentProvider(MmsStoreStub.class, "mms");
		DataHelperMessageConfiguration.insertMessageTrigger(app, trigger("Fire", "", "fire"));
		for (int id = 1; id <= 2; id++) {
			// Round 1 reads the MMS store in the old format, round 2 in the new one.
			pref("preference_use_new_mms_key", id == 2);
			deliver(new Intent("android.provider.Telephony.WAP_PUSH_RECEIVED").setType("application/vnd.wap.mms-message"));
			// The push only starts MMSReceiverService; the test builds it from that start intent
			// and passes the round number as start id.
			ServiceController<MMSReceiverService> service = Robolectric
					.buildService(MMSReceiverService.class, nextService(MMSReceiverService.class)).create().startCommand(0, id);
			// the MMS arrives in the phone's store after the push
			ContentValues v = new ContentValues();
			v.put("_id", id);
			v.put("thread_id", 4);
			v.put("date", 1700000000L + id);
			v.put("sub", "Alarm " + id);
			v.put("read", 0);
			app.getContentResolver().insert(Uri.parse("content://mms/inbox"), v);
			v = new ContentValues();
			v.put("address", "+4917" + id);
			app.getContentResolver().insert(Uri.parse("content://mms/" + id + "/addr"), v);
			if (id == 1) {
				// Old format: the body is the text of the text/plain parts joined with a space,
				// "Fire at" and "school", while the SMIL part is left out.
				part(id, "application/smil", "<smil>", "<smil/>", null);
				part(id, "text/plain", "<text_0>", "Fire at", null);
				part(id, "text/plain", "<part1.txt>", "school", null);
			} else {
				// New format: the text part points to a file through _data, and the image part's
				// path does not exist, which must not stop the read.
				File file = new File(app.getCacheDir(), "part");
				try (FileWriter w = new FileWriter(file)) {
					w.write("Fire at station");
				}
				part(id, "image/jpeg", "<image>", null, "/nowhere");
				part(id, "text/plain", "<text>", null, file.getPath());
			}
			// Advancing the main looper clock lets the service's delayed work run now that the MMS
			// is in the store.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(45));
			// The service works on its own looper, read by reflection, which has to be idled
			// separately to run the queued read.
			shadowOf((Looper) ReflectionHelpers.getField(service.get(), "mServiceLooper")).idle();
			MessageVO m = message(2, MessageTyp.MMS);
			assertEquals("+4917" + id, m.MESSAGE_SENDER);
			assertEquals("Alarm " + id, m.MESSAGE_SUBJECT);
			assertEquals(id == 1 ? "Fire at school" : "Fire at station", m.MESSAGE_BODY);
			// The store keeps seconds and MessageVO milliseconds: round 1 gives (1700000000 + 1) *
			// 1000.
			assertEquals((1700000000L + id) * 1000, m.MESSAGE_SENT_TIME);
			// Destroyed so the next round starts a fresh service.
			service.destroy();
		}
	}

	/**
	 * Adds a part row linked to MMS mid, with its text either inline or in the file at data.
	 */
	private void part(int mid, String ct, String cid, String text, String data) {
		ContentValues v = new ContentValues();
		v.put("mid", mid);
		v.put("ct", ct);
		v.put("cid", cid);
		v.put("text", text);
		v.put("_data", data);
		app.getContentResolver().insert(Uri.parse("content://mms/part"), v);
	}

	private void phone(String state, String number) {
		send(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, state)
				.putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number));
	}

	@Test
	public void ringingCallAlertsOffHookRecordsPickUpAndIdleEnds() {
		DataHelperCallConfiguration.insertCallTrigger(app, callTrigger("Fire", "112"));
		// "+49110" does not contain "112", so ringing starts no alert.
		phone(TelephonyManager.EXTRA_STATE_RINGING, "+49110");
		assertNull(shadowOf(app).getNextStartedService());
		// Two rounds, one ending by pick-up and one by hang-up without pick-up.
		for (String end : new String[] { TelephonyManager.EXTRA_STATE_OFFHOOK, TelephonyManager.EXTRA_STATE_IDLE }) {
			phone(TelephonyManager.EXTRA_STATE_RINGING, "+49112");
			Intent started = alert(3);
			assertEquals("+49112", ((CallVO) started.getSerializableExtra("message")).CALL_SENDER);
			AlertService service = Robolectric.buildService(AlertService.class, started).create().startCommand(0, 1).get();
			// The call is stored when the service starts, with no pick-up time yet.
			CallVO stored = DataHelperCall.getCallList(app).get(0);
			assertEquals(0, stored.CALL_PICKUP_TIME);
			phone(end, null);
			// The service stops itself for either end state; the pick-up time is set only when the
			// call went off-hook.
			assertTrue(shadowOf(service).isStoppedBySelf());
			assertEquals(end.equals(TelephonyManager.EXTRA_STATE_OFFHOOK),
					DataHelperCall.getCall(app, stored.CALL_ID).CALL_PICKUP_TIME > 0);
			// Clearing the calls lets the next round read its own call at index 0.
			DataHelperCall.deleteAllCalls(app);
		}
	}

	private Intent mail(String folder) {
		return new Intent("com.fsck.k9.intent.action.EMAIL_RECEIVED", Uri.parse("email://messages/1/" + folder + "/2"))
				.putExtra("com.fsck.k9.intent.extra.SENT_DATE", new Date(1700000000000L))
				.putExtra("com.fsck.k9.intent.extra.FROM", "Control Room <Control@Example.org>")
				.putExtra("com.fsck.k9.intent.extra.SUBJECT", "Alarm")
				.putExtra("com.fsck.k9.intent.extra.FOLDER", folder);
	}

	@Test
	public void k9MailInTheInboxAlertsWithTheBodyFromK9() throws Exception {
		Robolectric.setupContentProvider(K9MessageProviderStub.class, "com.fsck.k9.messageprovider");
		Uri k9 = Uri.parse("content://com.fsck.k9.messageprovider/inbox_messages/");
		// Rows for both folders, so only the folder check, not a missing row, can keep the
		// archived mail from alerting.
		for (String folder : new String[] { "INBOX", "Archive" }) {
			ContentValues v = new ContentValues();
			v.put("preview", "Fire at school\r\nCome quickly");
			v.put("uri", "email://messages/1/" + folder + "/2");
			app.getContentResolver().insert(k9, v);
		}
		DataHelperMessageConfiguration.insertMessageTrigger(app, trigger("Fire", "", "fire"));
		deliver(mail("INBOX")); // the module is off by default
		assertNull(shadowOf(app).getNextStartedService());
		pref("preference_email_enable_key", true);
		// Both mails start K9MailReceiverService, but only the INBOX one alerts, which the final
		// null checks.
		for (String folder : new String[] { "Archive", "INBOX" }) {
			deliver(mail(folder));
			// handleIntent runs the service's work synchronously on the test thread.
			Robolectric.buildIntentService(K9MailReceiverService.class, nextService(K9MailReceiverService.class))
					.create().handleIntent();
		}
		MessageVO m = message(2, MessageTyp.K9_MAIL);
		assertEquals("control@example.org", m.MESSAGE_SENDER);
		assertEquals("Alarm", m.MESSAGE_SUBJECT);
		// CRLF line ends in the preview become LF.
		assertEquals("Fire at school\nCome quickly", m.MESSAGE_BODY);
		assertEquals(1700000000000L, m.MESSAGE_SENT_TIME);
		assertNull(shadowOf(app).getNextStartedService());
	}

	@Test
	public void k9MailWithoutSentDateOrPreviewStillAlerts() throws Exception {
		Robolectric.setupContentProvider(K9MessageProviderStub.class, "com.fsck.k9.messageprovider");
		ContentValues v = new ContentValues();
		v.put("uri", "email://messages/1/INBOX/2");
		app.getContentResolver().insert(Uri.parse("content://com.fsck.k9.messageprovider/inbox_messages/"), v);
		DataHelperMessageConfiguration.insertMessageTrigger(app, trigger("Fire", "", "fire"));
		pref("preference_email_enable_key", true);
		// Without a preview the keyword must come from the subject; the missing date gives a sent
		// time of 0.
		Intent mail = mail("INBOX").putExtra("com.fsck.k9.intent.extra.SUBJECT", "Fire alarm");
		mail.removeExtra("com.fsck.k9.intent.extra.SENT_DATE");
		deliver(mail);
		Robolectric.buildIntentService(K9MailReceiverService.class, nextService(K9MailReceiverService.class)).create().handleIntent();
		MessageVO m = message(2, MessageTyp.K9_MAIL);
		assertEquals("", m.MESSAGE_BODY);
		assertEquals(0, m.MESSAGE_SENT_TIME);
	}

	@Test
	public void nmaPushAlertsWithItsModuleOn() {
		DataHelperMessageConfiguration.insertMessageTrigger(app, trigger("Fire", "Dispatch", ""));
		Intent push = new Intent("com.usk.app.notifymyandroid.NEW_NOTIFICATION").putExtra("app", "Dispatch")
				.putExtra("event", "Fire").putExtra("desc", "Fire at <b>school</b>").putExtra("prio", 2)
				.putExtra("url", "http://example.org");
		// The module switch is off by default, so a matching push starts nothing.
		send(push);
		assertNull(shadowOf(app).getNextStartedService());
		pref("preference_nma_enable_key", true);
		send(push);
		MessageVO m = message(2, MessageTyp.NOTIFY_MY_ANDROID);
		assertEquals("Dispatch", m.MESSAGE_SENDER);
		assertEquals("Fire (2)", m.MESSAGE_SUBJECT);
		// Tags are stripped from the description and the URL is appended after a space, while the
		// subject adds the priority in brackets.
		assertEquals("Fire at school http://example.org", m.MESSAGE_BODY);
		// putExtra changes push itself; a sender of "Other" no longer fits the trigger's sender.
		send(push.putExtra("app", "Other"));
		assertNull(shadowOf(app).getNextStartedService());
	}

	@Test
	public void googleVoiceSmsAlertsWithItsModuleOn() {
		DataHelperMessageConfiguration.insertMessageTrigger(app, trigger("Fire", "", "fire"));
		pref("preference_google_voice_sms_enable_key", true);
		Intent sms = new Intent("com.google.android.apps.googlevoice.SMS_RECEIVED")
				.putExtra("com.google.android.apps.googlevoice.PHONE_NUMBER", "+15550112");
		send(sms.putExtra("com.google.android.apps.googlevoice.TEXT", "Storm warning"));
		assertNull(shadowOf(app).getNextStartedService());
		send(sms.putExtra("com.google.android.apps.googlevoice.TEXT", "Fire at school\r\n"));
		MessageVO m = message(1, MessageTyp.GOOGLE_VOICE_SMS);
		assertEquals("+15550112", m.MESSAGE_SENDER);
		// CRLF becomes LF here too.
		assertEquals("Fire at school\n", m.MESSAGE_BODY);
		// The general switch off stops even this matching text, which the intent still carries.
		pref("preference_enable_key", false);
		send(sms);
		assertNull(shadowOf(app).getNextStartedService());
	}
}
