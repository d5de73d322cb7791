/*
 * Checks the database layer on the Robolectric application context. OpenHelper must build a fresh
 * schema at version 30 that has the columns and the table added by its migration steps. The
 * DataHelper classes must store messages, calls, translations and message and call triggers, and
 * read them back. Reading an id that has no row must give an object with empty fields rather than
 * null.
 */
package de.melravo.android.firealert2.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.robolectric.RuntimeEnvironment;

import de.melravo.android.firealert2.db.utils.DataHelperCall;
import de.melravo.android.firealert2.db.utils.DataHelperCallConfiguration;
import de.melravo.android.firealert2.db.utils.DataHelperMessage;
import de.melravo.android.firealert2.db.utils.DataHelperMessageConfiguration;
import de.melravo.android.firealert2.db.utils.DataHelperTranslation;
import de.melravo.android.firealert2.enums.MessageTyp;
import de.melravo.android.firealert2.model.CallConfigurationVO;
import de.melravo.android.firealert2.model.CallVO;
import de.melravo.android.firealert2.model.MessageConfigurationVO;
import de.melravo.android.firealert2.model.MessageVO;
import de.melravo.android.firealert2.model.TranslationVO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void freshDatabaseRunsEveryMigrationStep() {
		SQLiteDatabase db = new OpenHelper(context).getReadableDatabase();
		// A fresh database must report the final schema version.
		assertEquals(30, db.getVersion());
		// step 10: notification bar columns, step 20: message type, step 30: translations
		db.rawQuery("SELECT trigger_notification_bar FROM Settings_call", null).close();
		db.rawQuery("SELECT trigger_notification_bar FROM Settings_sms_mms", null).close();
		db.rawQuery("SELECT type FROM Messages", null).close();
		Cursor translations = db.rawQuery("SELECT short, long FROM Translations", null);
		// The translations table starts empty.
		assertEquals(0, translations.getCount());
		translations.close();
	}

	@Test
	public void eventsTranslationsAndTriggersAreStoredThroughTheProviders() {
		MessageVO message = new MessageVO();
		message.MESSAGE_SENDER = "+491701234567";
		message.MESSAGE_SUBJECT = "Alarm";
		message.MESSAGE_BODY = "Fire in building 3";
		message.EVENT_TIMESTAMP = 1000L;
		message.MESSAGE_TRIGGER_NAME = "Fire";
		message.MESSAGE_TYPE = MessageTyp.MMS;
		// insertMessage returns the new row's URI, and its last path segment is the row id.
		long messageId = Long.parseLong(DataHelperMessage.insertMessage(context, message).getLastPathSegment());
		MessageVO storedMessage = DataHelperMessage.getMessage(context, messageId);
		assertEquals("Fire in building 3", storedMessage.MESSAGE_BODY);
		assertEquals("Alarm", storedMessage.MESSAGE_SUBJECT);
		// The MMS type survives the round trip through the type column.
		assertEquals(MessageTyp.MMS, storedMessage.MESSAGE_TYPE);

		CallVO call = new CallVO();
		call.CALL_SENDER = "112";
		call.EVENT_TIMESTAMP = 2000L;
		long callId = Long.parseLong(DataHelperCall.insertCall(context, call).getLastPathSegment());
		assertEquals("112", DataHelperCall.getCall(context, callId).CALL_SENDER);

		TranslationVO translation = new TranslationVO();
		translation.SHORT = "FW";
		translation.LONG = "Feuerwehr";
		DataHelperTranslation.insertTranslation(context, translation);
		// This is the only translation inserted, so it is the first entry in the list.
		assertEquals("Feuerwehr", DataHelperTranslation.getTranslationList(context).get(0).LONG);

		MessageConfigurationVO messageTrigger = new MessageConfigurationVO();
		messageTrigger.TRIGGER_NAME = "Fire";
		messageTrigger.TRIGGER_STATUS = true;
		messageTrigger.TRIGGER_SENDER = "+491701234567";
		messageTrigger.TRIGGER_SUBJECT_BODY_INCL = "fire";
		messageTrigger.TRIGGER_VIBRATION = "0,0";
		messageTrigger.TRIGGER_FLASHLIGHT = "0,0";
		DataHelperMessageConfiguration.insertMessageTrigger(context, messageTrigger);
		// TRIGGER_STATUS true puts the trigger in the active list, where it is the only entry.
		MessageConfigurationVO storedMessageTrigger = DataHelperMessageConfiguration.getActiveTriggerList(context).get(0);
		assertEquals("Fire", storedMessageTrigger.TRIGGER_NAME);
		assertEquals("fire", storedMessageTrigger.TRIGGER_SUBJECT_BODY_INCL);

		CallConfigurationVO callTrigger = new CallConfigurationVO();
		callTrigger.TRIGGER_NAME = "Control room";
		callTrigger.TRIGGER_STATUS = true;
		callTrigger.TRIGGER_SENDER = "112";
		callTrigger.TRIGGER_VIBRATION = "0,0";
		callTrigger.TRIGGER_FLASHLIGHT = "0,0";
		DataHelperCallConfiguration.insertCallTrigger(context, callTrigger);
		CallConfigurationVO storedCallTrigger = DataHelperCallConfiguration.getActiveTriggerList(context).get(0);
		assertEquals("Control room", storedCallTrigger.TRIGGER_NAME);
		assertTrue(storedCallTrigger.TRIGGER_STATUS);
	}

	@Test
	public void aDeletedRowReadsAsAnEmptyObject() {
		// Id 404 has no row; each helper returns an object whose fields stay null.
		assertNull(DataHelperMessageConfiguration.getMessageTrigger(context, 404).TRIGGER_NAME);
		assertNull(DataHelperCallConfiguration.getCallTrigger(context, 404).TRIGGER_NAME);
		assertNull(DataHelperTranslation.getTranslation(context, 404).SHORT);
	}
}
